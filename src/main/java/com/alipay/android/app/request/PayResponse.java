package com.alipay.android.app.request;

import org.a.b;
import org.a.c;

/**
 * 支付结果
 * 
 */
public final class PayResponse {
	
	@SuppressWarnings("unused")
	private String sign;
	
	private c params;
	
	/**
	 * On b the error is only printed, leaving params null for getParams.
	 */
	public PayResponse(String result) {
		try {
			c data = new c(result);
			c responseData = data.l("data");
			this.sign = responseData.n("sign");
			this.params = responseData.l("params");
		}catch(b e){
			e.printStackTrace();
		}
	}

	public c getParams() {
		return params;
	}
	
		
}
