package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.HexUtils;

/**
 * Fixed-width header shared by every request. Each field starts filled with ASCII '0', so any
 * field left unset is still sent as digits.
 */
public final class CVMMsg$CVMMsgHead {
    public byte[] CompanyCode;
    public byte[] MacCode;
    public byte[] OprCode;
    public byte[] RANDOM;
    public byte[] RecordLen;
    public byte[] RecordSequence;
    public byte[] RequestFlag;
    public byte[] SAMId;
    public byte[] TerminalCode;
    public byte[] reserveddata;
    public byte[] transcode;

    public CVMMsg$CVMMsgHead() {
        this.transcode = new byte[4];
        this.RequestFlag = new byte[1];
        this.RecordLen = new byte[4];
        this.SAMId = new byte[12];
        this.RANDOM = new byte[16];
        this.CompanyCode = new byte[11];
        this.TerminalCode = new byte[8];
        this.OprCode = new byte[8];
        this.reserveddata = new byte[32];
        this.RecordSequence = new byte[8];
        this.MacCode = new byte[8];
        HexUtils.fillWithAsciiZero(this.transcode);
        HexUtils.fillWithAsciiZero(this.RequestFlag);
        HexUtils.fillWithAsciiZero(this.RecordLen);
        HexUtils.fillWithAsciiZero(this.SAMId);
        HexUtils.fillWithAsciiZero(this.RANDOM);
        HexUtils.fillWithAsciiZero(this.CompanyCode);
        HexUtils.fillWithAsciiZero(this.TerminalCode);
        HexUtils.fillWithAsciiZero(this.OprCode);
        HexUtils.fillWithAsciiZero(this.reserveddata);
        HexUtils.fillWithAsciiZero(this.RecordSequence);
        HexUtils.fillWithAsciiZero(this.MacCode);
    }

    /**
     * recLen is written right-aligned into the 4-byte RecordLen, so its decimal text must fit in
     * four characters.
     */
    public final byte[] getBytes(String recLen) {
        HexUtils.copyStringRight(this.RecordLen, recLen);
        // RecordLen is emitted twice. With both copies the header is 4+4+1+4+12+16+11+8+8+32+8+8 =
        // 116 bytes, which is the offset the response parsers start reading from.
        return HexUtils.concatAll(this.RecordLen, this.transcode, this.RequestFlag, this.RecordLen, this.SAMId, this.RANDOM, this.CompanyCode, this.TerminalCode, this.OprCode, this.reserveddata, this.RecordSequence,
                this.MacCode);
    }

    /**
     * args[0] is the transaction code and args[1] the SAM id. RANDOM and MacCode are not touched
     * here, and RecordLen is only filled in by getBytes.
     */
    public final void setBytes(String... args) {
        HexUtils.copyStringLeft(this.transcode, args[0]);
        HexUtils.copyStringLeft(this.RequestFlag, "0");
        HexUtils.copyStringLeft(this.SAMId, args[1]);
        HexUtils.copyStringLeft(this.CompanyCode, CVMMsg.MER_NO);
        // args[1] needs at least 4 characters, or substring throws.
        HexUtils.copyStringLeft(this.TerminalCode, args[1].substring(4));
        HexUtils.copyStringLeft(this.OprCode, args[1].substring(4));
        HexUtils.copyStringLeft(this.reserveddata, "0");
        HexUtils.copyStringLeft(this.RecordSequence, "0");
    }
}
