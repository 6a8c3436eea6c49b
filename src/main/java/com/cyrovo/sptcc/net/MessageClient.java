/*
 * Sends requests to the backend as paths under HttpMethod.host, either by GET through
 * HttpMethod.access or by POST with HttpClient. It keeps one random session key, shared by every
 * thread, until reset drops it.
 */
package com.cyrovo.sptcc.net;

import java.util.UUID;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;

import com.cyrovo.sptcc.cordova.HttpMethod;

/**
 * The client of the app's backend: every request is a path (a {@code MessageType} URL with its
 * parameters) under {@code HttpMethod.host}. It holds the key that the order check sends.
 */
public final class MessageClient {
	private static String key;

	/**
	 * GETs the path through {@code HttpMethod.access}: the body, or null when the reply is not 200. A
	 * failed connection throws an unchecked exception.
	 */
	public static String request(String url) {
		try {
			return HttpMethod.access(url);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** POSTs to the path (its parameters stay in the URL): the GBK body, or null when not 200. */
	public static String postRequest(String url) throws Exception {
		PostMethod post = new PostMethod(HttpMethod.host + url);
		new HttpClient().executeMethod(post);
		// Any status other than 200 gives null rather than an exception.
		return post.getStatusCode() == HttpStatus.SC_OK ? new String(post.getResponseBody(), "GBK") : null;
	}

	/** This client's key, made on first use. */
	public static synchronized String getKey() {
		if (key == null) {
			// A random UUID with its hyphens removed: 32 hex characters.
			key = UUID.randomUUID().toString().replace("-", "");
		}
		return key;
	}

	/** Drops the key, so that the next request starts with a new one (after a sign-in). */
	public static synchronized void reset() {
		key = null;
	}
}
