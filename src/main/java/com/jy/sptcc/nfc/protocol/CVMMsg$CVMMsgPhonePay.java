package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.HexUtils;

/**
 * 692-byte payment block, used only by the 2309 request. The order of arguments in getBytes fixes
 * the wire layout, not the order of the declarations.
 */
public final class CVMMsg$CVMMsgPhonePay {
    public byte[] MerNo;
    public byte[] MessageTypeIdentifier;
    public byte[] PayAmt;
    public byte[] PayCash;
    public byte[] PayOrder;
    public byte[] PayResult;
    public byte[] PaySdate;
    public byte[] Paydate;
    public byte[] Paytime;
    public byte[] Payseq;
    public byte[] Payment;
    public byte[] Remark;
    public byte[] Sign;
    public byte[] Transdate;
    public byte[] Transtime;

    public CVMMsg$CVMMsgPhonePay() {
        this.MessageTypeIdentifier = new byte[4];
        this.LoginName = new byte[20];
        this.PayOrder = new byte[20];
        this.MerNo = new byte[20];
        this.Payment = new byte[4];
        this.PayAmt = new byte[12];
        this.PayResult = new byte[2];
        this.Transdate = new byte[8];
        this.Transtime = new byte[6];
        this.Paydate = new byte[8];
        this.Paytime = new byte[6];
        this.Payseq = new byte[30];
        this.PaySdate = new byte[8];
        this.PayCash = new byte[12];
        this.Sign = new byte[512];
        this.Remark = new byte[20];
        HexUtils.fillWithAsciiZero(this.Transdate);
        HexUtils.fillWithAsciiZero(this.Transtime);
        HexUtils.fillWithAsciiZero(this.Paydate);
        HexUtils.fillWithAsciiZero(this.Paytime);
        HexUtils.fillWithAsciiZero(this.PaySdate);
        HexUtils.fillWithAsciiZero(this.PayCash);
        HexUtils.fillWithAsciiZero(this.Sign);
        HexUtils.fillWithAsciiZero(this.Remark);
    }

    /**
     * Declared below the constructor but still allocated inside it.
     */
    public byte[] LoginName;

    public final byte[] getBytes() {
        return HexUtils.concatAll(this.MessageTypeIdentifier,
                this.LoginName,
                this.PayOrder,
                this.MerNo,
                this.Payment,
                this.PayAmt,
                this.PayResult,
                this.Transdate,
                this.Transtime,
                this.Paydate,
                this.Paytime,
                this.Payseq,
                this.PaySdate,
                this.PayCash,
                this.Sign,
                this.Remark);
    }

    /**
     * Needs at least six args: login name, order, merchant, payment, amount and sequence. The type
     * identifier and result are fixed, and the date, time, cash, sign and remark fields keep their
     * ASCII '0' fill.
     */
    public final void setBytes(String... args) {
        HexUtils.copyStringLeft(this.MessageTypeIdentifier, "0011");
        HexUtils.copyStringLeft(this.LoginName, args[0]);
        HexUtils.copyStringLeft(this.PayOrder, args[1]);
        HexUtils.copyStringLeft(this.MerNo, args[2]);
        HexUtils.copyStringLeft(this.Payment, args[3]);
        HexUtils.copyStringLeft(this.PayAmt, args[4]);
        HexUtils.copyStringLeft(this.PayResult, "01");
        HexUtils.copyStringLeft(this.Payseq, args[5]);
    }
}
