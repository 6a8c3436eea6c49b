package com.cyrovo.sptcc.cordova;

/**
 * Color resource ids under prefix 0x7f06, numbered one per entry from 0x7f060000 to 0x7f06000e; a
 * new entry must not reuse a value.
 */
public final class R$color {
    public static final int TextColorBlack=0x7f060000;
    public static final int TextColorWhite=0x7f060001;
    public static final int TextColorGray=0x7f060002;
    public static final int ToastBgColor=0x7f060003;
    public static final int btnColor=0x7f060004;
    public static final int textColorforItemTitle=0x7f060005;
    public static final int secondbtntextColor=0x7f060006;
    public static final int textColorforCheckBox=0x7f060007;
    public static final int bgColor=0x7f060008;
    public static final int downLoadTextNomal=0x7f060009;
    public static final int downLoadTextPressed=0x7f06000a;
    public static final int downLoadBackNomal=0x7f06000b;
    public static final int downLoadBackFocus=0x7f06000c;
    public static final int downLoadBackPressed=0x7f06000d;
    public static final int dialog_tiltle_blue=0x7f06000e;
}
