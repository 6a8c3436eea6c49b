package com.cyrovo.sptcc.cordova;

/**
 * Drawable ids under prefix 0x7f02. They are listed out of numeric order, but the values cover
 * 0x7f020000 to 0x7f020016 with no gaps or duplicates; keep them unique when adding one.
 */
public final class R$drawable {
    public static final int title=0x7f020015;
    public static final int popup_bg=0x7f020011;
    public static final int data=0x7f020000;
    public static final int icon_new=0x7f02000c;
    public static final int title_background=0x7f020016;
    public static final int icon=0x7f02000b;
    public static final int ic_action_remove=0x7f02000a;
    public static final int ic_action_next_item=0x7f020008;
    public static final int ic_action_previous_item=0x7f020009;
    public static final int refresh_push=0x7f020014;
    public static final int refresh_button=0x7f020013;
    public static final int refresh=0x7f020012;
    public static final int p4=0x7f020010;
    public static final int p3=0x7f02000f;
    public static final int p2=0x7f02000e;
    public static final int p1=0x7f02000d;
    public static final int dialog_bg_click=0x7f020001;
    public static final int dialog_bg_normal=0x7f020002;	
    public static final int dialog_button_colorlist=0x7f020003;
    public static final int dialog_button_submit=0x7f020004;
    public static final int dialog_cut_line=0x7f020005;
    public static final int dialog_split_h=0x7f020006;
    public static final int dialog_split_v=0x7f020007;
}
