package com.cyrovo.sptcc.cordova;

/**
 * Style ids under prefix 0x7f07, consecutive from 0x7f070000.
 */
public final class R$style {
	public static final int AppBaseTheme=0x7f070000;
	public static final int AppTheme=0x7f070001;
	public static final int AlertDialog=0x7f070002;
}
