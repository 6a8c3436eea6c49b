package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.HexUtils;

public final class CVMMsg2309$CVMMsgRsp {
    public byte[] AliasCardNo;
    public byte[] ApplySequence;
    public byte[] ReloadKey;
    public byte[] ResponseCode;
    final CVMMsg2309 owner;

    public CVMMsg2309$CVMMsgRsp(CVMMsg2309 msg) {
        this.owner = msg;
        this.ResponseCode = new byte[2];
        this.AliasCardNo = new byte[20];
        this.ReloadKey = new byte[96];
        this.ApplySequence = new byte[14];
    }

    public final String getAliasCardNo() {
        return new String(this.AliasCardNo);
    }

    public final String getApplySequence() {
        return new String(this.ApplySequence);
    }

    /**
     * Only the first 8 characters of the 96-byte key field are used, parsed as hex text.
     */
    public final byte[] getReloadKey() {
        byte[] tmp = new byte[8];
        HexUtils.copyBytes(tmp, 0, this.ReloadKey, 0, tmp.length);
        return HexUtils.parseHex(new String(tmp));
    }

    public final String getResponseCode() {
        return new String(this.ResponseCode);
    }

    /**
     * Fields are read back to back from offset 116: code at 116, card number at 118, key at 138,
     * sequence at 234, ending at 248. data must hold at least 248 bytes.
     */
    public final void setBytes(byte[] data) {
        HexUtils.copyBytes(this.ResponseCode, 0, data, 116, this.ResponseCode.length);
        HexUtils.copyBytes(this.AliasCardNo, 0, data, 118, this.AliasCardNo.length);
        HexUtils.copyBytes(this.ReloadKey, 0, data, 138, this.ReloadKey.length);
        HexUtils.copyBytes(this.ApplySequence, 0, data, 234, this.ApplySequence.length);
    }
}
