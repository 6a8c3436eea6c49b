package com.alipay.android.app.request;

import org.a.c;

/**
 * 支付请求
 * 
 */
public final class PayRequest {
	private String clientKey;

	private String clientId;

	private String alixTid;

	private String installedClient;

	private String network;

	private String orderInfo;

	public PayRequest(String clientKey, String clientId, String alixTid,
			String installedClient, String network, String orderInfo) {
		this.clientKey = clientKey;
		this.clientId = clientId;
		this.alixTid = alixTid;
		this.installedClient = installedClient;
		this.network = network;
		this.orderInfo = orderInfo;
	}

	/**
	 * Builds data, holding the api fields and params, which holds the request fields;
	 * deviceVersion and platform are fixed. Any exception gives an empty string, never null.
	 */
	@Override
	public String toString() {
		try {
			c params = new c();
			params.a("deviceVersion", "Simulator");
			params.a("clientKey", clientKey);
			params.a("clientId", clientId);
			params.a("alixtid", alixTid);
			params.a("installedClient", installedClient);
			params.a("network", network);
			params.a("orderInfo", orderInfo);
			params.a("platform", "ANDROID");
			c tradeContext = new c();
			tradeContext.a("namespace", "com.alipay.mcashier");
			tradeContext.a("api_version", "1.0.0");
			tradeContext.a("api_name", "sdk_pay");
			tradeContext.a("params", params);
			c request = new c();
			request.a("data", tradeContext);
			return request.toString();
		} catch (Exception e) {
			// 不处理
		}

		return "";
	}
}
