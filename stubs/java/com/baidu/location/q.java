package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's client options. Only the mode changes what {@link m} does:
 * coordinates stay as Android gives them, and the switches a(), b(), d() ask for nothing that
 * Android's fix does not already carry.
 */
public class q {
	s mode;

	public void a(s mode) {
		this.mode = mode;
	}

	public void a(String coorType) {
	}

	public void a() {
	}

	public void b() {
	}

	public void d() {
	}
}
