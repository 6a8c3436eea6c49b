/*
 * Runs a card top-up between a contactless card and a remote host. CardCommands APDUs read the
 * card's files, balance and records, and numbered host messages (2327, 2328, 2329, 2330) go out
 * through HttpClient2.encode and ReportClient.sendReport, with replies Base64-decoded into the
 * same message objects. Card values and host values meet in the static cardData, so a card read
 * (readCityCode, prepareRecharge or recharge) has to fill it before any message builder reads its
 * getters, and overlapping transactions would overwrite each other's values. recharge runs these
 * steps in order: PIN check, an optional validity update, load initialisation, the 2327 request,
 * cmd.debit with the host's MAC, a balance re-read and the 2328 confirmation. prepareRecharge ends
 * with a 2330 message instead. Every public entry returns a String array whose first element is a
 * status code.
 */
package com.jy.sptcc.nfc.transaction;

import android.util.Log;

import com.jy.sptcc.nfc.apdu.ApduResponse;
import com.jy.sptcc.nfc.apdu.CardCommands;
import com.jy.sptcc.nfc.codec.Base64Decoder;
import com.jy.sptcc.nfc.codec.ByteUtils;
import com.jy.sptcc.nfc.codec.HexUtils;
import com.jy.sptcc.nfc.codec.HttpClient2;
import com.jy.sptcc.nfc.codec.ReportClient;
import com.jy.sptcc.nfc.protocol.CVMMsg2327;
import com.jy.sptcc.nfc.protocol.CVMMsg2328;
import com.jy.sptcc.nfc.protocol.CVMMsg2329;
import com.jy.sptcc.nfc.protocol.CVMMsg2330;
import com.jy.sptcc.nfc.protocol.CVMMsg2332;
import com.jy.sptcc.nfc.protocol.CVMMsg2333;
import com.jy.sptcc.nfc.protocol.CardData;
import com.jy.sptcc.nfc.protocol.WSCMsg;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 卡片充值交易
 */
public final class CardTransaction2 extends CardReader {

    /**
     * Static flag that recharge sets back to false on each exit after load initialisation; it is
     * shared by all calls.
     */
    static boolean loaded = false;
    /**
     * Single static store for card and host values (balances, counters, random, MACs, TAC, times).
     * It is written by the parse helpers and by the entry points, and read by the message builders
     * through its getters, so its contents carry over from one call to the next.
     */
    private static CardData cardData = new CardData();
    /**
     * Per-instance host message objects. Each one is filled with setBytes, serialised with getReq
     * and then given the decoded reply through setRsp, which later getters on the same object read
     * back.
     */
    private CVMMsg2327 initMsg = new CVMMsg2327();
    private CVMMsg2328 confirmMsg = new CVMMsg2328();
    private CVMMsg2329 randomMsg = new CVMMsg2329();
    private CVMMsg2330 loadMsg = new CVMMsg2330();
    private CVMMsg2332 reserveMsg = new CVMMsg2332();
    private CVMMsg2333 notifyMsg = new CVMMsg2333();
    private static final byte[] template = new byte[]{
            (byte) 0xA0, 0x00, 0x00, 0x00, (byte) 0x03, (byte) 0x86,
            (byte) 0x98, 0x07, 0x01};
    /**
     * Static 20-byte buffer that parseCardDetail overwrites on each successful detail read; it
     * keeps the last cardholder bytes seen.
     */
    public static byte[] holderName = new byte[20];

    /**
     * Only the static entry points create instances, one per transaction, so that the per-instance
     * message fields stay together for a run.
     */
    protected CardTransaction2() {

    }

    /**
     * Returns null unless the balance APDU succeeded and carries at least 4 bytes. In that case
     * store is left unchanged, so callers must test for null before they rely on the copied bytes.
     */
    private static String readBalance(ApduResponse response, byte[] store) {
        String balance = null;
        if (response.isSuccess() && response.length() >= 4) {
            int num = ByteUtils.bytesToIntRange(response.getBytes(), 0, 4);
            // Values far outside plus or minus one million are shifted by subtracting
            // Integer.MIN_VALUE. For example, a raw value of -2147483548 becomes 100, which is
            // then formatted from 1.0f.
            if (num > 1000000 || num < -1000000)
                num -= Integer.MIN_VALUE;
            balance = ByteUtils.formatFloat(num / 100f);
            Log.e("cash", balance);
            // The raw 4 balance bytes are kept in the caller's buffer (befbal or aftbal in
            // cardData) next to the formatted text.
            HexUtils.copyBytes(store, 0, response.getBytes(), 0, 4);
        }
        return balance;
    }

    /**
     * Takes any number of record lists. Null lists are skipped, and '&' goes between the output of
     * consecutive non-null lists. Each record is written as
     * ,["num","amount","balance","type","term","time"], and the first character of the whole
     * result is dropped at the end.
     */
    private static String buildTransactionList(ArrayList... logsList) {
        StringBuilder out = new StringBuilder();
        for (ArrayList<byte[]> logs : logsList) {
            if (logs != null) {
                // The '&' is added only once something has been written. A leading empty list
                // therefore adds no separator, while a later one still does.
                if (out.length() > 0)
                    out.append("&");
                for (byte[] log : logs) {
                    // Records shorter than 23 bytes are skipped, because the fields below index up
                    // to byte 22.
                    if (log.length >= 23) {
                        String num = String.format("", log[0],
                                log[1]);
                        // The formatted text from bytes 0 and 1 is parsed as base 16 and written
                        // out in decimal.
                        num = String.valueOf(Integer.parseInt(num, 16));
                        String termNum = String.format(
                                "", log[10], log[11],
                                log[12], log[13], log[14], log[15]);
                        // The amount comes from bytes 2 to 4 and the balance from bytes 5 to 8.
                        // Both are in cents, so an integer of 500 becomes 5.0 before formatting.
                        int i_amount = ByteUtils.bytesToInt(
                                new byte[]{log[2], log[3], log[4]});
                        String amount = ByteUtils.formatFloat(i_amount / 100f);
                        int i_balance = ByteUtils.bytesToInt(
                                log[5], log[6], log[7], log[8]);
                        String balance = ByteUtils.formatFloat(i_balance / 100f);
                        String type = String.format("", log[9]);
                        try {
                            int i_type = Integer.parseInt(type, 16);
                            // Byte 9 picks the type label: codes 1 and 2 share a label, codes 3 to
                            // 6 share another, and 9 has its own. Any other code, or text that
                            // does not parse, keeps the formatted text with a suffix appended.
                            switch (i_type) {
                                case 1:
                                case 2:
                                    type = "";
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                    type = "";
                                    break;
                                case 9:
                                    type = "";
                                    break;
                                default:
                                    type += "";
                                    break;
                            }
                        } catch (Exception e) {
                            type += "";
                        }

                        String time = String.format(
                                "", log[16], log[17],
                                log[18], log[19], log[20], log[21], log[22]);
                        // The ASCII-mode 0x22 quote character is written around every field. No
                        // field is escaped, so field text must not contain quotes.
                        out.append(",[\"").append(num).append("\",\"");
                        out.append(amount).append("\",\"");
                        out.append(balance).append("\",\"");
                        out.append(type).append("\",\"");
                        out.append(termNum).append("\",\"");
                        out.append(time);
                        out.append("\"]");
                    }
                }
            }
        }
        // substring(1) removes the comma in front of the first record. When nothing was written,
        // an empty string is returned.
        return out.length() > 0 ? out.toString().substring(1) : "";
    }

    /**
     * Splits the load-initialisation reply into cardData: bytes 0 to 3 go to befep, 4 to 5 to
     * cardcounter, 8 to 11 to random and 12 to 15 to mac1, and bytes 6 to 7 are skipped. If the
     * reply failed or is shorter than 16 bytes, cardData keeps its previous values.
     */
    private static void parseInitData(ApduResponse initCard) {
        if (initCard.isSuccess() && initCard.length() >= 16) {
            byte[] out = initCard.getBytes();
            HexUtils.copyBytes(cardData.befep, 0, out, 0, 4);
            HexUtils.copyBytes(cardData.cardcounter, 0, out, 4, 2);
            HexUtils.copyBytes(cardData.random, 0, out, 8, 4);
            HexUtils.copyBytes(cardData.mac1, 0, out, 12, 4);
        }
    }

    /**
     * Selects MF, reads binary 0x16 (the detail), selects the EF4 file, gets the balance and reads
     * binary 0x15 (the info), in that order. The first failure returns 1000, 2000, 3000, 4000 or
     * 5000 with two empty strings. After that it parses all three reads, which also fills
     * cardData.
     */
    public static final String[] readCityCode(CardCommands cmd) {
        ApduResponse response = cmd.selectFile(apduSelectMf);
        if (!response.isSuccess())
            return new String[]{"1000", "", ""};
        ApduResponse detail = cmd.readBinary(0x16);
        if (!detail.isSuccess())
            return new String[]{"2000", "", ""};
        response = cmd.selectFile(apduReadEf4);
        if (!response.isSuccess()) {
            return new String[]{"3000", "", ""};
        }
        ApduResponse cash = cmd.getBalance();
        if (!cash.isSuccess()) {
            return new String[]{"4000", "", ""};
        }
        ApduResponse info = cmd.readBinary(0x15);
        if (!info.isSuccess()) {
            return new String[]{"5000", "", ""};
        }
        String balance = readBalance(cash, cardData.befbal);
        String cardDetail = parseCardDetail(detail);
        String cardInfo = parseCardInfo(info);
        // Takes the fourth '|'-separated field of parseCardInfo's output; index 3 is the
        // cardcounter position in that string.
        String cardType = cardInfo.split("\\|")[3];

        // Any value other than 3101 returns 9001 with the card data and no PIN check. Note that
        // this array has four elements, while the 9000 result has three.
        if (!"3101".equals(cardType)) {
            return new String[]{"9001", cardInfo + "|" + balance + "|" + cardDetail, "", ""};
        }
        // The PIN is verified before transaction records are read. Status 6983 still returns the
        // card data under 9001 together with a lock message; other failures return 6002 or 6000
        // with the status text.
        response = cmd.verifyPin();
        Log.e("Verify", response.toString());
        if (!response.isSuccess()) {
            if ("6983".equals(response.toString())) {
                return new String[]{"9001", cardInfo + "|" + balance + "|" + cardDetail, "", "认证方法（个人密码）锁定[" + response.toString() + "]"};
            } else if (response.toString().contains("")) {
                return new String[]{"6002", "" + response.toString() + "]", ""};
            } else {
                return new String[]{"6000", "" + response.toString() + "]", ""};
            }
        }
        // Only one list is passed, so buildTransactionList adds no '&' separators here.
        ArrayList logs = readTransactionRecords(cmd);
        String translist = buildTransactionList(logs);
        return new String[]{"9000", cardInfo + "|" + balance + "|" + cardDetail, translist};
    }

    /**
     * Builds message 2330 from cardData (card number, type, count, balance, TAC, block, mac1) and
     * the host identifiers from prepareRecharge. oriTxncode is passed in two argument positions.
     */
    private String[] sendLoadMessage(String applySequence, String reloadTime, String oriTxncode, String cardCount) {
        loadMsg.head.setBytes("2330", "", cardData.getMac1());
        loadMsg.reqBody.setBytes(cardData.getCardno_ETC(), cardData.getCardType(), cardData.getCardCount(), cardData.getCardBalance(), applySequence, reloadTime,
                oriTxncode, cardCount, oriTxncode, cardData.getTac(), cardData.getBlock(), cardData.getMac1());
        loadMsg.reqPI.setBytes("000000000000000");
        try {
            String[] rsp = ReportClient.sendReport(HttpClient2.encode(loadMsg.getReq()));
            // A non-200 HTTP status gives 100 and an empty body gives 400, both as two-element
            // arrays. Host replies and exceptions give three elements.
            if (!"200".equals(rsp[0]))
                return new String[]{"100", "" + rsp[0]};
            if ("".equals(rsp[1])) {
                return new String[]{"400", "发送报文错误"};
            }
            loadMsg.setRsp(Base64Decoder.base64Decode(rsp[1]));
            // A host response code of 00 returns the result text, and any other code returns the
            // host's description. The caller maps 00 to 9000.
            if (!"00".equals(loadMsg.rspBody.getResponseCode())) {
                return new String[]{loadMsg.rspBody.getResponseCode(), loadMsg.rspBody.getDesc(), ""};
            } else {
                return new String[]{loadMsg.rspBody.getResponseCode(), loadMsg.rspBody.getResult(), ""};
            }

        } catch (Exception e) {
            return new String[]{"500", "" + e.getMessage(), ""};
        }
    }

    /**
     * Reads params[0] as the amount, [1] as the IMEI, [3] as the TAC and [4] as the phone number.
     * It builds message 2328 from cardData and from the apply sequence in initMsg's reply, so it
     * needs the same instance whose sendInitRequest has already succeeded.
     */
    private String[] sendConfirm(String... params) {
        String txnAmt = params[0];
        String imei = params[1];
        String tac = params[3];
        String phoneNo = params[4];

        // The amount is turned into cents with rounding, so "12.34" becomes 1234. A non-numeric
        // amount throws NumberFormatException here, before the try block.
        int amt = (int) Math.round(Double.parseDouble(txnAmt) * 100);

        String transAmount = String.valueOf(amt);
        confirmMsg.head.setBytes("2328", "", cardData.getMac1());
        // The TAC is upper-cased before it is sent.
        confirmMsg.reqBody.setBytes(cardData.getTxntime_ETC(), cardData.getCardno_ETC(), cardData.getCardType(), cardData.getCardCount(), transAmount, cardData.getCardBalance(),
                cardData.getCardAftBalance(), cardData.getForgiveAmount(), cardData.getValidTerm(), cardData.getCityCode(), tac.toUpperCase(), cardData.getCardData(), initMsg.rspBody.getApplySequence());
        confirmMsg.reqPI.setBytes(imei, phoneNo);
        try {
            String[] rsp = ReportClient.sendReport(HttpClient2.encode(confirmMsg.getReq()));
            if (!"200".equals(rsp[0]))
                return new String[]{"100", "" + rsp[0]};
            Log.e("Confirm_response", ">" + rsp[1]);
            if ("".equals(rsp[1])) {
                return new String[]{"400", "发送报文错误"};
            }
            confirmMsg.setRsp(Base64Decoder.base64Decode(rsp[1]));
            Log.e("Confirm_response", ">" + new String(Base64Decoder.base64Decode(rsp[1])));
            Log.e("Confirm_ResponseCode", confirmMsg.rspBody.getResponseCode());
            Log.e("TACCheck", ">" + confirmMsg.rspBody.getTACCheck());
            Log.e("AliasCardNo", ">" + confirmMsg.rspBody.getAliasCardNo().trim());
            Log.e("HostTime", ">" + confirmMsg.rspBody.getHostTime().trim());
            Log.e("CardCount", ">" + confirmMsg.rspBody.getCardCount().trim());
            Log.e("ReloadSequenceNo", ">" + confirmMsg.rspBody.getReloadSequenceNo().trim());
            Log.e("ReloadTime", ">" + confirmMsg.rspBody.getReloadTime().trim());
            Log.e("AccountBalance", ">" + confirmMsg.rspBody.getAccountBalance());
            // An empty response code is taken as success (0000). Any other code, including 00, is
            // returned as it is, and recharge treats anything other than 0000 as a confirm failure
            // (8000).
            if("".equals(confirmMsg.rspBody.getResponseCode())){
                return new String[]{"0000", ""};
            }else{
                return new String[]{confirmMsg.rspBody.getResponseCode(), ""};
            }

        } catch (Exception e) {

            e.printStackTrace();
            return new String[]{"500", "" + e.getMessage()};
        }
    }


    /**
     * Needs a successful read of at least 43 bytes, otherwise it returns null. The byte ranges it
     * copies into cardData are: card type from byte 8, card number from bytes 12 to 19, and
     * validity from bytes 24 to 27.
     */
    private static String parseCardInfo(ApduResponse selectFile) {
        if (!selectFile.isSuccess() || selectFile.length() < 43)
            return null;
        byte[] data = selectFile.getBytes();

        byte[] citybytes = new byte[4];
        HexUtils.copyBytes(citybytes, 0, data, 0, citybytes.length);
        Log.e("carddata.citycode:", HexUtils.toHex(cardData.citycode));
        String citycode = String.format("", data[0], data[1],
                data[2], data[3]);
        try {
            citycode = new String(citybytes, "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String cardtypecode = String.format(
                "", data[8]);
        // The card-type byte is copied into cardData here, and sendInitRequest and sendLoadMessage
        // later read it through getCardType.
        HexUtils.copyBytes(cardData.cardtype, 0, data, 8,
                cardData.cardtype.length);
        String carddata_one = String.format(
                "", data[9]);
        String cardcounter = String.format(
                "", data[10], data[11]);
        String cardserial = String.format("",
                data[12], data[13], data[14], data[15],
                data[16], data[17], data[18], data[19]);
        Log.e("serl", cardserial);
        // cardData.cardno is the source of getCardno_ETC, which every host message in this class
        // sends.
        HexUtils.copyBytes(cardData.cardno, 0, data, 12, 8);
        Log.e("carddata.cardno++:", HexUtils.toHex(cardData.cardno));
        String validity = String.format(
                "", data[24], data[25], data[26], data[27]);
        HexUtils.copyBytes(cardData.validity, 0, data, 24, cardData.validity.length);
        // The holder text is taken as 13 bytes starting at byte 28, and is trimmed before it is
        // joined into the result.
        byte[] holder = new byte[13];

        HexUtils.copyBytes(holder, 0, data, 28, holder.length);
        String holderStr = null;
        try {
            holderStr = new String(holder, "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String publisherID = String.format("",
                data[40]);
        String carddata_two = String.format(
                "", data[41], data[42]);

        String cardtypestr = "";
        String publisherIDstr = "";

        System.out.println("" + cardtypecode);

        // The formatted card-type text is parsed as a decimal integer and compared with the hex
        // case labels. If it does not parse, NumberFormatException leaves this method.
        switch (Integer.parseInt(cardtypecode)) {
            case 0x10:
            case 0x16:
                cardtypestr = "";
                break;
            case 0x15:
                cardtypestr = "";
                break;
            case 0x17:
                cardtypestr = "";
                break;
            case 0x33:
                cardtypestr = "测试用年/月票卡";
                break;
            case 0x34:
                cardtypestr = "测试用储值卡";
                break;
            case 0x35:
                cardtypestr = "测试用记账卡";
                break;
            default:
                cardtypestr = "";
                break;
        }
        switch (Integer.parseInt(publisherID)) {
            case 0:// 0x00
                publisherIDstr = "";
                break;
            case 1:// 0x01
                publisherIDstr = "";
                break;
            case 2:// 0x02
                publisherIDstr = "";
                break;
            case 3:// 0x03
                publisherIDstr = "江苏保留使用";
                break;
            case 4:// 0x04
                publisherIDstr = "安徽保留使用";
                break;
            case 5:// 0x05
                publisherIDstr = "";
                break;
            case 6:// 0x06
                publisherIDstr = "";
                break;
            case 8:// 0x08
                publisherIDstr = "";
                break;
            case 9:// 0x09
                publisherIDstr = "";
                break;
            case 10:// 0x0A
                publisherIDstr = "";
                break;
            case 12:// 0x0C
                publisherIDstr = "";
                break;
            case 14:// 0x0E
                publisherIDstr = "";
                break;
            case 15:// 0x0F
                publisherIDstr = "";
                break;
            case 16:// 0x10
                publisherIDstr = "上海保留使用";
                break;
            default:
                publisherIDstr = "" + publisherID;
                break;
        }


        // Joins nine trimmed fields with '|': city code, type label, byte 9, counter, serial,
        // validity, holder, publisher label and bytes 41 to 42. readCityCode relies on index 3 of
        // this order.
        String s = new StringBuilder(citycode.trim()).append("|").append(cardtypestr.trim()).append("|").append(carddata_one.trim()).append("|")
                .append(cardcounter.trim()).append("|").append(cardserial.trim()).append("|").append(validity.trim()).append("|").append(holderStr.trim()).append("|").append(publisherIDstr.trim()).append("|").append(carddata_two.trim()).toString();
        return s;
    }


    /**
     * params holds, in order, the amount, IMEI, phone, terminal number, pay order, payment and pay
     * sequence. termNO is only logged. Message 2327 carries the current timestamp, card fields
     * from cardData and the payment block.
     */
    private String[] sendInitRequest(String... params) {
        String loadBalance = params[0];
        String imei = params[1];
        String phoneNo = params[2];
        String termNO = params[3];
        String payOrder = params[4];
        String payment = params[5];
        String paySeq = params[6];
        // Math.round of the scaled double gives cents as a long, so "20.5" becomes "2050".
        String transAmount = String.valueOf(Math.round(Double.parseDouble(loadBalance) * 100));
        String txnTime = WSCMsg.getCurrentTimestamp("");
        initMsg.head.setBytes("2327", "", cardData.getMac1());
        initMsg.reqBody.setBytes(txnTime, cardData.getCardno_ETC(), cardData.getCardType(), cardData.getCardCount(), transAmount, cardData.getCardBalance(),
                cardData.getForgiveAmount(), cardData.getValidTerm(), cardData.getCityCode(), cardData.getCardData());
        initMsg.reqPP.setBytes(phoneNo, payOrder, "", payment, transAmount, paySeq);
        initMsg.reqPI.setBytes(imei, phoneNo);
        Log.e("", termNO);
        Log.e("txntime", txnTime);
        Log.e("carddata.getCardno()", cardData.getCardno_ETC());
        Log.e("carddata.getCardType()", cardData.getCardType());
        Log.e("carddata.getCardCount()", cardData.getCardCount());
        Log.e("", transAmount);
        Log.e("carddata.getCardBalance()", cardData.getCardBalance());
        Log.e("carddata.getForgiveAmount()", cardData.getForgiveAmount());
        Log.e("carddata.getValidTerm()", cardData.getValidTerm());
        Log.e("carddata.getCityCode()", cardData.getCityCode());
        Log.e("carddata.getCardData()", cardData.getCardData());
        Log.e("phoneNo", phoneNo);
        Log.e("payOrder", payOrder);
        Log.e("", "");
        Log.e("payment", payment);
        Log.e("", transAmount);
        Log.e("payseq", paySeq);
        Log.e("imei", imei);
        Log.e("getBlock", cardData.getBlock());
        try {
            String[] rsp = ReportClient.sendReport(HttpClient2.encode(initMsg.getReq()));
            if (!"200".equals(rsp[0]))
                return new String[]{"100", "" + rsp[0]};
            if ("".equals(rsp[1])) {
                return new String[]{"400", "发送报文错误"};
            }
            initMsg.setRsp(Base64Decoder.base64Decode(rsp[1]));
            Log.e("ResponseCode", initMsg.rspBody.getResponseCode());
            // The reload key (first 4 bytes, into mac2) and the host's time (into txntime_ETC and
            // the 7-byte txntime) are copied before the response code is checked. cardData is
            // therefore updated even when the host refuses.
            HexUtils.copyBytes(cardData.mac2, 0, initMsg.rspBody.getReloadKey(), 0, 4);
            HexUtils.copyBytes(cardData.txntime_ETC, 0, initMsg.rspBody.getETCTimeByte(), 0,
                    initMsg.rspBody.getETCTimeByte().length);
            HexUtils.copyBytes(cardData.txntime, 0, HexUtils.parseHex(initMsg.rspBody.getETCTime()), 0, 7);
            Log.e("mac2", HexUtils.toHex(cardData.mac2));
            Log.e("getETCTime", initMsg.rspBody.getETCTime());
            Log.e("txntime_ETC", HexUtils.toHex(cardData.txntime));
            Log.e("ApplySequence", initMsg.rspBody.getApplySequence());
            // A response code other than 00 is thrown and caught below, so the caller gets 500
            // with the text "code:" and the host code.
            if (!"00".equals(initMsg.rspBody.getResponseCode())) {
                throw new Exception("code:" + initMsg.rspBody.getResponseCode());
            }
            return new String[]{"0000", ""};
        } catch (Exception e) {
            e.printStackTrace();
            return new String[]{"500", "" + e.getMessage()};
        }
    }


    /**
     * Needs a successful read of at least 55 bytes, otherwise it returns null. It overwrites the
     * static holderName with bytes 2 to 21, decodes 32 bytes from byte 22 and reads the state byte
     * at 54.
     */
    private static String parseCardDetail(ApduResponse response) {
        String detail = null;
        if (response.isSuccess() && response.length() >= 55) {
            byte[] data = response.getBytes();
            String field0 = String.format("", data[0]);
            String field1 = String.format("", data[1]);
            // holderName is static, so every detail read replaces the value seen by other callers.
            HexUtils.copyBytes(holderName, 0, data, 2, holderName.length);
            String holder;
            try {
                holder = new String(holderName, "");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                holder = null;
            }
            byte[] detailBytes = new byte[32];
            HexUtils.copyBytes(detailBytes, 0, data, 22, detailBytes.length);
            try {
                detail = new String(detailBytes, "");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String stateCode = String.format("", data[54]);
            String stateStr;
            // The state byte is parsed as base 16. Values 0 to 3 map to fixed labels, and any
            // other value keeps its text with a suffix.
            switch (Integer.valueOf(stateCode, 16)) {
                case 0:
                    stateStr = "";
                    break;
                case 1:
                    stateStr = "";
                    break;
                case 2:
                    stateStr = "";
                    break;
                case 3:
                    stateStr = "";
                    break;
                default:
                    stateStr = stateCode + "";
                    break;
            }
            // The output is field0|field1|holder|detail|state. The decoded detail string is reused
            // as the fourth field.
            detail = new StringBuilder(field0.trim()).append("|").append(field1.trim()).append("|").append(holder.trim())
                    .append("|").append(detail.trim()).append("|").append(stateStr).toString();
        }
        return detail;
    }


    /**
     * Sends message 2329 with a timestamp padded with six zeros, the card number and the card
     * random that recharge stored just before. Its status codes are four-digit (1000, 4000, 6000,
     * 5000, 9000), unlike the three-digit ones used by the other senders.
     */
    private String[] queryRandom() {
        randomMsg.head.setBytes("2329", "", cardData.getMac1());
        randomMsg.reqBody.setBytes(
                WSCMsg.getCurrentTimestamp("") + "000000",
                cardData.getCardno_ETC(), cardData.getRandom());
        randomMsg.reqPI.setBytes("000000000000000");
        try {
            String req = HttpClient2
                    .encode(randomMsg.getReq());
            Log.e("request", HexUtils.toHex(randomMsg.getReq()));
            String[] rsp = ReportClient.sendReport(req);
            // Transport failure, an empty body, a host refusal and exceptions each get their own
            // code. On 9000 the second element holds the host response code.
            if (!"200".equals(rsp[0]))
                return new String[]{"1000", "" + rsp[0],
                        ""};
            if ("".equals(rsp[1])) {// 发送报文错误
                return new String[]{"4000", "发送报文错误",
                        ""};
            }
            randomMsg.setRsp(Base64Decoder
                    .base64Decode(rsp[1]));
            if (!"00".equals(randomMsg.rspBody
                    .getResponseCode())) {// 主机返回错误码
                return new String[]{"6000",
                        randomMsg.rspBody
                                .getResponseCode(),
                        ""};
            }
            Log.e("cvm2329.rspBody.getEXPTIME()", new String(randomMsg.rspBody.getEXPTIME()));
            // The host's expiry time and command MAC are parsed from hex into 4 bytes each.
            // recharge then writes them to the card together as 8 bytes.
            HexUtils.copyBytes(cardData.exptime, 0,
                    HexUtils.parseHex(randomMsg.rspBody.getEXPTIME()), 0, 4);
            HexUtils.copyBytes(cardData.cmdMac, 0,
                    HexUtils.parseHex(randomMsg.rspBody.getCmdMac()), 0, 4);
            return new String[]{"9000",
                    randomMsg.rspBody.getResponseCode(),
                    ""};
        } catch (Exception e) {
            e.printStackTrace();
            return new String[]{"5000", "" + e.getMessage(),
                    ""};
        }
    }

    /**
     * Reads records 1 to 10 of file 24 and keeps the ones whose hex is not the all-0xFF pattern.
     * Each kept record is read again from the card for the list and once more for the log. The
     * list is raw, and its elements are byte arrays.
     */
    private static ArrayList readTransactionRecords(CardCommands cmd) {
        ArrayList dailylogs = new ArrayList(10);
        for (int rec = 1; rec <= 10; ++rec) {
            // Record bytes equal to this string of 'f' characters are treated as empty slots and
            // left out.
            if (!"ffffffffffffffffffffffffffffffffffffffffffffff".equals(HexUtils.toHex(cmd.readRecord(24, rec).getBytes()))) {
                dailylogs.add(cmd.readRecord(24, rec).getBytes());
                Log.e("log+" + rec, HexUtils.toHex(cmd.readRecord(24, rec).getBytes()));
            }
        }
        return dailylogs;
    }


    /**
     * params holds, in order, the card count, load amount, terminal number, apply sequence, reload
     * time and original transaction code. It selects MF and EF4, reads binary 0x15 into cardData,
     * verifies the PIN, initialises the load, authenticates and then sends message 2330.
     */
    public static final String[] prepareRecharge(CardCommands cmd, String... params) {
        String cardCount = params[0];
        String loadAmount = params[1];
        String termNO = params[2];
        String applySequence = params[3];
        String reloadTime = params[4];
        String oriTxncode = params[5];
        ApduResponse rsp = cmd.selectFile(apduSelectMf);
        if (!rsp.isSuccess())
            return new String[]{"2000", "", ""};
        rsp = cmd.selectFile(apduReadEf4);
        if (!rsp.isSuccess()) {
            return new String[]{"2000", "", ""};
        }
        CardTransaction2 transaction = new CardTransaction2();
        ApduResponse info = cmd.readBinary(0x15);
        if (!info.isSuccess()) {
            return new String[]{"2000", "", ""};
        }
        // The parsed string is discarded; the call is kept for its side effect of filling
        // cardData's type, number and validity.
        parseCardInfo(info);
        rsp = cmd.verifyPin();
        if (!rsp.isSuccess()) {
            // When the PIN fails, the status text decides between 5001 (lock message) and 2000.
            if ("".equals(rsp.toString())) {
                return new String[]{"5001", "认证方法（个人密码）锁定", ""};
            } else {
                return new String[]{"2000", "", ""};
            }
        }
        // loadAmount is truncated to an int as given, with no scaling by 100, so "50.9" becomes
        // 50.
        int num = (int) Double.parseDouble(loadAmount);
        // The 11-byte load-initialisation data is laid out as 0x01, then the 4-byte amount at 1 to
        // 4, then the 6-byte terminal number at 5 to 10. The same slices are copied into
        // cardData.amt and cardData.termid.
        byte[] out = new byte[11];
        out[0] = 0x01;
        HexUtils.copyBytes(out, 1, ByteUtils.intToBytes(num), 0, 4);
        HexUtils.copyBytes(out, 5, HexUtils.parseHex(termNO), 0, 6);
        HexUtils.copyBytes(cardData.amt, 0, out, 1, 4);
        HexUtils.copyBytes(cardData.termid, 0, out, 5, 6);

        Log.e("Double",HexUtils.toHex(out));

        ApduResponse loadrsp = cmd.initTransaction(out);
        if (!loadrsp.isSuccess())
            return new String[]{"2000", "", ""};
        byte[] rspData = loadrsp.getBytes();
        parseInitData(loadrsp);
        // internalAuthenticate receives bytes 2 and 3 of intToBytes(cardCount + 1), so a card
        // count of "41" sends the last two bytes of 42.
        rspData = ByteUtils.intToBytes(Integer.parseInt(cardCount) + 1);
        loadrsp = cmd.internalAuthenticate(rspData[2],
                rspData[3]);
        if (loadrsp.isSuccess()) {
            rspData = loadrsp.getBytes();
            Log.e("", HexUtils.toHex(rspData));
            // The TAC is taken from bytes 4 to 7 of the authentication reply and sent in message
            // 2330.
            HexUtils.copyBytes(cardData.tac, 0, rspData, 4, 4);
        } else {
            return new String[]{"2000", "", ""};
        }

        String[] msg = transaction.sendLoadMessage(applySequence, reloadTime, oriTxncode, cardData.getCardCount());
        // Host code 00 becomes 9000, and any other code is passed through with its text.
        return new String[]{"00".equals(msg[0]) ? "9000" : msg[0], msg[1]};
    }

    /**
     * 充值：校验PIN、圈存初始化、主机申请(2327)、圈存、确认(2328)
     */
    public static final String[] recharge(CardCommands cmd, String... params) {
        // params[0] is the amount, [1] the IMEI, [3] the terminal number, [4] the phone, [5] the
        // pay order, [6] the payment and [7] the pay sequence; params[2] is not read here. The
        // success result has six elements: code, message, card info, balance before, balance after
        // and TAC.
        String loadBalance = params[0];
        String imei = params[1];
        String termNO = params[3];
        String phoneNo = params[4];
        String payOrder = params[5];
        String payment = params[6];
        String paySeq = params[7];
        //----------------
        ApduResponse rsp = cmd.selectFile(apduSelectMf);
        if (!rsp.isSuccess())
            return new String[]{"2000", "", ""};
        rsp = cmd.selectFile(apduReadEf4);
        if (!rsp.isSuccess()) {
            return new String[]{"2000", "", ""};
        }
        // The balance reply is not checked here. readBalance below returns null for a failed read,
        // which gives 4000.
        ApduResponse balance = cmd.getBalance();
        ApduResponse info = cmd.readBinary(0x15);
        Log.e("INFO", ":" + info.toString());
        if (!info.isSuccess()) {
            return new String[]{"4000", "", ""};
        }
        String cashbefore = readBalance(balance, cardData.befbal);
        if (cashbefore == null) {
            return new String[]{"4000", "", ""};
        }
        Log.e("", cashbefore);
        String cardinfo = parseCardInfo(info);
        CardTransaction2 transaction = new CardTransaction2();
        rsp = cmd.verifyPin();
        if (!rsp.isSuccess()) {
            if ("".equals(rsp.toString())) {
                return new String[]{"4001", "认证方法（个人密码）锁定[" + rsp.toString() + "]", ""};
            } else if (rsp.toString().contains("")) {
                return new String[]{"4002", "" + rsp.toString() + "]", ""};
            } else {
                return new String[]{"4003", "" + rsp.toString() + "]", ""};
            }
        }

        Log.e("VERIFY", rsp.toString());
        // A CardWatchThread is started on the same CardCommands before the remaining APDUs, so
        // both threads use cmd while the load runs.
        new CardWatchThread(cmd).start();
        //---getrandomnumber
        ApduResponse aRsp = cmd.getRandomNumber();
        // The random-number and validity-update exchange is optional. A failure in
        // getRandomNumber, queryRandom or updateBinary does not stop the load, and the
        // updateBinary result is not checked.
        if (aRsp.isSuccess()) {
            HexUtils.copyBytes(cardData.random, 0,
                    aRsp.getBytes(), 0, 4);
            String[] msg = transaction.queryRandom();
            if ("9000".equals(msg[0])) {
                // 将有效期及MAC写入卡片
                byte[] param = new byte[8];
                // The 8 bytes written are the expiry time (4) followed by the command MAC (4),
                // both set by queryRandom.
                HexUtils.copyBytes(param, 0, cardData.exptime, 0, 4);
                HexUtils.copyBytes(param, 4, cardData.cmdMac, 0, 4);
                boolean isUpdateSuccess = cmd
                        .updateBinary(param).isSuccess();
            }
        }
        //---------------圈存初始化-------------------------------------------------------
        byte[] firstLoad = new byte[11];
        firstLoad[0] = 0x01;
        // Here the amount is scaled to cents with rounding, so "20.5" becomes 2050, unlike the
        // plain truncation in prepareRecharge.
        int num = (int) Math.round(Double.parseDouble(loadBalance) * 100);
        HexUtils.copyBytes(firstLoad, 1, ByteUtils.intToBytes(num), 0, 4);
        Log.e("", ":" + num);
        HexUtils.copyBytes(firstLoad, 5, HexUtils.parseHex(termNO), 0,
                HexUtils.parseHex(termNO).length);
        Log.e("", ":" + termNO);
        ApduResponse loadrsp = cmd
                .initTransaction(firstLoad);
        Log.e("LOADINITIALIZE", ":" + loadrsp.toString());
        byte[] rspData;
        if (!loadrsp.isSuccess()) {
            loaded = false;
            return new String[]{"4004", "" + loadrsp.toString() + "]"};
        } else {
            parseInitData(loadrsp);
            HexUtils.copyBytes(cardData.amt, 0, firstLoad, 1,
                    4);
            HexUtils.copyBytes(cardData.termid, 0,
                    firstLoad, 5, 6);
            // The first two bytes of cardData.citycode are overwritten with the bytes parsed from
            // "2000" before the 2327 request reads getCityCode.
            HexUtils.copyBytes(cardData.citycode, 0,
                    HexUtils.parseHex("2000"), 0, 2);
            //---------------2327_Requset------------------
            String[] msg = transaction.sendInitRequest(loadBalance, imei, phoneNo, termNO, payOrder, payment, paySeq);
            // The 2327 request must succeed, because it supplies mac2 and txntime for the load
            // command. Any failure returns 4000 without debiting the card.
            if (!"0000".equals(msg[0])) {
                loaded = false;
                return new String[]{"4000", "" + msg[1], ""};
            } else {
                //---------------圈存----------------------------------

                byte[] secondLoad = new byte[11];
                // The load data is the host's 7-byte time followed by the 4-byte mac2 from the
                // 2327 reply.
                HexUtils.copyBytes(secondLoad, 0, cardData.txntime, 0,
                        7);
                HexUtils.copyBytes(secondLoad, 7, cardData.mac2, 0, 4);
                loadrsp = cmd.debit(secondLoad);
                if (!loadrsp.isSuccess()) {
                    loaded = false;
                    // Status 6901 (or the other compared text) gives 5000, and any other failure
                    // gives 6000 with the status text.
                    if ("6901".equals(loadrsp.toString())
                            || "".equals(loadrsp.toString())) {
                        return new String[]{"5000", "", ""};
                    } else {
                        return new String[]{"6000", "" + loadrsp.toString(), ""};
                    }
                }
                // On a reply of at least 4 bytes the TAC is taken from bytes 0 to 3. A shorter
                // reply leaves the TAC from earlier runs in cardData.
                if (loadrsp.isSuccess() && loadrsp.length() >= 4) {
                    rspData = loadrsp.getBytes();
                    HexUtils.copyBytes(cardData.tac, 0, rspData,
                            0, 4);
                }
                Log.e("LOAD", loadrsp.toString());
                String tac_f = HexUtils.toHex(cardData.tac);
                Log.e("", tac_f);
                loaded = false;
                // The balance is read again after the load and stored in cardData.aftbal.
                // cashafter can be null if that read fails.
                ApduResponse balance_f = cmd.getBalance();
                String cashafter = readBalance(balance_f,
                        cardData.aftbal);

                // termNO is passed as params[2], which sendConfirm does not read. The TAC hex is
                // upper-cased inside sendConfirm.
                String[] msg2 = transaction.sendConfirm(loadBalance, imei, termNO, tac_f, phoneNo);
                // When the confirm fails, 8000 is returned with the card data and balances: by
                // this point the card has already accepted the load.
                if (!"0000".equals(msg2[0])) {

                    return new String[]{"8000",
                            "" + msg2[1], cardinfo, cashbefore,
                            cashafter, tac_f};
                } else {
                    return new String[]{"9000",
                            "交易成功-充值成功",
                            cardinfo, cashbefore, cashafter,
                            tac_f};
                }

            }
        }
    }
}
