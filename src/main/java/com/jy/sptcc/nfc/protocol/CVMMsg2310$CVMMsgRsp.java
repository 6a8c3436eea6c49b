package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.HexUtils;

public final class CVMMsg2310$CVMMsgRsp {
    public byte[] AccountBalance;
    public byte[] AliasCardNo;
    public byte[] CardCount;
    public byte[] HostTime;
    public byte[] ReloadAmount;
    public byte[] ReloadSequenceNo;
    public byte[] ReloadTime;
    public byte[] ResponseCode;
    public byte[] TACCheck;

    public CVMMsg2310$CVMMsgRsp() {
        this.ResponseCode = new byte[2];
        this.HostTime = new byte[14];
        this.AliasCardNo = new byte[20];
        this.CardCount = new byte[6];
        this.ReloadTime = new byte[14];
        this.ReloadSequenceNo = new byte[12];
        this.ReloadAmount = new byte[12];
        this.AccountBalance = new byte[12];
        this.TACCheck = new byte[12];
    }

    public final String getResponseCode() {
        return new String(ResponseCode);
    }

    /**
     * Fields are read back to back from offset 116: code 116, host time 118, card number 132,
     * count 152, reload time 158, sequence 172, amount 184, balance 196, TAC check 208. data must
     * hold at least 220 bytes.
     */
    public final void setBytes(byte[] data) {
        HexUtils.copyBytes(this.ResponseCode, 0, data, 116, this.ResponseCode.length);
        HexUtils.copyBytes(this.HostTime, 0, data, 118, this.HostTime.length);
        HexUtils.copyBytes(this.AliasCardNo, 0, data, 132, this.AliasCardNo.length);
        HexUtils.copyBytes(this.CardCount, 0, data, 152, this.CardCount.length);
        HexUtils.copyBytes(this.ReloadTime, 0, data, 158, this.ReloadTime.length);
        HexUtils.copyBytes(this.ReloadSequenceNo, 0, data, 172, this.ReloadSequenceNo.length);
        HexUtils.copyBytes(this.ReloadAmount, 0, data, 184, this.ReloadAmount.length);
        HexUtils.copyBytes(this.AccountBalance, 0, data, 196, this.AccountBalance.length);
        HexUtils.copyBytes(this.TACCheck, 0, data, 208, this.TACCheck.length);
    }
}
