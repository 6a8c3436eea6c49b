package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.ByteUtils;
import com.jy.sptcc.nfc.codec.HexUtils;

public final class CVMMsg2317$CVMMsgReq {
    public byte[] CardNo;
    public byte[] CenterSequence;
    public byte[] LoginName;
    public byte[] Transactiontype;
    final CVMMsg2317 owner;

    public CVMMsg2317$CVMMsgReq(CVMMsg2317 msg) {
        this.owner = msg;
        this.CenterSequence = new byte[14];
        this.Transactiontype = new byte[4];
        this.LoginName = new byte[20];
        this.CardNo = new byte[20];
        HexUtils.fillWithAsciiZero(this.CenterSequence);
        HexUtils.fillWithAsciiZero(this.Transactiontype);
        HexUtils.fillWithAsciiZero(this.CardNo);
    }

    public final byte[] getBytes() {
        return HexUtils.concatAll(this.CenterSequence,
                this.Transactiontype,
                this.LoginName,
                this.CardNo);
    }

    /**
     * The 8-character date goes into a 14-byte field that is pre-filled with ASCII '0'.
     * Transactiontype is never set and stays "0000". The card number is right-aligned, unlike the
     * login name.
     */
    public final void setBytes(String... args) {
        HexUtils.copyStringLeft(this.CenterSequence, ByteUtils.formatDate("yyyyMMdd"));
        HexUtils.copyStringLeft(this.LoginName, args[0]);
        HexUtils.copyStringRight(this.CardNo, args[1]);
    }
}
