/*
 * Serializes the six order fields into the JSON body of an sdk_pay request, with a fixed device
 * version and platform.
 */
package com.alipay.android.app.request;

import org.json.JSONObject;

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

	@Override
	public String toString() {
		try {
			// Wrapped as {"data":{namespace, api_version, api_name, "params":{...}}}; a null field
			// is left out, since org.json removes a key put with null.
			JSONObject params = new JSONObject();
			params.put("deviceVersion", "Simulator");
			params.put("clientKey", clientKey);
			params.put("clientId", clientId);
			params.put("alixtid", alixTid);
			params.put("installedClient", installedClient);
			params.put("network", network);
			params.put("orderInfo", orderInfo);
			params.put("platform", "ANDROID");
			JSONObject tradeContext = new JSONObject();
			tradeContext.put("namespace", "com.alipay.mcashier");
			tradeContext.put("api_version", "1.0.0");
			tradeContext.put("api_name", "sdk_pay");
			tradeContext.put("params", params);
			JSONObject request = new JSONObject();
			request.put("data", tradeContext);
			return request.toString();
		} catch (Exception e) {
			// 不处理
		}

		// Reached only when building the JSON throws; callers get an empty string instead of an
		// exception.
		return "";
	}
}
