package com.alipay.android.app.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付结果
 * 
 */
public final class PayResponse {
	
	@SuppressWarnings("unused")
	private String sign;
	
	private JSONObject params;
	
	/**
	 * On a JSONException the error is only printed, leaving params null for getParams.
	 */
	public PayResponse(String result) {
		try {
			JSONObject data = new JSONObject(result);
			JSONObject responseData = data.getJSONObject("data");
			this.sign = responseData.optString("sign");
			this.params = responseData.getJSONObject("params");
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	public JSONObject getParams() {
		return params;
	}
	
		
}
