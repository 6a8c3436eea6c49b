package com.dalvetec.device;

import android.util.Log;

class TransactionProcess$EMVPROCESSThread extends Thread
{
    final TransactionProcess transactProcess;

    TransactionProcess$EMVPROCESSThread(TransactionProcess process)
    {
        this.transactProcess = process;
    }

    @Override
    public void run()
    {
        byte[] sendData = new byte[8];
        byte[] outData = new byte[1024];
        byte[] inData = new byte[1024];
        byte[] ResponseData = new byte[1024];
        byte[] temp;
        byte[] PANData = new byte[5];
        byte[] pubkeyIdxData = new byte[2];
        byte[] PANSequenceData = new byte[3];

        byte[] ScriptResult = new byte[5];
        String script[]=null;
        sendData[0] = 2;
        sendData[1] = TransactionProcess.isNFC;
        int tempValue, loop;
        int result = this.transactProcess.L2MainProcess(sendData, 2, outData);
        Log.e("DalveTec Server", "getCommandL2MainProcess return : " + result);
        if (TransactionProcess.checkCardAbortFlag)
        {
            Log.e("DalveTec Server", "command was abort.");
            TransactionProcess.emvThread=null;;
            return;
        }
        if (result > 0)
        {
            while (result >= 0)
            {
                Log.e("DalveTec Server", " tagOut: " + this.transactProcess.bytes2HexString(outData, result));
                int resLength = 0;
                switch (outData[0] & 0xFF)
                {
                    case 161:
                        inData[0] = 85;
                        inData[1] = 1;
                        resLength = 2;
                        Log.e("DalveTec Server", "-- APP SELECT --");

                        break;
                    case 162:
                        inData[0] = 85;
                        byte[] inPIN = new byte[1024];
                        int pinLength = TransactionProcess.transactListener.onInputPIN(inPIN);
                        if (pinLength > 0)
                        {
                            inData[1] = 0;
                            resLength = 2;
                            for (int i = 0; i < pinLength; i++)
                            {
                                inData[resLength] = inPIN[i];
                                resLength++;
                            }
                        }
                        else
                        {
                            resLength = 2;
                            inData[1] = 1;
                        }
                        Log.e("DalveTec Server", "-- INPUT PIN --");
                        break;

                    case 163:
                        inData[0] = 85;
                        inData[1] = 1;
                        resLength = 2;

                        Log.e("DalveTec Server", "-- CONFIRM AMOUNT --");
                        break;
                    case 164:
                        inData[0] = 85;
                        inData[1] = 1;
                        resLength = 2;

                        Log.e("DalveTec Server", "-- VERIFY ID CARD --");
                        break;

                    case 165:
                        inData[0] = 85;
                        inData[1] = 1;
                        resLength = 2;
                        Log.e("DalveTec Server", "-- KERNEL MESSAGE --");
                        break;
                    case 166:
                        byte[] respTag = new byte[1024];
                        loop = outData[3] & 0xFF;
                        byte[] termlTag= new byte[loop];
                        for (int i = 0; i < loop; i++)
                            termlTag[i]= outData[i + 4];
                        String aidString=this.transactProcess.bytes2HexString(termlTag, loop);
                        Log.e("DalveTec Server", "-- GET TAG --  AID: " + aidString);
                        tempValue = TransactionProcess.transactListener.onGetTerminalTag(aidString, respTag);
                        Log.e("DalveTec Server", "-- GET TAG --  getAIDTag: " + tempValue);
                        inData[0] = 85;
                        inData[1] = 0;
                        resLength = 2;
                        for (int i = 0; i < tempValue; i++)
                        {
                            inData[resLength] = respTag[i];
                            resLength++;
                        }
                        Log.e("DalveTec Server", "-- GET TAG --");
                        break;

                    case 172:
                        byte[] respAIDTag = new byte[2048];
                        tempValue = TransactionProcess.transactListener.onGetAllAID(respAIDTag);
                        inData[0] = 85;
                        if (tempValue > 0)
                        {
                            inData[1] = 0;
                            resLength = 2;
                            for (int i = 0; i < tempValue; i++)
                            {
                                inData[resLength] = respAIDTag[i];
                                resLength++;
                            }
                        }
                        else
                        {
                            resLength = 2;
                            inData[1] = 1;
                        }
                        Log.e("DalveTec Server", "-- GET ALL AID --");
                        break;
                    case 173:
                        byte[] rid = new byte[5];
                        byte[] respMod = new byte[1024];
                        byte[] respExp = new byte[1024];

                        for (int i = 0; i < 5; i++)
                            rid[i] = ((byte)(outData[(i + 1)] & 0xFF));

                        int respLen = TransactionProcess.transactListener.onGetRID(rid, rid.length, outData[6], respMod, respExp);
                        inData[0] = 85;

                        if (respLen > 0)
                        {
                            resLength = 2;
                            inData[1] = 0;
                            // two-byte big-endian modulus length followed by the modulus
                            int iModlen=((respMod[0] & 0xFF) << 8) + (respMod[1] & 0xFF);
                            for (int i = 0; i < iModlen+2; i++)
                            {
                                inData[resLength] = respMod[i];
                                resLength++;
                            }
                            iModlen=respExp[0];
                            for (int i = 0; i < iModlen+1; i++)
                            {
                                inData[resLength] = respExp[i];
                                resLength++;
                            }
                            Log.e("DalveTec Server"," moduleExp: len: "+ iModlen+" exp: "+this.transactProcess.bytes2HexString(respExp, iModlen+1));

                        }
                        else
                        {
                            resLength = 2;
                            inData[1] = 1;
                        }

                        break;
                    case 174:
                        byte[] tag = new byte[128];
                        for (int i = 0; i < result - 1 && i < tag.length; i++)
                        {
                            tag[i] = ((byte)(outData[(i + 1)] & 0xFF));
                        }
                        inData[0] = 85;
                        inData[1] = 1;
                        resLength = 2;
                        break;

                    case 181:
                        Log.e("DalveTec Server", "check CRL:  input length " + result);
                        byte[] rrid = new byte[5];
                        byte[] cais = new byte[5];
                        byte[] serial = new byte[10];
                        for (int i = 0; i < 5; i++)
                        {
                            rrid[i] = ((byte)(outData[(i + 1)] & 0xFF));
                        }
                        cais[0] = outData[5];

                        int serialLen = Math.min(Math.max(result - 1 - 6, 0), serial.length);
                        Log.e("DalveTec Server", "GET CRL:  serial length " + serialLen);
                        for (int i = 0; i < serialLen; i++)
                        {
                            serial[i] = ((byte)(outData[(i + 6)] & 0xFF));
                        }
                        Log.e("DalveTec Server", "check CRL:  AID " + this.transactProcess.bytes2HexString(rrid, rrid.length));
                        Log.e("DalveTec Server", "check CRL:  index " + cais);
                        Log.e("DalveTec Server", "check CRL:  serial " + this.transactProcess.bytes2HexString(serial, serialLen));
                        Log.e("DalveTec Server", "-- GET CRL --");
                        inData[0] = 85;
                        int tempCheckCRL = TransactionProcess.transactListener.onCheckCRL(this.transactProcess.bytes2HexString(rrid, rrid.length), this.transactProcess.bytes2HexString(cais, 1), this.transactProcess.bytes2HexString(serial, serialLen));
                        if (tempCheckCRL == 0)
                            inData[1] = 0;
                        else
                            inData[1] = 1;
                        resLength = 2;
                        break;
                    case 176:
                        tempValue = (outData[1] & 0xFF) << 8;
                        tempValue += (outData[2] & 0xFF);
                        temp = new byte[1024];
                        tempValue = Math.min(tempValue, Math.min(temp.length, outData.length - 3));
                        for (int i = 0; i < tempValue; i++)
                        {
                            temp[i] = ((byte)(outData[(i + 3)] & 0xFF));
                        }
                        Log.e("DalveTec Server", "get testCasehostInlen: " + tempValue);
                        int tempTCHostSR = TransactionProcess.transactListener.HostSendRecv(temp, tempValue, ResponseData, this.transactProcess.testCase);
                        inData[0] = 85;
                        if (tempTCHostSR > 0)
                        {
                            this.transactProcess.responseLength = tempTCHostSR;
                            Log.e("DalveTec Server", "get testCase Response len: " + this.transactProcess.responseLength + " response: " + this.transactProcess.bytes2HexString(ResponseData, this.transactProcess.responseLength));
                            inData[1] = 0;
                            inData[2] = ((byte)(this.transactProcess.responseLength >> 8 & 0xFF));

                            inData[3] = ((byte)(this.transactProcess.responseLength & 0xFF));

                            resLength = 4;
                            for (int i = 0; i < this.transactProcess.responseLength; i++)
                            {
                                inData[resLength] = ResponseData[i];
                                resLength++;
                            }
                        }
                        else
                        {
                            this.transactProcess.responseLength = 0;
                            resLength = 2;
                            inData[1] = 1;
                        }

                        break;

                    case 177:
                        inData[0] = 85;
                        inData[1] = 0;
                        byte[] PIN = new byte[128];
                        pinLength = TransactionProcess.transactListener.onInputPIN(PIN);
                        Log.e("DalveTec Server", "-- Online Crypt Pin -- length: " + pinLength);
                        inData[2] = ((byte)pinLength);
                        resLength = 3;
                        if (pinLength != 0)
                        for (int i = 0; i < pinLength; i++)
                        {
                            inData[resLength] = PIN[i];
                            resLength++;
                        }
                        Log.e("DalveTec Server", "-- Online Crypt Pin --");
                        break;

                    case 255:
                        byte hostResponseData[] = new byte[1024];
                        for (int i = 0; i < result - 1; i++)
                        {
                            hostResponseData[i] = outData[(i + 1)];
                        }
                        int hostResponseCode = hostResponseData[0] & 0xFF;
                        int iTxnType=0;
                        String  tempPAN=null;
                        String  pubkeyidx=null;
                        String  tempPANSequeuce=null;
                        if (hostResponseCode == 0)
                        {
                            loop = 2;
                            iTxnType= (hostResponseData[1] & 0xFF);
                            for (int i = 0; i < 5; i++)
                            {
                                PANData[i] = hostResponseData[loop];
                                loop++;
                            }
                            tempPAN = this.transactProcess.bytes2HexString(PANData, PANData.length);
                            for (int i = 0; i < 2; i++)
                            {
                                pubkeyIdxData[i] = hostResponseData[loop];
                                loop++;
                            }
                            pubkeyidx = this.transactProcess.bytes2HexString(pubkeyIdxData, pubkeyIdxData.length);
                            for (int i = 0; i < 3; i++)
                            {
                                PANSequenceData[i] = hostResponseData[loop];
                                loop++;
                            }
                            tempPANSequeuce = this.transactProcess.bytes2HexString(PANSequenceData, PANSequenceData.length);
                            serialLen = result - 1 - loop;
                            Log.e("DalveTec Server", " script byte number: " + serialLen);
                            tempValue = serialLen / 5;
                            Log.e("DalveTec Server", " script count: " + tempValue);
                            if (tempValue != 0)
                            {
                                script=new String[tempValue];
                                for (int i = 0; i < tempValue; i++)
                                {
                                    for (int j = 0; j < 5; j++)
                                    {
                                        ScriptResult[j] = hostResponseData[loop];
                                        loop++;
                                    }
                                    script[i] = this.transactProcess.bytes2HexString(ScriptResult, 5);
                                }
                            }
                        }

                        TransactionProcess.transactListener.onTransactResult(hostResponseCode, iTxnType, tempPAN, pubkeyidx, tempPANSequeuce, script);
                        TransactionProcess.emvThread=null;
                        return;

                    default:
                        Log.e("DalveTec Server", " tag: " + (outData[0] & 0xFF) + " not found");
                        tempValue = outData[0] & 0xFF;
                        TransactionProcess.transactListener.onTransactResult(tempValue, 0, null, null, null, null);
                        TransactionProcess.emvThread=null;
                        return;
                }
                // PIN responses are not dumped to the log
                boolean pinResponse = (outData[0] & 0xFF) == 162 || (outData[0] & 0xFF) == 177;
                Log.e("DalveTec Server", "send tagInLength: " + resLength + "  tagIn:" + (pinResponse ? "<hidden>" : this.transactProcess.bytes2HexString(inData, resLength)));
                result = this.transactProcess.L2ExchangeProcess(inData, resLength, outData);
            }
            if (result == -1)
                TransactionProcess.transactListener.onTransactResult(-2, 0, null, null, null, null);
            else if (result == -2)
                TransactionProcess.transactListener.onTransactResult(-2, 0, null, null, null, null);
            TransactionProcess.transactListener.onTransactResult(result, 0, null, null, null, null);
            TransactionProcess.emvThread = null;
            return;

        }
        if (result == -1)
            TransactionProcess.transactListener.onTransactResult(-2, 0, null, null, null, null);
        else if (result == -2)
            TransactionProcess.transactListener.onTransactResult(-2, 0, null, null, null, null);
        TransactionProcess.transactListener.onTransactResult(result, 0, null, null, null, null);
        TransactionProcess.emvThread=null;
    }
}
