package com.cyrovo.sptcc.cordova;

/**
 * String resource ids under prefix 0x7f05, one per entry in declaration order from 0x7f050000 to
 * 0x7f050016. Give a new entry the next value so it does not collide with an existing id.
 */
public final class R$string {
    public static final int hello=0x7f050000;
    public static final int app_name=0x7f050001;
    public static final int confirm_title=0x7f050002;
    public static final int ensure=0x7f050003;
    public static final int cancel=0x7f050004;
    public static final int content_description_icon=0x7f050005;
    
    public static final int refresh=0x7f050006;
    public static final int processing=0x7f050007;
    public static final int download=0x7f050008;
    public static final int download_fail=0x7f050009;
    public static final int cancel_install_msp=0x7f05000a;
    public static final int cancel_install_alipay=0x7f05000b;
    public static final int redo=0x7f05000c;
    public static final int install_msp=0x7f05000d;
    public static final int install_alipay=0x7f05000e;
    public static final int bt_not_enabled_leaving=0x7f05000f;
    public static final int scanning=0x7f050010;
    public static final int select_device=0x7f050011;
    public static final int none_paired=0x7f050012;
    public static final int none_found=0x7f050013;
    public static final int title_paired_devices=0x7f050014;
    public static final int title_other_devices=0x7f050015;
    public static final int button_scan=0x7f050016;
    
}
