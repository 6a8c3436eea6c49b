package org.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for an obfuscated JSON object: a thin wrapper that hands on to org.json.
 */
public class c {
	private final JSONObject json;

	public c(String text) throws b {
		try {
			json = new JSONObject(text);
		} catch (JSONException e) {
			throw new b(e);
		}
	}

	/** The string value of a key. */
	public String h(String key) throws b {
		try {
			return json.getString(key);
		} catch (JSONException e) {
			throw new b(e);
		}
	}
}
