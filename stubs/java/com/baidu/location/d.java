package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's location listener: {@link m} calls {@link #a} with each fix.
 */
public interface d {
	void a(BDLocation location);
}
