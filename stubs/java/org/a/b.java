package org.a;

/**
 * Stand-in for an obfuscated JSON library's exception: wraps org.json's JSONException.
 */
public class b extends Exception {
	public b(Throwable cause) {
		super(cause);
	}
}
