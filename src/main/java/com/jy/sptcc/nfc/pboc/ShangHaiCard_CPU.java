/*
 * Reads a Shanghai transit CPU card and turns what it finds into display strings. cardInfo selects
 * the payment directory and reads file 0005. It then selects the transit application by name and
 * reads file 0x15, the balance and ten records of file 0x07. Each parse helper turns one response
 * into text and yields "0" when the response failed or was too short. The result pairs a
 * pipe-separated summary with an HTML fragment of log rows.
 */
package com.jy.sptcc.nfc.pboc;

import com.jy.sptcc.nfc.CardIdTransfer;
import com.jy.sptcc.nfc.codec.ByteUtils;
import com.jy.sptcc.nfc.Util;
import com.jy.sptcc.nfc.tech.Iso7816.Response;
import com.jy.sptcc.nfc.tech.Iso7816.Tag;

import java.util.ArrayList;

/**
 * 上海CPU卡信息读取类.
 *
 */
final class ShangHaiCard_CPU extends PbocCard {
    private final static byte[] DFN_SRV = {
            (byte) 0xA0, 0, 0, 0, 0x03,  //RID
            (byte) 0x86, (byte) 0x98, 0x07, 0x01   //PIX
    };

    /**
     * Returns null if either select fails; otherwise returns a two-element array of summary and
     * log HTML.
     */
    static final String[] cardInfo(Tag tag) {

        //上海普通卡 AID：a0 00 00 00 03 86 98 07 01
        if (tag.selectByName(DFN_PSE).isOkey()) {
            // File 0005 is read while the directory is still selected. Selecting the application
            // next changes the current directory, so this read must come first.
            Response INFO_0005 = tag.readBinary(MFN_0005);

            if (tag.selectByName(DFN_SRV).isOkey()) {
                Response INFO = tag.readBinary(AFN_0015); //0x15 Info.
                Response CASH = tag.getBalance(true);    //Cash
                ArrayList<byte[]> LOG = readLog_0x07(tag, AFN_0007); //0x07 LOG

                String cardInfo_0005 = parseInfo_0005(INFO_0005);
                String cardBal = parseBalanceSH(CASH);
                String cardInfo = parseInfoSH(INFO, 4);
                String cardLog = parseLogSH_0x07(LOG);

                // The summary is issue date | balance | the eight fields from parseInfoSH. A
                // failed 0x15 read contributes a single "0", which cuts the field count from ten
                // to three.
                return new String[]
                        {cardInfo_0005 + "|" + cardBal + "|" + cardInfo, cardLog};
            }
        }
        return null;
    }

    /*
    //////////////////////////////////////////解析方法/////////////////////////////////////////////////
    */

    protected static String parseBalanceSH(Response data) {
        String cash;
        if (data.isOkey() && data.size() >= 4) {
            // Balances beyond ±100000 (±1000.00 once divided by 100) are shifted by MIN_VALUE,
            // which in int arithmetic flips the sign bit. For example, -2147483548 becomes 100,
            // shown as 1.00.
            int n = ByteUtils.bytesToIntRange(data.getBytes(), 0, 4);    //Current balance
            if (n > 100000 || n < -100000) n = n - Integer.MIN_VALUE; //上海卡余额算法

            cash = ByteUtils.formatFloat(n / 100f);
        } else {
            cash = "0";
        }
        return cash;
    }
    /**
     * 0005
     */
    protected static String parseInfo_0005(Response data) {
        String issuedate;
        if (data.isOkey() && data.size() >= 32) {
            byte[] d = data.getBytes();
            // %02X on a byte prints two hex digits even for a negative byte, so bytes 0x12 0x34
            // 0x56 0x78 give "1234.56.78". The check requires 32 bytes, but only bytes 20 to 23
            // are read.
            issuedate = String.format("%02X%02X.%02X.%02X", d[20], d[21], d[22], d[23]);
        } else {
            issuedate = "0";
        }

        return issuedate;
    }

    /**
     * 0015 21
     *
     * @param snlen 序列号字节长度
     */
    protected static String parseInfoSH(Response data, int snlen) {
        String info;
        if (data.isOkey() && data.size() >= 30) {

            byte[] d = data.getBytes();
            // With snlen 4 the serial is bytes 16 to 19, the snlen bytes that end just before
            // offset 20.
            int serial = ByteUtils.bytesToIntRange(d, 20 - snlen, snlen);

            // Masking with 0xFFFFFFFF gives the unsigned value, so a serial of -1 becomes
            // 4294967295, ten digits, instead of a minus sign reaching InnerIdToOuterId.
            String InnerId = String.format("%d", 0x00000000FFFFFFFFL & serial);
            String serl = CardIdTransfer.InnerIdToOuterId(InnerId);

            String version;
            // A zero version byte leaves version null, which the concatenation below prints as the
            // text null.
            if (d[9] != 0)
                version = String.valueOf(d[9]);//Version Number
            else
                version = null;

            String date = String.format("%02X%02X.%02X.%02X", d[24], d[25], d[26], d[27]);//Date Time
            String kind = String.valueOf(ByteUtils.bytesToIntRange(d, 28, 1));//0x1C 用户类别--kind
            // Case labels mix hex and decimal: 0x1F is 31 and 0x47 is 71, so 0x47 is matched here
            // before the default branch's 70-79 range.
            switch (Integer.parseInt(kind)) {
                case 0x1F:
                    kind = "手机卡";
                    break;
                case 0x07:
                    kind = "异形卡";
                    break;
                case 0x02:
                    kind = "普通卡";
                    break;
                case 0x0B:
                    kind = "纪念卡";
                    break;
                case 0x12:
                    kind = "网上充";
                    break;
                case 0x0A:
                    kind = "联名卡";
                    break;
                case 0x47:
                    kind = "旅游卡";
                    break;
                case 0x06:
                    kind = "敬老卡";
                    break;
                case 0x04:
                case 0x09:
                    kind = "普通卡";
                    break;//普卡
                case 0x0E:
                case 0x0F:
                case 0x10:
                    kind = "纪念卡";
                    break;
                case 0x22:
                case 0x23:
                    kind = "手机卡";
                    break;
                case 0x20:
                case 0x21:
                case 0x08:
                    kind = "异形卡";
                    break;
                case 0x24:
                    kind = "世博卡";
                    break;
                case 0x11:
                    kind = "纪念卡";
                    break;
                default:
                    // These ranges are decimal: 80-89 is 0x50-0x59, and 70-79 is 0x46-0x4F, less
                    // the codes already matched above.
                    if ((80 <= Integer.parseInt(kind) && Integer.parseInt(kind) <= 89)
                            || (70 <= Integer.parseInt(kind) && Integer.parseInt(kind) <= 79)) {
                        if (80 <= Integer.parseInt(kind) && Integer.parseInt(kind) <= 89) {
                            kind = "非上海卡";
                        } else if (70 <= Integer.parseInt(kind) && Integer.parseInt(kind) <= 79) {
                            kind = "旅游卡";
                        }
                    } else
                        kind = "其他卡";
                    break;
            }
            // Byte 29 is formatted as read, without the division by 100 applied to balances and
            // amounts.
            int deposit_ = ByteUtils.bytesToIntRange(data.getBytes(), 29, 1);
            if (deposit_ > 100000 || deposit_ < -100000) {
                deposit_ = deposit_ - Integer.MIN_VALUE;
            }
            String deposit = ByteUtils.formatFloat(deposit_);//Deposit

            // City code is bytes 10-11 and application type is byte 8, both rendered as hex text.
            String citycode = ByteUtils.toHexRange(d, 10, 2);
            String applicationtype = ByteUtils.toHexRange(d, 8, 1);
            // Always "0" in the output; no card data fills this field.
            String count = "0";

            /*数据拼接：
            serial|version|date|count|kind|deposit|citycode|applicationtype
            序列号|产品版本|发卡日|天数|类型|押金|城市代码|应用类型
            */
            info = serl + "|" + version + "|" + date + "|" + count
                    + "|" + kind + "|" + deposit + "|" + citycode + "|" + applicationtype;

        } else {
            info = "0";
        }
        return info;
    }

    /**
     * 0018 24
     **/
    protected static String parseLogSH_0x18(ArrayList<byte[]>... LOGS) {
        StringBuilder r = new StringBuilder();
        for (ArrayList<byte[]> LOG : LOGS) {
            if (LOG != null) {
                // The separator goes in only after earlier output, so null or leading empty lists
                // add none.
                if (r.length() > 0) r.append("<br /><br />");

                for (byte[] v : LOG) {
                    int trans, cash;
                    trans = v[9];  /*交易类型*/
                    // The amount is bytes 5 to 8. Byte 9 is the transaction type that picks the
                    // sign below.
                    cash = ByteUtils.bytesToIntRange(v, 5, 4);
                    r.append("<div class='nfcInfoTr'>");
                    String time = String.format("%02X%02X%02X%02X %02X:%02X", v[16], v[17], v[18], v[19], v[20], v[21], v[22]);//time

                    String str;
                    try {
                        // the hex byte is read as decimal digits
                        switch (Integer.parseInt(ByteUtils.toHexRange(v, 12, 1))) {
                            case 51:
                                str = "高速";
                                break;
                            case 63:
                                str = "加油";
                                break;
                            case 0x01:
                                str = "公交";
                                break;
                            case 52:
                                str = "停车";
                                break;
                            case 41:
                                str = "出租";
                                break;
                            case 11:
                                str = "轨交";
                                break;
                            case 20:
                                str = "磁浮";
                                break;
                            case 0x05:
                                str = "优惠";
                                break;
                            case 0x16:
                            case 0x63:
                                str = "充资";
                                break;
                            case 68:
                                str = "消费";
                                break;
                            case 0x07:
                                str = "优惠";
                                break;
                            case 0x06:
                                str = "优惠";
                                break;
                            case 31:
                                str = "轮渡";
                                break;
                            case 0x09:
                                str = "优惠";
                                break;
                            case 95:
                                str = "网上充";
                                break;
                            case 14:
                                str = "更新";
                                break;
                            default:
                                str = "未知";
                                break;
                        }
                    } catch (Exception e) {
                        // A byte whose hex form contains a letter, such as 0x1A, fails to parse
                        // and ends up here.
                        str = (-1) + " 未知";
                    }

                    r.append("<div class='td1'>").append(time).append("</div>");
                    r.append("<div class='td2'>").append(str).append("</div>");

                    r.append("<div class='td3'>");

                    // Positive amounts get '-' for transaction types 0x06 and 0x09 and '+' for all
                    // other types. A zero or negative amount gets a space instead of a sign.
                    if (cash > 0) {
                        r.append(trans == TRANS_CSU || trans == TRANS_CSU_CPX ? '-' : '+');
                    } else {
                        r.append(" ");
                    }

                    r.append(ByteUtils.formatFloat(cash / 100f));//cash
                    r.append("</div>");

                    int x = ByteUtils.bytesToIntRange(v, 2, 3); //overage
                    // Sign-extends the 3-byte balance: 0xFFFF9C becomes 0xFFFFFF9C, which is -100
                    // and shows as -1.00.
                    if (x > 0x800000) x |= 0xff000000;// 负数
                    r.append("<div class='td4'>").append(ByteUtils.formatFloat(x / 100f)).append("</div>");

                    r.append("</div>");//nfcInfoTr
                }
            }
        }
        return r.toString();
    }

    /**
     * 0007 7
     */
    protected static String parseLogSH_0x07(ArrayList<byte[]>... LOGS) {
        StringBuilder r = new StringBuilder();
        for (ArrayList<byte[]> LOG : LOGS) {
            if (LOG != null) {
                if (r.length() > 0) r.append("<br /><br />");

                for (byte[] v : LOG) {
                    StringBuffer time = new StringBuffer();
                    // The five bytes 10-14 become a bit string, cut into fields: year bits 0-11,
                    // month 12-15, day 16-20, hour 21-25 and minute 26-31. Bits 32-39 are not
                    // used.
                    String bits = Util.bytes2bits(v[10], v[11], v[12], v[13], v[14]);
                    int y = Util.bits2int(bits.substring(0, 12));
                    int m = Util.bits2int(bits.substring(12, 16));
                    int d = Util.bits2int(bits.substring(16, 21));
                    int h = Util.bits2int(bits.substring(21, 26));
                    int mm = Util.bits2int(bits.substring(26, 32));
                    time.append(y);
                    // Month, day, hour and minute are padded to two digits, so month 3, day 7 at
                    // 9:05 prints as 0307 09:05 after the year.
                    time.append(m < 10 ? "0" + m : m);
                    time.append(d < 10 ? "0" + d : d).append(" ");
                    time.append(h < 10 ? "0" + h : h).append(":");
                    time.append(mm < 10 ? "0" + mm : mm);

                    String str;
                    try {
                        // the hex byte is read as decimal digits
                        switch (Integer.parseInt(ByteUtils.toHexRange(v, 0, 1))) {
                            case 51:
                                str = "高速";
                                break;
                            case 63:
                                str = "加油";
                                break;
                            case 0x01:
                                str = "公交";
                                break;
                            case 52:
                                str = "停车";
                                break;
                            case 41:
                                str = "出租";
                                break;
                            case 11:
                                str = "轨交";
                                break;
                            case 20:
                                str = "磁浮";
                                break;
                            case 0x05:
                                str = "优惠";
                                break;
                            case 0x16:
                            case 0x63:
                                str = "充资";
                                break;
                            case 68:
                                str = "消费";
                                break;
                            case 0x07:
                                str = "优惠";
                                break;
                            case 0x06:
                                str = "优惠";
                                break;
                            case 31:
                                str = "轮渡";
                                break;
                            case 0x09:
                                str = "优惠";
                                break;
                            case 95:
                                str = "网上充";
                                break;
                            case 14:
                                str = "更新";
                                break;
                            default:
                                str = "未知";
                                break;
                        }
                    } catch (Exception e) {
                        str = (-1) + " 未知";
                    }

                    // The amount is bytes 9, 5 and 4 in that order, read as one 3-byte value. No
                    // sign is added, unlike the 0x18 log.
                    String amt = ByteUtils.formatFloat(ByteUtils.bytesToInt(new byte[]{v[9], v[5], v[4]}) / 100f);
                    // The balance is bytes 8, 7 and 6, in reverse order, and is sign-extended the
                    // same way as in the 0x18 log.
                    int x = ByteUtils.bytesToInt(new byte[]{v[8], v[7], v[6]});
                    if (x > 0x800000) x |= 0xff000000;// 负数
                    String cash = ByteUtils.formatFloat(x / 100f);

                    r.append("<div class='nfcInfoTr'>");
                    r.append("<div class='td1'>").append(time).append("</div>");
                    r.append("<div class='td2'>").append(str).append("</div>");
                    r.append("<div class='td3'>").append(amt).append("</div>");
                    r.append("<div class='td4'>").append(cash).append("</div>");

                    r.append("</div>");//nfcInfoTr
                }
            }
        }
        return r.toString();
    }
}
