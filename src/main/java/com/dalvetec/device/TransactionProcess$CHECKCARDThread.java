package com.dalvetec.device;

import android.util.Log;

import java.util.HashMap;

class TransactionProcess$CHECKCARDThread extends Thread
{
    final TransactionProcess transactProcess;

    private byte[] appendData;

    private int checkCardTimeout;

    private int checkCardType;

    public TransactionProcess$CHECKCARDThread(TransactionProcess process, int checkCardType, byte[] appendData, int checkCardTimeout)
    {
        transactProcess = process;
        Log.e("DalveTec Server", "create checkCardThread");
        this.checkCardType = checkCardType;
        this.appendData = ((byte[])appendData.clone());
        this.checkCardTimeout = checkCardTimeout;
    }

    @Override
    public void run()
    {
        HashMap<String, Object> cardData = new HashMap<String, Object>();
        byte[] outData = new byte[1024];
        Log.d("DalveTec Server", "checkAllCard Thread run timeout= " + checkCardTimeout);
        TransactionProcess.checkCardAbortFlag = false;
        TransactionProcess.transactListener.onWaitingForCardSwipe();
        TransactionProcess.isNFC = 0;
        int result=0;
        String pan=null;
        String cardseq=null;
        result = transactProcess.checkAllCard(checkCardType , appendData, appendData.length, outData, checkCardTimeout);
        Log.e("DalveTec Server", "checkAllCard result: " + result);
        if (TransactionProcess.checkCardAbortFlag)
        {
            Log.e("DalveTec Server", "command was abort.");
            TransactionProcess.transactListener.onCheckCardCompleted(checkCardType, -5, null, null, null);
            TransactionProcess.checkCardThread = null;
        }
        else
        {
            int status;
            if (result > 1) {
                Log.e("DalveTec Server", "checkAllCard cardData[0]: " + String.format("%02X", new Object[] { Byte.valueOf(outData[0]) }));
                status = 0;
                int offset=0;
                int end = Math.min(result, outData.length);
                // walk the TLV records returned by the reader
                do
                {
                    byte[] tags = new byte[4];
                    tags[0] = outData[offset];
                    offset++;
                    int tagLength = 1;
                    if ((tags[0] & 0x1F) == 31)
                    {
                        if (offset >= end) {
                            break;
                        }
                        tags[1] = outData[offset];
                        offset++;
                        tagLength = 2;
                    }
                    String tagString;
                    if (tagLength == 1) {
                        tagString = "00" + transactProcess.bytes2HexString(tags, tagLength);
                    } else {
                        tagString = transactProcess.bytes2HexString(tags, tagLength);
                    }
                    Log.e("DalveTec Server", "read tagStr: " + tagString);
                    if (offset >= end) {
                        break;
                    }
                    tags[tagLength] = outData[offset];
                    offset++;
                    tagLength++;
                    int valueLength = tags[(tagLength - 1)] & 255;
                    if (valueLength >= 128)
                    {
                        // long form: low bits give the count of length bytes, least significant first
                        int iLenOfLen = valueLength - 128;
                        if (iLenOfLen > end - offset) {
                            break;
                        }
                        byte[] lv_l = new byte[iLenOfLen];
                        Log.e("DalveTec Server", "tag length > 0x80: " + String.format("%02X", new Object[] { Integer.valueOf(valueLength) }));
                        valueLength = 0;
                        for (int i = 0; i < iLenOfLen; i++)
                        {
                            lv_l[i] = outData[offset];
                            valueLength += (lv_l[i] & 255) << i * 8;
                            offset++;
                        }
                    }
                    if (valueLength < 0 || valueLength > end - offset) {
                        break;
                    }
                    String tagLenStr = String.format("%04X", new Object[] { Integer.valueOf(valueLength) });
                    Log.e("DalveTec Server", "tag length: " + valueLength);
                    String nameValue = "[" + tagString + "-" + tagLenStr + "]";
                    byte[] tagValue = new byte[valueLength];
                    for (int i = 0; i < valueLength; i++)
                    {
                        tagValue[i] = outData[offset];
                        offset++;
                    }
                    Log.e("DalveTec Server", "Analyze cardData: " + nameValue + transactProcess.bytes2HexString(tagValue, valueLength));
                    if (tagString.compareTo("9F01") == 0 && valueLength > 0)
                    {
                        if ((tagValue[0] & 0xFF) == 160) {
                            checkCardType = 1;
                        } else if ((tagValue[0] & 0xFF) == 161) {
                            checkCardType = 2;
                        } else if ((tagValue[0] & 0xFF) == 162) {
                            checkCardType = 4;
                            TransactionProcess.isNFC=1;
                        }
                    }
                    else if (tagString.compareTo("9F0A") == 0 && valueLength > 0) {
                        status=tagValue[0] &0xff;
                    } else if (tagString.compareTo("9F02") == 0) {
                        cardData.put("TRACK1", transactProcess.bytes2CharString(tagValue, valueLength));
                    } else if (tagString.compareTo("9F03") == 0) {
                        cardseq= transactProcess.bytes2CharString(tagValue, valueLength);
                    } else if (tagString.compareTo("9F04") == 0) {
                        cardData.put("TRACK3", transactProcess.bytes2CharString(tagValue, valueLength));
                    } else if (tagString.compareTo("9F05") == 0) {
                        cardData.put("EXPIRE", transactProcess.bytes2CharString(tagValue, valueLength));
                    } else if (tagString.compareTo("9F06") == 0 && valueLength > 0) {
                        if ((tagValue[0] == 50) || (tagValue[0] == 54)) {
                            cardData.put("isICCARD", Boolean.valueOf(true));
                        } else {
                            cardData.put("isICCARD", Boolean.valueOf(false));
                        }
                    }
                    else if (tagString.compareTo("9F07") == 0) {
                        cardData.put("COUNTRYCODE", transactProcess.bytes2CharString(tagValue, valueLength));
                    } else if (tagString.compareTo("9F08") == 0) {
                        pan=transactProcess.bytes2CharString(tagValue, valueLength);
                        cardData.put("PAN", pan);
                    } else if (tagString.compareTo("9F09") == 0) {
                        cardData.put("CARDHOLDER", transactProcess.bytes2CharString(tagValue, valueLength));
                    } else if (tagString.compareTo("9F0B") == 0) {
                        cardData.put("ATR", transactProcess.bytes2HexString(tagValue, valueLength));
                    } else if (tagString.compareTo("9F0C") == 0) {
                        cardData.put("UUID", transactProcess.bytes2HexString(tagValue, valueLength));
                    }
                } while (offset < end);
            }
            else
            {status = result;}
            Log.e("DalveTec Server", "checkCardType: " + checkCardType);
            Log.e("DalveTec Server", "status: " + status);
            Log.e("DalveTec Server", "PAN: " + pan);
            TransactionProcess.transactListener.onCheckCardCompleted(checkCardType, status, pan, cardseq, cardData);
            TransactionProcess.checkCardThread = null;
        }
    }
}
