package com.cyrovo.sptcc.cordova;

/**
 * View ids written in decimal: 2131230720 is 0x7f080000, and each entry adds one, up to 2131230741
 * (0x7f080015).
 */
public final class R$id {
	public static final int mainView=2131230720;
	public static final int webView=2131230721;
	public static final int AlipayTitle=2131230722;
	public static final int btn_refresh=2131230723;
	
	public static final int title_paired_devices=2131230724;
	public static final int paired_devices=2131230725;
	public static final int title_new_devices=2131230726;
	public static final int new_devices=2131230727;
	public static final int button_scan=2131230728;
	
	public static final int dialog_title=2131230729;
	public static final int dialog_divider=2131230730;
	public static final int dialog_message=2131230731;
	public static final int dialog_content_view=2131230732;
	public static final int dialog_button_group=2131230733;
	public static final int left_button=2131230734;
	public static final int dialog_split_v=2131230735;
	public static final int right_button=2131230736;
	
	public static final int viewpager=2131230737;
	public static final int webkit1=2131230738;
	public static final int text1=2131230739;
	public static final int progressBar1=2131230740;
	public static final int text2=2131230741;
}
