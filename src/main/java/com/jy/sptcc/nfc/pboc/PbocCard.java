/*
 * Shared file ids and record readers for a PBOC-style contactless card. The cardInfo entry points
 * wrap the transport in a Tag and delegate to ShangHaiCard_CPU, which extends this class to reuse
 * these constants and helpers. The log readers collect transaction records as raw byte arrays;
 * addLog cuts one response into 23-byte records.
 */
package com.jy.sptcc.nfc.pboc;

import android.nfc.tech.IsoDep;

import com.jy.sptcc.nfc.apdu.CardCommands;
import com.jy.sptcc.nfc.tech.Iso7816.Response;
import com.jy.sptcc.nfc.tech.Iso7816.Tag;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * PBOC标准金融IC卡读取信息.
 *
 */
public class PbocCard {
    protected static final int MAX_LOG = 10;     //最大明细记录条数
    protected static final byte[] DFI_MF = {0x3f, 0x00};    //MF 目录
    protected static final byte[] DFI_EP = {0x10, 0x01};    //电子钱包
    protected static final byte[] DFN_PSE = {0x31, 0x50, 0x41, 0x59, 0x2E, 0x53, 0x59, 0x53, 0x2E, 0x44, 0x44, 0x46, 0x30, 0x31};  //1PAY.SYS.DDF01
    protected static final byte[] DFN_PXX = {0x50};
    protected static final int MFN_0005 = 5;        //0005
    protected static final int AFN_0006 = 6;        //0006
    protected static final int AFN_0007 = 7;        //0007
    /**
     * These decimal values equal the hex file names: 21 = 0x15, 22 = 0x16, 24 = 0x18.
     */
    protected static final int AFN_0015 = 21;
    protected static final int AFN_0016 = 22;
    protected static final int AFN_0018 = 24;
    protected static final int SFI_EXTRA = 21;     //0x15
    protected static final int SFI_LOG = 24;       //0x18

    /**
     * 交易类型
     */
    protected static final byte TRANS_CSU = 0x06;
    protected static final byte TRANS_CSU_CPX = 0x09;

    /**
    * @param tech 非接触式通信通道.
    * @return 卡片信息.
    */
    public static String[] cardInfo(IsoDep tech) {
        // This overload connects and closes the tag itself; the CardCommands overload below calls
        // neither.
        Tag tag = new Tag(tech);
        tag.connect();
        String[] cardinfo = ShangHaiCard_CPU.cardInfo(tag);
        tag.close();
        return cardinfo;
    }

    /**
     * The same read over any card transport (NFC, the Bluetooth reader, the WalkPos terminal).
     */
    public static String[] cardInfo(CardCommands commands) {
        return ShangHaiCard_CPU.cardInfo(new Tag(commands));
    }

    protected static boolean addLog(Response response, ArrayList<byte[]> LOG) {
        if (response.isOkey()) {
            byte[] rsp = response.getBytes(); //Crop length.
            // Splits the response into consecutive 23-byte records and drops any shorter tail. A
            // 50-byte response gives lastIdx 27, so records start at 0 and 23, and the last 4
            // bytes are dropped. A response under 23 bytes returns false.
            int lastIdx = rsp.length - 23;
            if (lastIdx >= 0) {
                int sidx = 0;
                while (sidx <= lastIdx) {
                    int eidx = sidx + 23;
                    LOG.add(Arrays.copyOfRange(rsp, sidx, eidx));
                    sidx = eidx;
                }

                return true;
            }
        }
        return false;
    }

    protected static ArrayList<byte[]> readLog(Tag tag, int SFI) {
        ArrayList<byte[]> LOG = new ArrayList<>(MAX_LOG);

        // A single readRecord(SFI) is tried first. Only if it fails are records 1 to MAX_LOG read
        // one at a time, stopping at the first record that fails or is under 23 bytes.
        Response rsp = tag.readRecord(SFI);
        if (rsp.isOkey()) {
            addLog(rsp, LOG);
        } else {
            for (int REC = 1; REC <= MAX_LOG; REC++) {
                if (!addLog(tag.readRecord(SFI, REC), LOG)) {
                    break;
                }
            }
        }

        return LOG;
    }

    protected static ArrayList<byte[]> readLog_0x07(Tag tag, int SFI) {
        ArrayList<byte[]> LOG = new ArrayList<>(MAX_LOG);
        // Status is not checked here, so the list always holds MAX_LOG entries, each exactly as
        // returned.
        for (int REC = 1; REC <= MAX_LOG; REC++) {
            LOG.add(tag.readRecord(SFI, REC).getBytes());
        }
        return LOG;
    }
}
