package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.HexUtils;

/**
 * 218-byte card block for the 2309 request. Fields that setBytes does not set keep their ASCII '0'
 * fill.
 */
public final class CVMMsg2309$CVMMsgReq {
    public byte[] AliasCardNo;
    public byte[] CardBalance;
    public byte[] CardCount;
    public byte[] CardData;
    public byte[] CardICType;
    public byte[] CardType;
    public byte[] CenterSequence;
    public byte[] CityCode;
    public byte[] Forgiveamount;
    public byte[] KeyRandom;
    public byte[] LineRandom;
    public byte[] ReloadAmount;
    public byte[] ReloadSequenceNo;
    public byte[] ReloadTime;
    public byte[] Transactiontype;
    public byte[] ValidTerm;
    final CVMMsg2309 owner;

    public CVMMsg2309$CVMMsgReq(CVMMsg2309 msg) {
        this.owner = msg;
        this.CenterSequence = new byte[14];
        this.Transactiontype = new byte[4];
        this.AliasCardNo = new byte[20];
        this.CardType = new byte[2];
        this.CardCount = new byte[6];
        this.ReloadTime = new byte[14];
        this.ReloadSequenceNo = new byte[12];
        this.ReloadAmount = new byte[12];
        this.CardBalance = new byte[12];
        this.Forgiveamount = new byte[12];
        this.ValidTerm = new byte[8];
        this.CityCode = new byte[4];
        this.CardData = new byte[64];
        this.CardICType = new byte[2];
        this.KeyRandom = new byte[16];
        this.LineRandom = new byte[16];
        HexUtils.fillWithAsciiZero(this.ValidTerm);
        HexUtils.fillWithAsciiZero(this.CityCode);
        HexUtils.fillWithAsciiZero(this.CardData);
        HexUtils.fillWithAsciiZero(this.CardICType);
        HexUtils.fillWithAsciiZero(this.KeyRandom);
        HexUtils.fillWithAsciiZero(this.LineRandom);
    }

    public final byte[] getBytes() {
        return HexUtils.concatAll(this.CenterSequence,
                this.Transactiontype,
                this.AliasCardNo,
                this.CardType,
                this.CardCount,
                this.ReloadTime,
                this.ReloadSequenceNo,
                this.ReloadAmount,
                this.CardBalance,
                this.Forgiveamount,
                this.ValidTerm,
                this.CityCode,
                this.CardData,
                this.CardICType,
                this.KeyRandom,
                this.LineRandom);
    }

    /**
     * Decoded with the platform default charset.
     */
    public final String getReloadTime() {
        return new String(ReloadTime);
    }

    /**
     * Needs ten args. args[0] is written whole into ReloadTime, and its first 8 characters plus
     * six '0's make the 14-character CenterSequence, so it must have at least 8 characters.
     * CardICType is fixed at "10".
     */
    public final void setBytes(String... args) {
        HexUtils.copyStringLeft(this.CenterSequence, args[0].substring(0, 8) + "000000");
        HexUtils.copyStringLeft(this.Transactiontype, "0000");
        HexUtils.copyStringLeft(this.AliasCardNo, args[1]);
        HexUtils.copyStringLeft(this.CardType, args[2]);
        HexUtils.copyStringLeft(this.CardCount, args[3]);
        HexUtils.copyStringLeft(this.ReloadTime, args[0]);
        HexUtils.copyStringLeft(this.ReloadSequenceNo, "0");
        HexUtils.copyStringLeft(this.ReloadAmount, args[4]);
        HexUtils.copyStringLeft(this.CardBalance, args[5]);
        HexUtils.copyStringLeft(this.Forgiveamount, args[6]);
        HexUtils.copyStringLeft(this.ValidTerm, args[7]);
        HexUtils.copyStringLeft(this.CityCode, args[8]);
        HexUtils.copyStringLeft(this.CardData, args[9]);
        HexUtils.copyStringLeft(this.CardICType, "10");
        HexUtils.copyStringLeft(this.KeyRandom, "0");
        HexUtils.copyStringLeft(this.LineRandom, "0");
    }
}
