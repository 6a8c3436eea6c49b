package com.jy.sptcc.nfc.protocol;

import android.os.Build;

import com.jy.sptcc.nfc.codec.HexUtils;

/**
 * Phone block of 16+12+20+20+10+15+12 = 105 bytes, appended after each request body. Unlike the
 * other blocks, its fields are not pre-filled with ASCII '0'.
 */
public final class CVMMsg$CVMMsgPhoneInfo {
    public byte[] IMEI;
    public byte[] Ipaddr;
    public byte[] Macaddr;
    public byte[] Model;
    public byte[] OSVer;
    public byte[] PHONE;
    public byte[] appver;

    public CVMMsg$CVMMsgPhoneInfo() {
        this.IMEI = new byte[16];
        this.PHONE = new byte[12];
        this.Model = new byte[20];
        this.OSVer = new byte[20];
        this.appver = new byte[10];
        this.Ipaddr = new byte[15];
        this.Macaddr = new byte[12];
    }

    public final byte[] getBytes() {
        return HexUtils.concatAll(this.IMEI, this.PHONE, this.Model, this.OSVer, this.appver, this.Ipaddr, this.Macaddr);
    }

    /**
     * With a single argument, the phone field gets a fixed default number. APP_VER is read when
     * this runs, so it must be set beforehand.
     */
    public final void setBytes(String... args) {
        HexUtils.copyStringLeft(this.IMEI, args[0]);
        if (args.length > 1) {
            HexUtils.copyStringLeft(this.PHONE, args[1]);
        } else {
            HexUtils.copyStringLeft(this.PHONE, "12345678901");
        }
        HexUtils.copyStringLeft(this.Model, Build.MODEL);
        HexUtils.copyStringLeft(this.OSVer, Build.VERSION.RELEASE);
        HexUtils.copyStringLeft(this.appver, CVMMsg.APP_VER);
        HexUtils.copyStringLeft(this.Ipaddr, "0");
        HexUtils.copyStringLeft(this.Macaddr, "0");
    }
}
