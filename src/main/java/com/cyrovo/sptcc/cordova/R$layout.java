package com.cyrovo.sptcc.cordova;

/**
 * Layout ids under prefix 0x7f03; the img_* entries are not in numeric order (img_four is
 * 0x7f030007).
 */
public final class R$layout {
    public static final int alipay=0x7f030000;
    public static final int alipay_title=0x7f030001; 
    public static final int device_list=0x7f030002;
    public static final int device_name=0x7f030003;
    public static final int dialog_alert=0x7f030004;
    public static final int guide=0x7f030005;
    
    public static final int htmlt1=0x7f030006;
    public static final int img_one=0x7f030008;
    public static final int img_two=0x7f03000a;
    public static final int img_three=0x7f030009;
    public static final int img_four=0x7f030007;
}
