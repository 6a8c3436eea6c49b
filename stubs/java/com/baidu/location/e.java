package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's notify listener: {@link m} calls {@link #a} with each fix's
 * distance in metres from the one before it (0 for the first).
 */
public abstract class e {
	public abstract void a(float distance);
}
