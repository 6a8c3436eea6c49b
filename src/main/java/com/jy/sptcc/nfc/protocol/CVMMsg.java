package com.jy.sptcc.nfc.protocol;

public abstract class CVMMsg {
    public static String APP_VER = "0";
    public static final String MER_NO = "00095000007";
    public static final String MER_NO_ETC = "200095070001";
    /**
     * These are the header bytes counted in RecordLen: the 116-byte header minus its leading
     * 4-byte length field.
     */
    public static final int PRE_HEADER_LEN = 112;
    public static final String POST_NO_ETC = "00095070001";

    public abstract byte[] getReq();

    public abstract void setRsp(byte[] data);
}
