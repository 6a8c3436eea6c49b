/*
 * Fetches text over HTTP GET by appending the caller's relative path to host. A 200 response body
 * is decoded as GBK and read line by line, and the lines are returned joined with no line breaks
 * between them; any other status returns null.
 */
package com.cyrovo.sptcc.cordova;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

public class HttpMethod{

	/**
	 * Public and mutable, so any caller can change the base used by every later request.
	 */
	public static String host = "http://203.0.113.36/handapp/";
	
	public static String access(String url) throws Exception {
		HttpClient httpClient = new HttpClient();
		url = host + url;
		GetMethod getMethod = new GetMethod(url);
		// Transport failures from executeMethod propagate to the caller as exceptions, unlike a
		// non-200 status, which returns null.
		httpClient.executeMethod(getMethod);
		StringBuffer buffer = new StringBuffer();
		if (getMethod.getStatusCode() == HttpStatus.SC_OK) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(getMethod.getResponseBodyAsStream(), "GBK"));
			String line = null;
			while ((line = reader.readLine()) != null){
				buffer.append(line);
			}
			reader.close();
		} else {
			return null;
		}
		return buffer.toString();
	} 
}
