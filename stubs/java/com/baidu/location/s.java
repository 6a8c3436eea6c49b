package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's location mode: battery saving asks the network provider alone.
 */
public enum s {
	Battery_Saving
}
