/*
 * Drives a card-reading peripheral over a Bluetooth RFCOMM socket, together with a native library
 * that is loaded once when the class initialises. connectBluetoothDevice starts a ConnectThread,
 * which opens the shared socket and streams and reports the outcome as messages to mHandler.
 * checkCard, transactProcess and updateFirmware each start one worker thread and keep it in a
 * static field until the thread clears the field on exit; a non-null field is how a second start
 * is turned away. prepareTransaction builds a tagged configuration buffer and runs prepareProcess
 * on the caller's own thread. There, each request tag returned by L2MainProcess or
 * L2ExchangeProcess is answered by asking the TransactionListener and sending back a reply that
 * starts with 0x55, until a TRANS_END tag or a negative length ends the loop. The socket, streams,
 * listener, thread references and flags are static, so every instance shares them.
 */
package com.dalvetec.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.dalvetec.template.impl.TransactionListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

/**
 * One instance owns the Context, the Bluetooth adapter, mState, mHandler and its device options.
 * Everything the worker threads touch is static: the socket, the streams, the listener, the thread
 * references and the abort and prepare flags. Creating a second instance therefore replaces the
 * listener that threads started by the first instance will call.
 */
public class TransactionProcess {

    /**
     * Log tag for the messages from the outer class. The nested thread classes mostly pass the
     * same text as a literal.
     */
    private static final String TAG = "DalveTec Server";
    private static final boolean D = true;


    // 返回结果
    public static final int PROCESS_SECCUSE = 0;
    /**
     * Negative result codes are handed to the listener or returned to callers. RECEIVE_TIMEOUT is
     * also what read() returns when nothing arrives in time, and what reportTransactResult passes
     * on in place of NOT_CONNECTED.
     */
    public static final int RECEIVE_TIMEOUT = -2;
    public static final int RECEIVE_INTERRUPTED = -3;
    public static final int PROCESS_INTERRUPTED = -4;
    /**
     * Given to onCheckCardCompleted as the status when checkCardAbortFlag is set after
     * checkAllCard returns.
     */
    public static final int PROCESS_ABORT = -5;
    public static final int L2PROCESS_TAG_ERROR = -6;
    /**
     * Both FIRMWARE_FILE_* codes reach the listener through onUpdateProcess from updateFirmware,
     * before any update thread starts.
     */
    public static final int FIRMWARE_FILE_NOT_EXIST = -7;
    public static final int FIRMWARE_FILE_READ_ERROR = -8;
    /**
     * Raised when either amount string in prepareTransaction fails Integer.parseInt. It is both
     * returned to the caller and reported through onTransactResult.
     */
    public static final int AMOUNT_ERROR = -9;
    /**
     * The request tag that ends the device's requests (prepareProcess and the driver threads).
     */
    private static final int TRANS_END = 0xFF;

    // 输入参数
    private static final int REQUEST_INPUT_PIN = 1;
    private static final int REQUEST_SELECT_APP = 2;
    private static final int REQUEST_CONFORM_AMOUNT = 3;
    /**
     * Fixed text returned by getSDKVer, not read from the device.
     */
    private static final String SDK_VERSION = "SDK Ver0.81";

    // SO 库名
    static {
        // Runs once when the class is first used, before any instance exists. A missing library
        // surfaces as an UnsatisfiedLinkError at that point, not at the first native call.
        System.loadLibrary("secureModule");
    }

    /**
     * Every native method is synchronized on the instance. Calls from worker threads and from the
     * synchronized Java methods (checkCard, prepareTransaction, transactProcess) therefore run one
     * at a time. abortCheckCard is not synchronized, so it can run while another thread is blocked
     * inside one of these calls.
     */
    final synchronized native void updateDeviceFireware(String realPathFile);
    /**
     * The Java callers treat a positive return as the length of a packet in out whose first byte
     * is a request tag. Zero or a negative value counts as a failure and is reported as the
     * transaction result.
     */
    final synchronized native int L2MainProcess(byte[] in, int in_len, byte[] out);
    /**
     * Takes the reply built for the last request tag and returns the next packet's length in out.
     * The dialogue loops continue while this stays at zero or above.
     */
    final synchronized native int L2ExchangeProcess(byte[] in, int in_len, byte[] out);
    /**
     * Used by CHECKCARDThread. A result above 1 is the number of TLV bytes written to out; any
     * other value is passed on as the status.
     */
    final synchronized native int checkAllCard(int mode, byte[] in, int in_len, byte[] out, int timeOut);
    public synchronized native int PCDSendRecv(byte[] sendbuf, int sendlen,byte[] recvbuf);
    public synchronized native int ICCSendRecv(byte[] sendbuf,int sendlen,byte[] recvbuf);




    // 标签ID
    private static final String HARDWARE_TAG = "9F20";
    /**
     * Compared with the four-hex-digit tag strings built while walking the getTerminalID data.
     * HARDWARE_TAG selects getHardwareVer's answer and SOFTWARE_TAG selects getFirmwareVer's.
     */
    private static final String SOFTWARE_TAG = "9F21";
    private static final String CPUID_TAG = "9F22";

    // 刷卡类型
    public static final int CARDTYPE_MAG = 1;
    /**
     * CHECKCARDThread reports one of these as the card type when the swipe-type tag's first byte
     * is 160, 161 or 162. Otherwise the ctrlMode passed to checkCard is reported unchanged.
     */
    public static final int CARDTYPE_IC = 2;
    public static final int CARDTYPE_NFC = 4;

    // 设备类型
    public static final int GENERAL_MPOS_DEVICE = 0x10100001;
    /**
     * checkCard sends 0xA0 as the first byte for the two TEST types and CTRL_MODE_MAG for the
     * others. prepareTransaction compares its CardType argument with the two GENERAL types to
     * choose a config layout.
     */
    public static final int GENERAL_READER_DEVICE = 0x10100002;
    public static final int TEST_MPOS_DEVICE = 0x10100003;
    public static final int TEST_READER_DEVICE = 0x10100004;


    // 查卡模式
    public static final int CTRL_MODE_MAG = 1;
    /**
     * checkCard writes CTRL_MODE_MAG as the leading byte of the data for the GENERAL device types;
     * the ctrlMode argument itself goes to checkAllCard unchanged.
     */
    public static final int CTRL_MODE_IC = 2;
    public static final int CTRL_MODE_NFC = 4;
    public static final int CTRL_MODE_L2 = 0x80;
    public static final int CTRL_MODE_PBOC = 0x10;

    // 交易类型
    public static final int TRANSTYPE_CASH = 0;
    /**
     * getAmount writes the chosen type as the first byte of the amount field. TRANSTYPE_CASH (0)
     * is also the type every failure report carries.
     */
    public static final int TRANSTYPE_GOODS = 1;// 交易
    public static final int TRANSTYPE_SERVICES = 2;
    public static final int TRANSTYPE_CASHBACK = 3;
    public static final int TRANSTYPE_INQUIRY = 4;
    public static final int TRANSTYPE_TRANSFER = 5;
    public static final int TRANSTYPE_PAYMENT = 6;
    public static final int TRANSTYPE_ADMIN = 8;
    public static final int TRANSTYPE_DEPOSIT = 9;
    public static final int TRANSTYPE_PREAUTH = 10;
    public static final int TRANSTYPE_DEPOSITCASH = 11;
    public static final int TRANSTYPE_DEPOSITSPECACCOUNT = 12;

    /**
     * read() returns this when mState is not STATE_CONNECTED, and readThread stores it in read_len
     * on an I/O error.
     */
    public static final int NOT_CONNECTED = -1;// 蓝牙未连接

    // tag stage
    static final int BT_CONNECTED = 1;
    /**
     * Used as the what value of messages ConnectThread sends to mHandler. Callers learn the
     * connect outcome this way, since connectBluetoothDevice returns nothing.
     */
    static final int BT_CONNECT_FAIL = 2;
    /**
     * prepareTransaction presets prepareResult to this value (0xA0) and returns it for an abort, a
     * native failure, a malformed packet or an unknown tag. A negative exchange result gives 0xAF
     * instead.
     */
    private static final int PREPARE_TRANSACT_FAIL = 160;
    /**
     * Request tags, read from byte 0 of each packet the native dialogue returns. Every reply built
     * for them starts with 0x55, followed by a status byte: 0x00 accepts with data, 0x01 declines.
     */
    private static final int APP_SELECT = 0xA1;
    private static final int CONFIRM_AMOUNT = 0xA3;
    private static final int INPUT_PIN = 0xA2;
    private static final int VERIFY_ID = 0xA4;
    private static final int KERNEL_MESSAGE = 0xA5;
    private static final int GET_TAG = 0xA6;
    private static final int GET_ALLAID = 0xAC;
    private static final int GET_RID = 0xAD;
    private static final int CHECK_PAN = 0xAE;
    private static final int CHECK_CRL = 0xB5;
    private static final int GET_RESPONSE = 0xB0;
    private static final int ONLINE_PIN = 0xB1;
    /**
     * Returned by prepareTransaction while emvThread or emvPrepare is non-null, before anything is
     * parsed or sent.
     */
    public static final int TRANSACT_IN_PROCESS = -10;

    // tag define
    private static final int AMOUNT_TAG = 0xdfa0;
    /**
     * prepareTransaction writes the two bytes of each of these values as literal headers: 0xDF,
     * then 0xA0 to 0xA3, followed by a length byte and the field.
     */
    private static final int DATE_TAG = 0xdfa1;
    private static final int DEVICE_CONFIG_TAG = 0xdfa2;
    private static final int CASENAME_TAG = 0xdfa3;

    // carddata tag
    private static final String CARDDATA_ERRORCODE = "9F0A";
    /**
     * CHECKCARDThread compares its parsed tag strings with these. A one-byte tag gets a "00"
     * prefix, so every compared string is four hex digits.
     */
    private static final String CARDDATA_UUID = "9F0C";
    private static final String CARDDATA_SWIPTTYPE = "9F01";
    private static final String CARDDATA_TRACK1 = "9F02";
    private static final String CARDDATA_TRACK2 = "9F03";
    private static final String CARDDATA_TRACK3 = "9F04";
    private static final String CARDDATA_EXP = "9F05";
    private static final String CARDDATA_ISICCARD = "9F06";
    private static final String CARDDATA_COUNTRYCODE = "9F07";
    private static final String CARDDATA_PAN = "9F08";
    private static final String CARDDATA_CARDHOLDER = "9F09";
    private static final String CARDDATA_ATR = "9F0B";

    // bluetooth
    static BluetoothSocket mmSocket = null;
    static InputStream mmInStream;
    static OutputStream mmOutStream;
    /**
     * Service record UUID that uuidConnect hands to createRfcommSocketToServiceRecord, used only
     * when ConnectThread's first attempt on channel 1 fails.
     */
    private static final UUID UUID_SPP = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Upper bound for uuidConnect's bond wait, counted in 500 ms polls rather than seconds. With
     * 25, a device that never bonds is polled 26 times, about 13 seconds, before the socket is
     * closed. connectBluetoothDevice overwrites it on every call.
     */
    private static int mBondTime = 25;

    /**
     * Written by both checkCard and prepareTransaction. Only prepareTransaction reads it, to pick
     * the config builder.
     */
    private int mDeviceType;
    /**
     * Read only by getGeneralMpos and getGeneralReader. A value above zero is copied into the
     * config bytes; at zero or below the fallback byte is used.
     */
    private int mBypassMode;
    /**
     * Any value above zero becomes a single config byte of 1 in both config builders; otherwise
     * that byte is 0.
     */
    private int mForceOnline;

    private Context mcontext;
    /**
     * Non-null while a connect attempt may be running. connectBluetoothDevice and disconnectBT
     * interrupt the thread and then wait in 100 ms sleeps until the field becomes null.
     */
    ConnectThread mConnectThread = null;
    /**
     * Static, so callbacks from every worker thread go to the listener passed to the most recent
     * constructor.
     */
    static TransactionListener transactListener = null;
    /**
     * Result slot for read() and readThread. read() presets it to RECEIVE_TIMEOUT, so a loop that
     * ends without data returns that code.
     */
    static int read_len = 0;

    /**
     * Set true just before prepareProcess runs. Every exit path of prepareProcess and
     * PrepareThread sets it back to false.
     */
    static boolean prepareFlag = false;
    /**
     * The code prepareTransaction returns: PREPARE_TRANSACT_FAIL (0xA0), the device's byte after
     * TRANS_END, or 0xAF after a negative exchange result.
     */
    static int prepareResult = 0;
    /**
     * References to the worker threads. Each is non-null while its thread runs and acts as the
     * lock against starting a second one; each thread sets its own field back to null when it
     * finishes.
     */
    static CHECKCARDThread checkCardThread = null;
    static EMVPROCESSThread emvThread = null;
    static PrepareThread emvPrepare = null;
    static UPDATEThread updateFirmwareThread = null;

    /**
     * Looked up from the MAC address in connectBluetoothDevice and reset to null after both
     * connect attempts fail.
     */
    static BluetoothDevice mdevice;
    /**
     * When non-null, getCaseName sends it as the DF A3 field, and it is passed to every
     * HostSendRecv call.
     */
    String testCase = null;

    public static int fallbacktype = 0;
    public static boolean fallbackFlag = false;
    /**
     * Set by abortCheckCard. It is cleared only when a CHECKCARDThread starts, so after an abort
     * every preparation and EMV run stops at its first check until checkCard runs again. read()
     * also stops its wait when it sees the flag.
     */
    static boolean checkCardAbortFlag = false;

    /**
     * Length of the last positive HostSendRecv answer, or 0 after a declined one. Each dialogue
     * loop overwrites it.
     */
    int responseLength = 0;
    private static boolean BroadcastFlag = false;
    public BroadcastReceiver mreceiver = new BluetoothStateReceiver(this);

    /**
     * Reset to 0 when a card check starts and set to 1 only when the swipe-type byte is 162.
     * EMVPROCESSThread sends it as the second byte of its first L2MainProcess call, so
     * transactProcess depends on the previous card check.
     */
    static byte isNFC;
    /**
     * ConnectThread posts BT_CONNECTED and BT_CONNECT_FAIL to this handler; it is built with this
     * instance.
     */
    final Handler mHandler = new CallbackHandler(this);

	/* 蓝牙相关方法 --- begin --- */
    final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * mState is written from ConnectThread (STATE_CONNECTED), from write and readThread on I/O
     * errors (STATE_DISCONNECTED) and from disconnectBT (STATE_NONE). write and read only touch
     * the streams in STATE_CONNECTED.
     */
    private static final int STATE_NONE = 0; // we're doing nothing
    private static final int STATE_CONNECTING = 1; // now initiating an outgoing
    private static final int STATE_CONNECTED = 2; // now connected to a remote device
    static final int STATE_DISCONNECTED = 3; // connection to the remote device lost
    /**
     * isDevicePresent reports only this field. A socket that drops without a failed write or
     * readThread read still counts as connected.
     */
    int mState = STATE_NONE;
	/* 蓝牙相关方法 --- end --- */


    public TransactionProcess(Context context, TransactionListener outListener) {
        // Stores the context and replaces the static listener shared by all instances. When the
        // adapter is null the constructor only shows a Toast; the object is still created.
        mcontext = context;
        transactListener = outListener;
        //check if bluetooth available
        if (mAdapter == null) {
            Toast.makeText(mcontext, "Bluetooth is not available",
                    Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Maps an uppercase hex digit to 0..15. Any other character gives -1, which hexStringToBytes
     * avoids for lowercase input by uppercasing first.
     */
    private byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * @return a String representation of the input sent.
     * @param b input byte array sent to be converted into a hex string
     * @param noOfBytes integer specifying how many bytes to be used in the byte array
     */
    final String bytes2HexString(byte[] b, int noOfBytes) {
        // Each byte becomes exactly two uppercase digits. For example {0x0A, (byte)0xF3} gives
        // "0AF3", and noOfBytes 0 gives "". The & 0xFF stops negative bytes from turning into
        // eight-digit strings. noOfBytes must not exceed b.length.
        String result = "";
        for (int i = 0; i < noOfBytes; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            result += hex.toUpperCase();
        }
        return result;
    }

    /**
     * @return a string representation of ascii format
     * @param b input byte array to be converted into ascii
     * @param noOfBytes integer specifying how many bytes to be used in the byte array
     */
    final String bytes2CharString(byte[] b, int noOfBytes) {
        // Plain ASCII bytes map one to one. A byte of 0x80 or above is sign-extended by the cast,
        // so 0xE9 becomes the char U+FFE9 rather than U+00E9.
        String result = "";
        for (int i = 0; i < noOfBytes; i++) {
            String ch = Character.toString((char) b[i]);//must be char not byte
            result += ch;
        }
        return result;
    }

    /**
     * @return byte array of the string specified
     * @param hexString input string to be converted into hex
     */
    public byte[] hexStringToBytes(String hexString) {
        // Uppercases first so charToByte accepts both cases. An odd length drops the last
        // character, so "0a1F7" gives {0x0A, 0x1F}.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // The first digit becomes the high nibble: "A1" gives 10 << 4 | 1 = 0xA1.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /************************************************************************
     * 发送data 到外设.
     *
     * @param buffer The message to send.
     ***********************************************************************/
    public void write(byte[] buffer) {
        // Check that we're actually connected before trying anything
        if (mState == STATE_CONNECTED) {
            // Writes the whole buffer and flushes straight away. Nothing is queued: when not
            // connected the data is dropped after the log line. An IOException sets
            // STATE_DISCONNECTED, so later read and write calls refuse until a new connect
            // succeeds.
            try {
                mmOutStream.write(buffer, 0, buffer.length);
                mmOutStream.flush();
            } catch (IOException e) {
                Log.e(TAG, "write error: ", e);
                mState = STATE_DISCONNECTED;
            }
        } else {
            Log.e(TAG, "send data to device, but device disconnected");
        }
    }

    /************************************************************************
     * 读取返回的数据.
     *
     * @param data 待读取的byte数组
     * @param dataLen 数组的大小
     * @param timeOut 读取等待时间 ms
     * @return 读取到的数据长度，超时未收到数据返回-2，设备未连接返回-1，检卡被终止返回0
     ***********************************************************************/
    public int read(byte[] data, int dataLen, int timeOut) {
        // Polls every millisecond for up to timeOut iterations and returns the count from a single
        // stream read, which may be less than dataLen. It returns RECEIVE_TIMEOUT when nothing
        // arrived, 0 when checkCardAbortFlag is set (even if data was already read) and
        // NOT_CONNECTED outside STATE_CONNECTED. Sleep overhead means the real wait can be longer
        // than timeOut milliseconds.
        int count = 0;
        if (mState == STATE_CONNECTED) {
            read_len = RECEIVE_TIMEOUT;
            // Cleared here. The flag is only checked by readThread's polling loop.
            readStopFlag = false;
            Log.i(TAG, "read input timeout = " + timeOut + " ms");
            while (!checkCardAbortFlag) {
                count++;
                // wait ms
                try {
                    Thread.sleep(1);
                    // The count is tested before the stream is checked, so a timeOut of 0 or 1
                    // returns RECEIVE_TIMEOUT without ever looking for data.
                    if (count >= timeOut) {
                        break;
                    }
                } catch (InterruptedException e1) {
                    Log.e(TAG, "read Thread.sleep + " + e1);
                    break;
                }

                try {
                    // Reading only after available() reports bytes keeps the read from blocking.
                    // The read still takes at most dataLen bytes, and any extra bytes stay in the
                    // stream for the next call.
                    if (mmInStream.available() > 0) {
                        read_len = mmInStream.read(data, 0, dataLen);
                        break;
                    }
                } catch (IOException e) {
                    // An IOException here leaves read_len at RECEIVE_TIMEOUT and mState unchanged.
                    e.printStackTrace();
                    break;
                }
            }

            // The abort check comes after the loop, so an abort wins even when the loop ended
            // because data arrived.
            if (checkCardAbortFlag) {
                Log.i(TAG, "readThread abortFlag = true");
                return 0;
            }

            return read_len;
        } else {
            Log.e(TAG, "recv data from device, but device disconnected");
            return NOT_CONNECTED;
        }
    }
    static boolean readStopFlag = false;

    /***********************************************************************
     * 解析金额
     ***********************************************************************/
    private int getAmount(int TransType, int Amount, int OptAmount, byte[] amount) {
        // Writes exactly 9 bytes and returns 9: the type byte, then Amount and OptAmount as 4-byte
        // big-endian values. TransType 0 with Amount 1000 and OptAmount 0 gives 00 00 00 03 E8 00
        // 00 00 00. Negative values go out in two's complement. The caller's array must hold at
        // least 9 bytes.
        int index = 0;
        amount[index++] = (byte) TransType;
        amount[index++] = (byte) ((Amount >> 24) & 0xFF);
        amount[index++] = (byte) ((Amount >> 16) & 0xFF);
        amount[index++] = (byte) ((Amount >> 8) & 0xFF);
        amount[index++] = (byte) (Amount & 0xFF);

        amount[index++] = (byte) ((OptAmount >> 24) & 0xFF);
        amount[index++] = (byte) ((OptAmount >> 16) & 0xFF);
        amount[index++] = (byte) ((OptAmount >> 8) & 0xFF);
        amount[index++] = (byte) (OptAmount & 0xFF);

        return index;
    }

    /***********************************************************************
     * 解析TestCase
     ***********************************************************************/
    private int getCaseName(byte[] testcase) {
        // Writes a length byte, then the low 8 bits of each character. "T01" becomes 03 54 30 31
        // and the method returns 4. With no testCase it writes nothing and returns 0, which makes
        // prepareTransaction leave out the DF A3 field.
        int index = 0;
        if (testCase != null) {
            index++;
            testcase[index - 1] = (byte) testCase.length();
            for (int i = 0; i < testCase.length(); i++) {
                testcase[index++] = (byte) testCase.charAt(i);
            }
            return index;
        } else {
            return 0;
        }
    }

    /***********************************************************************
     * 解析日期
     ***********************************************************************/
    private int getDate(byte[] date) {
        // Writes 7 bytes and returns 7: year as two big-endian bytes, then month, day, hour,
        // minute and second, one byte each, all from the device's default time zone.
        int index = 0;
        Calendar mCalendar = Calendar.getInstance();
        int year = mCalendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to send 1..12.
        int month = mCalendar.get(Calendar.MONTH) + 1;
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.HOUR runs 0..11. The AM_PM check below turns it into a 0..23 hour: 2 PM gives 2
        // + 12 = 14, and 12 PM gives 0 + 12.
        int hour = mCalendar.get(Calendar.HOUR);
        int minute = mCalendar.get(Calendar.MINUTE);
        int second = mCalendar.get(Calendar.SECOND);
        // AM_PM is 1 for Calendar.PM.
        if (mCalendar.get(Calendar.AM_PM) == 1) {
            hour = 12 + hour;
        }
        Log.e(TAG, " + year +  " + year);
        Log.e(TAG, " + month +  " + month);
        Log.e(TAG, " + day +  " + day);
        Log.e(TAG, " + hour +  " + hour);
        Log.e(TAG, " + minute +  " + minute);
        Log.e(TAG, " + second +  " + second);
        // The year's high byte goes first. For example 0x07E8 is sent as 07 then E8.
        date[index++] = (byte) ((year >> 8) & 0xFF);
        date[index++] = (byte) (year & 0xFF);
        date[index++] = (byte) ((month) & 0xFF);
        date[index++] = (byte) ((day) & 0xFF);
        date[index++] = (byte) ((hour) & 0xFF);
        date[index++] = (byte) ((minute) & 0xFF);
        date[index++] = (byte) (second & 0xFF);

        return index;
    }

    /***********************************************************************
     * 解析mpos配置
     ***********************************************************************/
    private int getGeneralMpos(byte[] config) {
        // Builds the 20-byte MPOS config and returns 20. Fields are identified only by position,
        // so adding or removing a byte shifts every later field the device reads.
        int index = 0;
        config[index++] = 0;
        // Bytes 1 and 16 carry mBypassMode when it is above zero and 0 otherwise. Byte 2 always
        // carries its low 8 bits.
        if (mBypassMode > 0) {
            config[index++] = (byte) mBypassMode;
        } else {
            config[index++] = 0;
        }
        config[index++] = (byte) mBypassMode;
        config[index++] = 0;
        config[index++] = 0;
        config[index++] = 0;
        config[index++] = 0;
        config[index++] = 0;
        config[index++] = 0;
        config[index++] = 0;
        // Byte 10 is the force-online switch, 1 or 0.
        if (mForceOnline > 0) {
            config[index++] = 1;
        } else {
            config[index++] = 0;
        }
        config[index++] = 0;
        config[index++] = 0;
        config[index++] = 1;
        config[index++] = 0;
        config[index++] = 1;
        if (mBypassMode > 0) {
            config[index++] = (byte) mBypassMode;
        } else {
            config[index++] = 0;
        }
        config[index++] = 0;
        config[index++] = 0;
        config[index++] = 0;

        return index;
    }

    /***********************************************************************
     * 解析读卡器配置
     ***********************************************************************/
    private int getGeneralReader(byte[] config) {
        // Builds the 21-byte reader config and returns 21. The layout matches the MPOS one at the
        // bypass and force-online positions but adds a final byte, and its bypass fallback is 1
        // rather than 0.
        int index = 0;
        config[index++] = 1;
        if (mBypassMode > 0) {
            config[index++] = (byte) mBypassMode;
        } else {
            config[index++] = 1;
        }
        config[index++] = 0x2;
        config[index++] = 1;
        config[index++] = 1;
        config[index++] = 1;
        config[index++] = 0;
        config[index++] = 0;
        config[index++] = 0;
        config[index++] = 0;
        if (mForceOnline > 0) {
            config[index++] = 1;
        } else {
            config[index++] = 0;
        }
        config[index++] = 1;
        config[index++] = 1;
        config[index++] = 1;
        config[index++] = 0;
        config[index++] = 1;
        if (mBypassMode > 0) {
            config[index++] = (byte) mBypassMode;
        } else {
            config[index++] = 1;
        }
        config[index++] = 1;
        config[index++] = 0;
        config[index++] = 1;
        config[index++] = 1;
        return index;
    }

    /***********************************************************************
     * 发送交易前的准备信息
     ***********************************************************************/
    private void prepareProcess(byte[] in, int len) {
        // Runs the whole preparation dialogue on the calling thread. The config goes to
        // L2MainProcess; after that each returned packet is answered and the reply sent with
        // L2ExchangeProcess, whose return is the next packet's length. Each exit sets prepareFlag
        // false and emvPrepare null and leaves the code prepareTransaction returns in
        // prepareResult. A failing first call and a negative exchange result are also reported
        // through onTransactResult; abort, malformed packets, unknown tags and TRANS_END are not.
        int count = 0;
        // out receives each native packet, and cmdbuf holds one reply at a time, rebuilt from
        // index 0 after every exchange. Both are 1024 bytes.
        byte[] out = new byte[0x400];
        byte[] cmdbuf = new byte[0x400];
        byte[] response = new byte[0x400];
        Log.e(TAG, "prepare send before");
        Log.e(TAG, "configData: " + bytes2HexString(in, len));
        int outLength = L2MainProcess(in, len, out);
        Log.e(TAG, "prepare return: " + outLength);

        // Checked after the first native call returns, so an abortCheckCard made during that
        // blocking call ends the preparation quietly with PREPARE_TRANSACT_FAIL. No listener
        // callback is made.
        if (checkCardAbortFlag) {
            Log.e(TAG, "command was abort.");
            prepareResult = PREPARE_TRANSACT_FAIL;
            emvPrepare = null;
            prepareFlag = false;
            return;
        }
        // Zero counts as failure too.
        if (outLength <= 0) {
            // The failing length is reported as it is, except that NOT_CONNECTED is turned into
            // RECEIVE_TIMEOUT. A 0 therefore reaches the listener as 0, the same value as
            // PROCESS_SECCUSE, while prepareTransaction still returns PREPARE_TRANSACT_FAIL.
            reportTransactResult(outLength);
            prepareResult = PREPARE_TRANSACT_FAIL;
            emvPrepare = null;
            prepareFlag = false;
            return;
        }
        // Each pass answers one packet: byte 0 selects the case, the reply goes back through
        // L2ExchangeProcess, and a negative length ends the loop.
        do {
            Log.e(TAG, "prepare tagOut: " + bytes2HexString(out, outLength));
            switch (out[0] & 0XFF) {
                // APP_SELECT, CONFIRM_AMOUNT, VERIFY_ID, KERNEL_MESSAGE and CHECK_PAN all get the
                // fixed two-byte decline 0x55 0x01 without consulting the listener.
                case APP_SELECT:
                    cmdbuf[count++] = 0x55;
                    cmdbuf[count++] = 0x01;
                    Log.e(TAG, "-- APP SELECT --");
                    break;

                case CONFIRM_AMOUNT:
                    cmdbuf[count++] = 0x55;
                    cmdbuf[count++] = 0x01;
                    Log.e(TAG, "-- CONFIRM AMOUNT --");
                    break;

                // onInputPIN fills pinbuf and returns the number of bytes. A positive count n
                // gives 0x55 0x00 plus n bytes; zero or a negative count declines with 0x55 0x01.
                // For example 8 PIN bytes make a 10-byte reply.
                case INPUT_PIN:
                    cmdbuf[count++] = 0x55;
                    byte[] pinbuf = new byte[1024];
                    // The listener call blocks this thread, and therefore prepareTransaction's
                    // caller, until the PIN is supplied.
                    int ret = transactListener.onInputPIN(pinbuf);
                    if (ret > 0) {
                        cmdbuf[count++] = 0x00;
                        for (int i = 0; i < ret; i++) {
                            cmdbuf[count++] = pinbuf[i];
                        }
                    } else {
                        cmdbuf[count++] = 0x01;
                    }
                    Log.e(TAG, "-- INPUT PIN --");

                    break;

                case VERIFY_ID:
                    cmdbuf[count++] = 0x55;
                    cmdbuf[count++] = 0x01;
                    Log.e(TAG, "-- VERIFY ID CARD --");

                    break;

                case KERNEL_MESSAGE:
                    cmdbuf[count++] = 0x55;
                    cmdbuf[count++] = 0x01;
                    Log.e(TAG, "-- KERNEL MESSAGE --");

                    break;

                case GET_TAG:
                    byte[] terminalTag = new byte[1024];
                    // Byte 3 gives the AID length and byte 4 onward holds the AID. Because out[3]
                    // is a signed byte, a value of 0x80 or above arrives negative and is rejected
                    // with the other malformed cases. For example out[3] = 7 needs outLength of at
                    // least 11, so that out[4..10] exist.
                    len = out[3];
                    if (len < 0 || len + 4 > outLength) {
                        Log.e(TAG, "-- GET TAG --  AID length error: " + len);
                        prepareResult = PREPARE_TRANSACT_FAIL;
                        prepareFlag = false;
                        emvPrepare = null;
                        return;
                    }
                    byte[] aID = new byte[len];
                    for (int i = 0; i < len; i++) {
                        aID[i] = out[i + 4];
                    }
                    String aid = bytes2HexString(aID, len);
                    Log.e(TAG, "-- GET TAG --  AID: " + aid);
                    // The return value is the number of tag bytes placed in terminalTag; the loop
                    // below copies that many after the status byte.
                    int getAIDTag = transactListener.onGetTerminalTag(aid, terminalTag);
                    Log.e(TAG, "-- GET TAG --  getAIDTag: " + getAIDTag);
                    // The status is 0x00 when the listener gives tags or none (0, as TransactionCallback
                    // answers); a negative value declines with 0x01, and the reply is then 0x55 0x01.
                    cmdbuf[count++] = 0x55;
                    cmdbuf[count++] = (byte) (getAIDTag >= 0 ? 0x00 : 0x01);
                    for (int i = 0; i < getAIDTag; i++) {
                        cmdbuf[count++] = terminalTag[i];
                    }
                    Log.e(TAG, "-- GET TAG --");

                    break;

                case GET_ALLAID:
                    byte[] AIDList = new byte[2048];

                    ret = transactListener.onGetAllAID(AIDList);
                    cmdbuf[count++] = 0x55;
                    // Data is accepted only if the count fits in cmdbuf after the 0x55 and status
                    // bytes, so at most 1022 bytes. A larger count, zero or a negative count
                    // declines with 0x01.
                    if (ret > 0 && ret <= cmdbuf.length - 2) {
                        cmdbuf[count++] = 0x00;
                        for (int i = 0; i < ret; i++) {
                            cmdbuf[count++] = AIDList[i];
                        }

                    } else {
                        cmdbuf[count++] = 0x01;
                    }
                    Log.e(TAG, "-- GET ALL AID --");

                    break;

                // Packet bytes 1..5 are the RID and byte 6 the key index. The reply carries the
                // modulus buffer with its own two-byte big-endian length prefix, then the exponent
                // buffer with its one-byte length prefix.
                case GET_RID:// get rid flow

                    byte[] RID = new byte[5];
                    byte[] moudusA = new byte[1024];
                    byte[] CE = new byte[1024];
                    for (int i = 0; i < RID.length; i++) {
                        RID[i] = (byte) (out[i + 1] & 0xFF);
                    }
                    byte index = out[RID.length + 1];

                    int getRID = transactListener.onGetRID(RID, RID.length,
                            index, moudusA, CE);
                    cmdbuf[count++] = 0x55;
                    if (getRID > 0) {
                        cmdbuf[count++] = 0x00;
                        // A modulus buffer starting 00 80 copies 0x80 + 2 = 130 bytes. An exponent
                        // buffer starting 03 then copies 4 more, so the reply is 2 + 130 + 4 = 136
                        // bytes.
                        int le = ((moudusA[0] & 0xFF) << 8) + (moudusA[1] & 0xFF);
                        for (int i = 0; i < le + 2; i++) {
                            cmdbuf[count++] = moudusA[i];
                        }
                        len = CE[0];
                        for (int i = 0; i < len + 1; i++) {
                            cmdbuf[count++] = CE[i];
                        }
                        // len++ runs after its value is concatenated into the message, so the hex
                        // dump that follows covers len + 1 bytes, the exponent together with its
                        // length byte.
                        Log.e(TAG, " moduleExp: len: " + (len++) + " exp: "+bytes2HexString(CE, len));
                    } else {
                        cmdbuf[count++] = 0x01;
                    }

                    break;

                case CHECK_PAN:
                    byte[] pan = new byte[128];
                    for (int i = 0; i < (outLength - 1) && i < pan.length; i++) {
                        pan[i] = (byte) (out[i + 1] & 0xFF);
                    }
                    cmdbuf[count++] = 0x55;
                    cmdbuf[count++] = 0x01;
                    break;

                // Packet bytes 1..5 are the RID, byte 6 the index and bytes 7 onward the serial.
                // onCheckCRL receives all three as hex strings; 0 is answered with 0x00 and any
                // other value with 0x01.
                case CHECK_CRL:
                    Log.e(TAG, "check CRL:  input length " + outLength);
                    byte[] aid_crl = new byte[5];
                    byte[] index_crl = new byte[5];
                    byte[] serial_crl = new byte[10];
                    for (int i = 0; i < 5; i++) {
                        aid_crl[i] = (byte) (out[i + 1] & 0xFF);
                    }
                    index_crl[0] = out[6];
                    // lenlen is outLength - 7, and the serial bytes are copied from out[7]. More
                    // than 10 of them ends the whole preparation as failed instead of being
                    // truncated.
                    int lenlen = (outLength - 1) - 6;
                    Log.e(TAG, "GET CRL:  serial length " + lenlen);
                    // For example, outLength 17 gives the full 10 serial bytes, while 18 gives 11
                    // and fails the preparation.
                    if (lenlen > serial_crl.length) {
                        Log.e(TAG, "check CRL:  serial length error");
                        prepareResult = PREPARE_TRANSACT_FAIL;
                        prepareFlag = false;
                        emvPrepare = null;
                        return;
                    }
                    for (int i = 0; i < lenlen; i++) {
                        serial_crl[i] = (byte) (out[i + 7] & 0xFF);
                    }
                    Log.e(TAG, "check CRL:  AID " + bytes2HexString(aid_crl, 5));
                    Log.e(TAG, "check CRL:  index " + index_crl);
                    Log.e(TAG, "check CRL:  serial "
                            + bytes2HexString(serial_crl, lenlen));
                    Log.e(TAG, "-- GET CRL --");
                    cmdbuf[count++] = 0x55;
                    String rid = bytes2HexString(aid_crl, 5);
                    String indexstr = bytes2HexString(index_crl, 1);
                    String serialstr = bytes2HexString(serial_crl, lenlen);
                    if (transactListener.onCheckCRL(rid, indexstr, serialstr) == 0) {
                        cmdbuf[count++] = 0x00;
                    } else {
                        cmdbuf[count++] = 0x01;
                    }
                    break;

                // Bytes 1 and 2 are a big-endian request length, and the request starts at byte 3.
                // For example 01 2C means 300 bytes and needs outLength of at least 303. A request
                // longer than 1024 bytes or past the packet end fails the preparation.
                case GET_RESPONSE:
                    int getReqLen = (out[1] & 0xFF) << 8;
                    getReqLen = getReqLen + (out[2] & 0xFF);
                    byte[] getReq = new byte[1024];

                    if (getReqLen > getReq.length || getReqLen + 3 > outLength) {
                        Log.e(TAG, "get testCasehostInlen error: " + getReqLen);
                        prepareResult = PREPARE_TRANSACT_FAIL;
                        prepareFlag = false;
                        emvPrepare = null;
                        return;
                    }

                    for (int i = 0; i < getReqLen; i++) {
                        getReq[i] = (byte) (out[i + 3] & 0xFF);
                    }

                    Log.e(TAG, "get testCasehostInlen: " + getReqLen);

                    // The host exchange runs here on the calling thread. The response goes into
                    // the shared response buffer and is relayed to the device in the same reply.
                    int getResponse = transactListener.HostSendRecv(getReq, getReqLen,
                            response, testCase);
                    cmdbuf[count++] = 0x55;
                    if (getResponse > 0) {
                        responseLength = getResponse;
                        Log.e(TAG, "get testCase Response len: " + getResponse
                                + " response: "+bytes2HexString(response, getResponse));
                        cmdbuf[count++] = 0x00;
                        // An accepted reply is 0x55 0x00, the response length in two big-endian
                        // bytes (300 gives 01 2C), then the response, so getResponse + 4 bytes in
                        // all.
                        cmdbuf[count++] = (byte) ((getResponse >> 8) & 0xFF);
                        cmdbuf[count++] = (byte) (getResponse & 0xFF);
                        for (int i = 0; i < getResponse; i++) {
                            cmdbuf[count++] = response[i];
                        }
                    } else {
                        responseLength = 0;
                        cmdbuf[count++] = 0x01;
                    }
                    break;

                // The status is always 0x00, followed by one length byte. There is no decline: a
                // result of 0 or below gives the three bytes 0x55 0x00 plus the low 8 bits of that
                // result, and no PIN bytes.
                case ONLINE_PIN:
                    cmdbuf[count++] = 0x55;
                    cmdbuf[count++] = 0x00;

                    byte[] onlinePin = new byte[128];

                    int input = transactListener.onInputPIN(onlinePin);
                    Log.e(TAG, "-- Online Crypt Pin -- length: " + input);
                    cmdbuf[count++] = (byte) input;
                    if (input != 0) {
                        for (int i = 0; i < input; i++) {
                            cmdbuf[count++] = onlinePin[i];
                        }
                    }
                    Log.e(TAG, "-- Online Crypt Pin --");
                    break;
                case TRANS_END:
                    Log.e(TAG, "prepare Transaction end");
                    // The device's result byte is read without sign, so 0..255 becomes
                    // prepareTransaction's return value. No listener callback is made on this
                    // path.
                    prepareResult = out[1] & 0xFF;
                    prepareFlag = false;
                    emvPrepare = null;
                    return;
                // An unknown tag ends the preparation with PREPARE_TRANSACT_FAIL and no callback,
                // so an unanswered device request never reaches L2ExchangeProcess.
                default:
                    Log.e(TAG, " tag: " + (out[0]&0xFF) + " not found");
                    prepareResult = PREPARE_TRANSACT_FAIL;
                    prepareFlag = false;
                    emvPrepare = null;
                    return;
            }
            // PIN data is kept out of the log
            int sentTag = out[0] & 0xFF;
            if (sentTag == INPUT_PIN || sentTag == ONLINE_PIN) {
                Log.e(TAG, "send tagInLength: " + count);
            } else {
                Log.e(TAG, "send tagInLength: " + count
                        + "  tagIn:"+bytes2HexString(cmdbuf, count));
            }
            // The same out buffer receives the next packet, which replaces the one just handled.
            // count is reset so the next reply starts at index 0.
            outLength = L2ExchangeProcess(cmdbuf, count, out);
            count = 0;
        } while (outLength >= 0);
        // Reached only when the exchange returns a negative value. That value is reported, and
        // prepareResult becomes 0xAF, which is distinct from the 0xA0 used for other failures.
        reportTransactResult(outLength);
        prepareResult = 0xAF;
        prepareFlag = false;
        emvPrepare = null;
    }

    /***********************************************************************
     * 停止检卡
     ***********************************************************************/
    public void abortCheckCard() {
        // Sets the abort flag first so that read(), prepareProcess and the worker threads see it,
        // then sends the three-byte cancel code. It waits 50 ms and reads back whatever has
        // arrived, only to log it. With no socket ever created, only the thread reference is
        // cleared.
        int ret = 0;
        Log.d(TAG, "abortCheckCard");
        if (mmSocket != null) {
            checkCardAbortFlag = true;
            // send 0xBB 0xAA 0x55 to device when checkCard cancel
            byte[] backbuf = new byte[1024];
            // The cancel code goes through write(), so it is silently dropped unless mState is
            // STATE_CONNECTED.
            byte[] tag = new byte[3];
            tag[0] = (byte) 0xBB;
            tag[1] = (byte) 0xAA;
            tag[2] = (byte) 0x55;
            Log.e(TAG, "send abort code");
            write(tag);
            try {
                Thread.sleep(50);
                // mmInStream stays null when a socket was created but never connected, and then
                // there is nothing to drain.
                ret = mmInStream == null ? 0 : mmInStream.available();
                if (ret > 0) {
                    ret = mmInStream.read(backbuf, 0, ret);
                }
            } catch (IOException e) {
                e.printStackTrace();
                checkCardThread = null;
                return;
            } catch (InterruptedException e) {
                e.printStackTrace();
                checkCardThread = null;
                return;
            }

            Log.e(TAG, "abort back length: " + ret);
            if (ret > 0) {
                Log.e(TAG, "abort back: "+bytes2HexString(backbuf, ret));
            }
        }

        Log.d(TAG, "mConnectedThread cancel end");
        // Clears the reference even if CHECKCARDThread is still blocked in checkAllCard, so
        // checkCard can start a new thread immediately. The old thread clears the field again when
        // it finishes.
        checkCardThread = null;
    }

    /***********************************************************************
     * 更新底层固件
     ***********************************************************************/
    public void updateFirmware(String realPathFile) {
        // Does nothing while an update thread exists. A missing file reports
        // FIRMWARE_FILE_NOT_EXIST; a file under 1024 bytes or an unreadable one reports
        // FIRMWARE_FILE_READ_ERROR. Otherwise the native update runs on an UPDATEThread, and this
        // method returns at once.
        if (updateFirmwareThread == null) {
            File file = new File(realPathFile);
            if (!file.exists()) {
                transactListener.onUpdateProcess(FIRMWARE_FILE_NOT_EXIST);
            } else {
                // check if firmware file exist and haven't break
                int filesize = 1024;
                try {
                    FileInputStream finput = new FileInputStream(file);
                    // For a local file, available() on a freshly opened stream gives the remaining
                    // byte count, which serves as the file size for the 1024-byte minimum.
                    int length = finput.available();
                    if (length < filesize) {
                        Log.e(TAG, "firmware file size too small");
                        finput.close();
                        transactListener.onUpdateProcess(FIRMWARE_FILE_READ_ERROR);
                        return;
                    }
                    finput.close();
                } catch (FileNotFoundException e1) {
                    Log.e(TAG, "access firmware error: " + e1);
                    transactListener.onUpdateProcess(FIRMWARE_FILE_READ_ERROR);
                    return;
                } catch (IOException e) {
                    Log.e(TAG, "access firmware error: " + e);
                    transactListener.onUpdateProcess(FIRMWARE_FILE_READ_ERROR);
                    return;
                }

                updateFirmwareThread = new UPDATEThread(this, realPathFile);
                updateFirmwareThread.start();
            }
        }
    }

    /***********************************************************************
     * 更新进度
     ***********************************************************************/
    private void updateProgress(int process) {
        // Forwards a progress value to onUpdateProcess, the same callback that carries the
        // FIRMWARE_FILE_* errors, so listeners tell them apart by value.
        transactListener.onUpdateProcess(process);
    }

    /**
     * Fallback connect path used by ConnectThread. It bonds if needed, opens a service-record
     * socket, polls every 500 ms for BOND_BONDED up to mBondTime + 1 times, then connects. It
     * returns true only after connect() succeeds and both streams are stored. Every failure after
     * the socket exists closes that socket.
     */
    final boolean uuidConnect() {
        BluetoothSocket tmp = null;
        boolean connected = false;
        // A device already bonded is not bonded again. A false from createBond is retried once.
        // A second false gives up before any socket exists.
        if (mdevice.getBondState() != BluetoothDevice.BOND_BONDED && !mdevice.createBond()) {
            Log.e(TAG, "bond device again: " + mdevice.getAddress());
            // createBond only starts bonding in the background. Its true result does not mean the
            // device is bonded, which is why the loop below polls the bond state.
            boolean bondresult = mdevice.createBond();
            Log.e(TAG, "device again:" + mdevice.getAddress()
                    + " bond ret: " + bondresult);
            if (!bondresult) {
                Log.e(TAG, "ConnectThread createBond failed");
                return connected;
            }
        }

        // Get a BluetoothSocket for a connection with the
        // given BluetoothDevice
        try {
            // An IOException here returns false before any socket exists, and the static mmSocket
            // keeps its previous value.
            tmp = mdevice
                    .createRfcommSocketToServiceRecord(UUID_SPP);
        } catch (IOException e) {
            Log.e(TAG, "createRfcommSocket failed", e);
            return connected;
        }
        // The socket is placed in the shared field before connecting. After a failed connect the
        // closed socket stays there.
        mmSocket = tmp;
        int i = 0;
        while (true) {
            // While the device is not bonded, each pass sleeps 500 ms and counts one step. Once
            // bonded, control falls through to the connect attempt, with i showing how many steps
            // were taken.
            if (i <= mBondTime) {
                Log.e(TAG, "mdevice bond state:" + mdevice.getBondState());
                Log.e(TAG, "mdevice bond time " + i + "s");
                if (mdevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                    try {
                        Thread.sleep(500);
                        i++;
                        continue;
                    } catch (InterruptedException e) {
                        Log.e(TAG, "ConnectThread Thread.sleep: " + e);
                        try {
                            mmSocket.close();
                        } catch (IOException e1) {
                            Log.e(TAG, "unable to close() " + "socket during connection failure", e1);
                        }
                        break;
                    }
                }
            }
            // bonded, or the wait time ran out
            Log.e(TAG, "mmDevice wait " + i + "s to bonded");
            Log.e(TAG, "mmDevice bond state:" + mdevice.getBondState());

            // i only passes mBondTime by way of the sleep path, so this is the bond wait running
            // out. With mBondTime 25 that happens at i = 26.
            if (i > mBondTime) {
                Log.e(TAG, "mmDevice didnot BOND_BONDED, :" + mdevice.getBondState());
                try {
                    mmSocket.close();
                } catch (IOException e1) {
                    Log.e(TAG, "unable to close() " + "socket during connection failure", e1);
                    break;
                }
                break;

            }
            // Make a connection to the BluetoothSocket
            try {
                // This is a blocking call and will only return on a
                // successful connection or an exception
                mmSocket.connect();
                // The streams are taken only after connect succeeds, so read and write never see
                // streams of an unconnected socket from this path.
                mmInStream = mmSocket.getInputStream();
                mmOutStream = mmSocket.getOutputStream();
                connected = true;

                return connected;
            } catch (IOException e) {
                Log.e(TAG, "unable to connect() " + e);
                // Close the socket
                try {
                    mmSocket.close();
                } catch (IOException e2) {
                    Log.e(TAG, "unable to close() "
                            + "socket during connection failure", e2);
                    break;
                }
                break;
            }
        }

        // Reached only by break, after the socket was closed or its close failed, so the result is
        // false.
        return connected;
    }
    
    /**
     * Ends a transaction with its result: NOT_CONNECTED and RECEIVE_TIMEOUT reach the listener as
     * RECEIVE_TIMEOUT, any other code as it is.
     */
    static void reportTransactResult(int result) {
        // The type is always TRANSTYPE_CASH and every detail argument is null, so the code is the
        // only information these reports carry.
        transactListener.onTransactResult(result == NOT_CONNECTED ? RECEIVE_TIMEOUT : result,
                TRANSTYPE_CASH, null, null, null, null);
    }

    private void sslLog(byte[] data){
    	// Hands the bytes to onDebug as text, one %c character per byte.
    	String text = "";
    	for (int i = 0; i < data.length; i++) 
    		text += String.format("%c", data[i]);
    	transactListener.onDebug(text);
    }

    /***********************************************************************
     * 连接蓝牙设备
     *
     * @param bondTime
     * @param mac
     ***********************************************************************/
    public void connectBluetoothDevice(int bondTime, String mac) {
        // Stores the bond wait and looks up the device. It stops any attempt in progress, drops
        // any existing connection through disconnectBT, then starts a fresh ConnectThread. The
        // outcome arrives later as a BT_CONNECTED or BT_CONNECT_FAIL message on mHandler. An
        // invalid MAC string makes getRemoteDevice throw IllegalArgumentException before anything
        // else changes.
        Log.d(TAG, "connect to: " + mac);
        mBondTime = bondTime;
        mdevice = mAdapter.getRemoteDevice(mac);
        if (mState == STATE_CONNECTING) {
            // Clearing connectingFlag makes a ConnectThread that has not yet reached its flag
            // check give up without attempting a socket.
            connectingFlag = false;
            if (mConnectThread != null) {
                mConnectThread.interrupt();
                // Polls every 100 ms until the old thread clears mConnectThread. Interrupting the
                // calling thread stops the wait early.
                while (mConnectThread != null) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }
        // disconnectBT clears connectingFlag itself, which is why the flag is set back to true
        // only after it returns.
        disconnectBT();
        connectingFlag = true;
        mConnectThread = new ConnectThread(this);
        mConnectThread.start();
    }

    static boolean connectingFlag = false;

    /***********************************************************************
     * 收到终止标志，发送关闭通道命令，关闭connect线程
     ***********************************************************************/
    public void disconnectBT() {
        // Closes the socket only if it reports being connected, then interrupts and waits for any
        // ConnectThread and finally sets STATE_NONE. The socket and stream fields keep their
        // closed objects, so abortCheckCard still sees a socket while write refuses because of the
        // new state.
        connectingFlag = false;
        if (mmSocket != null) {
            if (mmSocket.isConnected()) {
                Log.e(TAG, "mpos already connected, disconnect");
                try {
                    mmSocket.close();
                } catch (IOException e) {
                    Log.e(TAG, "disconnectBT colose socket IOException: "
                            + e);
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e(TAG, "disconnectBT sleep interrupt: " + e);
                }
            } else {
                Log.e(TAG, "mpos didn't connected");
            }
        }
        // The wait below ends only when the connect thread sets mConnectThread to null or this
        // thread is interrupted.
        if (mConnectThread != null) {
            Log.e(TAG, "mConnectThread is alive, to interrupt");
            Log.e(TAG, "wait mConnectThread end");
            mConnectThread.interrupt();
            while (mConnectThread != null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        // Set last, so a ConnectThread finishing during the wait cannot leave STATE_CONNECTED
        // behind.
        mState = STATE_NONE;
    }

    public String getSDKVer() {
        return SDK_VERSION;
    }

    /***********************************************************************
     * 获取外设硬件版本
     ***********************************************************************/
    public String getHardwareVer() {
        // Reads the terminal data through the native getTerminalID and walks it as
        // tag-length-value records until it finds HARDWARE_TAG, then returns that value as text.
        // It returns "" when the tag is absent or a record is malformed. When the native call
        // returns 0 or less, it returns a fixed failure prefix followed by that code in hex.
        byte[] terminalID = new byte[1024];
        byte bytestr[] = new byte[4];
        boolean isByte2 = false;
        int index = 0;
        int outlen = 0;
        int getLenPoint = 1;
        byte lenPoint = 0;
        int i = 0;
        byte[] outLenStr;
        outlen = getTerminalID(terminalID, 0x05);
        // String.format("%02X") shows a negative int in two's complement, so -2 appears as
        // FFFFFFFE and 0 as 00.
        if (outlen <= 0) {
            return "查询失败： " + String.format("%02X", outlen);
        }
        // Clamped to the 1024-byte buffer so the walk cannot read past it even if the native count
        // is larger.
        if (outlen > terminalID.length) {
            outlen = terminalID.length;
        }
        Log.e(TAG, "getTerminalID: " + bytes2HexString(terminalID, outlen));
        do {
            bytestr[0] = terminalID[index++];
            // A first tag byte whose low five bits are all set (0x1F) is followed by a second tag
            // byte. The tag 9F 20 stays "9F20", and a one-byte tag 5A becomes "005A".
            if ((bytestr[0] & 0x1F) == 0x1F) {
                if (index >= outlen) {
                    break;
                }
                bytestr[1] = terminalID[index++];
                isByte2 = true;
            } else {
                isByte2 = false;
            }
            byte[] tlvTag;
            if (!isByte2) {
                tlvTag = new byte[1];
                tlvTag[0] = bytestr[0];
                getLenPoint = 1;
            } else {
                tlvTag = new byte[2];
                tlvTag[0] = bytestr[0];
                tlvTag[1] = bytestr[1];
                getLenPoint = 2;
            }
            String stlv = null;
            if (!isByte2) {
                stlv = "00" + bytes2HexString(tlvTag, 1);
            } else {
                stlv = bytes2HexString(tlvTag, 2);
            }
            Log.e(TAG, "read tagStr: " + stlv);
            // A tag with no length byte after it ends the walk with "".
            if (index >= outlen) {
                break;
            }
            bytestr[getLenPoint] = terminalID[index++];

            int len = bytestr[getLenPoint] & 0xFF;
            // A length byte of 0x80 or above gives, in its low 7 bits, the count of following
            // length bytes, read least significant first. For example 82 2C 01 means 0x012C = 300.
            if (len >= 0x80) {
                lenPoint = (byte) (len - 0x80);
                // More than four length bytes, or more than remain in the data, ends the walk
                // rather than reading past outlen.
                if (lenPoint > 4 || lenPoint > outlen - index) {
                    break;
                }
                outLenStr = new byte[lenPoint];
                Log.e(TAG, "tag length > 0x80: " + String.format("%02X", len));
                i = 0;
                len = 0;
                while (i < lenPoint) {
                    outLenStr[i] = terminalID[index++];
                    len = len + ((outLenStr[i] & 0xFF) << (i * 8));
                    i++;
                }
            }
            // Four length bytes can overflow into a negative int: 84 00 00 00 80 gives 0x80000000.
            // That case and a value longer than the remaining bytes both end the walk.
            if (len < 0 || len > outlen - index) {
                Log.e(TAG, "tag length error: " + len);
                break;
            }
            String slen = String.format("%04X", len);
            Log.e(TAG, "tag length: " + len);
            String tagStr = "[" + stlv + "-" + slen + "]";

            byte[] outTlv = new byte[len];
            for (i = 0; i < len; i++) {
                outTlv[i] = terminalID[index++];
            }
            Log.e(TAG, "Analyze version: " + tagStr + bytes2HexString(outTlv, outTlv.length));
            // The first matching tag wins. Other records are skipped whole, and the walk goes on
            // while bytes remain.
            if (stlv.compareTo(HARDWARE_TAG) == 0) {
                String version = "";
                for (i = 0; i < outTlv.length; i++) {
                    // Each value byte becomes one character, so the version text is the raw bytes
                    // of the record.
                    version += String.format("%c", outTlv[i]);
                }
                return version;
            }
        } while (index < outlen);

        // Reached when the data ran out or a malformed record stopped the walk before HARDWARE_TAG
        // appeared.
        return "";
    }

    /***********************************************************************
     * 获取外设固件版本
     ***********************************************************************/
    public String getFirmwareVer() {
        byte[] terminalID = new byte[1024];
        byte bytestr[] = new byte[4];
        boolean isByte2 = false;
        int index = 0;
        int outlen = 0;
        int getLenPoint = 1;
        byte lenPoint = 0;
        int i = 0;
        byte[] outLenStr;
        // Makes its own getTerminalID call, so asking for both hardware and firmware versions
        // queries the device twice.
        outlen = getTerminalID(terminalID, 0x05);
        if (outlen <= 0) {
            return "查询失败： " + String.format("%02X", outlen);
        }
        if (outlen > terminalID.length) {
            outlen = terminalID.length;
        }
        Log.e(TAG, "getTerminalID: " + bytes2HexString(terminalID, outlen));
        do {
            bytestr[0] = terminalID[index++];
            // Same tag rule as in getHardwareVer: a low five bits of 0x1F in the first byte means
            // a second tag byte follows.
            if ((bytestr[0] & 0x1F) == 0x1F) {
                if (index >= outlen) {
                    break;
                }
                bytestr[1] = terminalID[index++];
                isByte2 = true;
            } else {
                isByte2 = false;
            }
            byte[] tlvTag;
            if (!isByte2) {
                tlvTag = new byte[1];
                tlvTag[0] = bytestr[0];
                getLenPoint = 1;
            } else {
                tlvTag = new byte[2];
                tlvTag[0] = bytestr[0];
                tlvTag[1] = bytestr[1];
                getLenPoint = 2;
            }
            String stlv = null;
            if (!isByte2) {
                stlv = "00" + bytes2HexString(tlvTag, 1);
            } else {
                stlv = bytes2HexString(tlvTag, 2);
            }
            Log.e(TAG, "read tagStr: " + stlv);
            if (index >= outlen) {
                break;
            }
            bytestr[getLenPoint] = terminalID[index++];

            int len = bytestr[getLenPoint] & 0xFF;
            // The long-form length again counts its length bytes in the low 7 bits and reads them
            // least significant byte first.
            if (len >= 0x80) {
                lenPoint = (byte) (len - 0x80);
                if (lenPoint > 4 || lenPoint > outlen - index) {
                    break;
                }
                outLenStr = new byte[lenPoint];
                Log.e(TAG, "tag length > 0x80: " + String.format("%02X", len));
                i = 0;
                len = 0;
                while (i < lenPoint) {
                    outLenStr[i] = terminalID[index++];
                    len = len + ((outLenStr[i] & 0xFF) << (i * 8));
                    i++;
                }
            }
            if (len < 0 || len > outlen - index) {
                Log.e(TAG, "tag length error: " + len);
                break;
            }
            String slen = String.format("%04X", len);
            Log.e(TAG, "tag length: " + len);
            String tagStr = "[" + stlv + "-" + slen + "]";

            byte[] outTlv = new byte[len];
            for (i = 0; i < len; i++) {
                outTlv[i] = terminalID[index++];
            }
            Log.e(TAG, "Analyze version: " + tagStr + bytes2HexString(outTlv, outTlv.length));
            // Only SOFTWARE_TAG ends the walk here. A hardware record is skipped like any other.
            if (stlv.compareTo(SOFTWARE_TAG) == 0) {
                String version = "";
                for (i = 0; i < outTlv.length; i++) {
                    version += String.format("%c", outTlv[i]);
                }
                return version;
            }
        } while (index < outlen);

        return "";
    }

    /***********************************************************************
     * 启动线程进行刷卡操作
     *
     * @param ctrlMode
     * @param deviceType
     * @param extendData
     * @param exdataLen
     * @param timeOut
     ***********************************************************************/
    public synchronized void checkCard(int ctrlMode, int deviceType, byte[] extendData,
                                       int exdataLen, int timeOut) {
        // Starts at most one card check. A call made while a check thread is running only logs and
        // returns. The sent data is one leading byte chosen by device type followed by the first
        // exdataLen bytes of extendData. For example, TEST_MPOS_DEVICE with 3 extra bytes sends A0
        // e0 e1 e2. The result arrives through onCheckCardCompleted.
        Log.e(TAG, "start checkCard");
        if (checkCardThread == null) {
            // exdataLen must not exceed extendData.length, since the copy loop indexes extendData
            // directly.
            byte[] sData = new byte[exdataLen + 1];
            for (int i = 0; i < exdataLen; i++) {
                sData[i + 1] = extendData[i];
            }
            mDeviceType = deviceType;
            switch (mDeviceType) {
                case GENERAL_MPOS_DEVICE:
                case GENERAL_READER_DEVICE:
                    sData[0] = CTRL_MODE_MAG;
                    break;
                case TEST_MPOS_DEVICE:
                case TEST_READER_DEVICE:
                    sData[0] = (byte) 0xA0;
                    break;
                default:
                    sData[0] = CTRL_MODE_MAG;
                    break;
            }

            // The thread clones sData, and ctrlMode travels separately as checkAllCard's mode
            // argument.
            checkCardThread = new CHECKCARDThread(this, ctrlMode, sData, timeOut);
            checkCardThread.start();
        } else {
            Log.e(TAG, "checkCardThread alreadly started");
        }
    }

    /***********************************************************************
     * 发送交易前的准备
     *
     * @param CardType
     * @param TransType
     * @param Amount
     * @param OptAmount
     ***********************************************************************/
    public synchronized int prepareTransaction(int CardType, int TransType, String Amount,
                                               String OptAmount) {
        // Refuses while a transaction or prepare thread is recorded. It parses both amounts as
        // decimal ints, builds the tagged buffer and runs prepareProcess on this thread, so the
        // call blocks, listener callbacks included, until the dialogue ends. The return value is
        // prepareResult, or AMOUNT_ERROR or TRANSACT_IN_PROCESS. For an MPOS device with no
        // testCase the buffer is 1 + (3 + 9) + (3 + 7) + (3 + 20) = 46 bytes.
        byte[] cmdbuf = new byte[0x400];
        byte[] amount = new byte[0x10];
        byte[] date = new byte[0x10];
        byte[] config = new byte[0x40];
        byte[] testcase = new byte[0x40];
        int len = 0;
        int count = 0;
        int intAmount;
        int intOptAmount;

        if (emvThread != null || emvPrepare != null) {
            Log.e(TAG, "transactProcess already start, do not complete");
            return TRANSACT_IN_PROCESS;
        }

        try {
            // Strings such as "12.50", "" or values beyond Integer.MAX_VALUE throw
            // NumberFormatException and end the call with AMOUNT_ERROR. "1000" is sent as 00 00 03
            // E8.
            intAmount = Integer.parseInt(Amount);
            intOptAmount = Integer.parseInt(OptAmount);
        } catch (NumberFormatException e) {
            Log.e(TAG, "transactProcess input amount, optAmount error: " + e);
            transactListener.onTransactResult(AMOUNT_ERROR, TRANSTYPE_CASH, null, null, null, null);
            return AMOUNT_ERROR;
        }

        // The leading 0x01 comes before the tagged fields.
        cmdbuf[count++] = (byte) 0x01;

        // 订单金额
        cmdbuf[count++] = (byte) 0xDF;
        cmdbuf[count++] = (byte) 0xA0;
        // The amount field is always 9 bytes long, so its length byte is 0x09.
        len = getAmount(TransType, intAmount, intOptAmount, amount);
        cmdbuf[count++] = (byte) len;

        for (int i = 0; i < len; i++) {
            cmdbuf[count++] = amount[i];
        }

        // date and time
        len = getDate(date);
        cmdbuf[count++] = (byte) 0xDF;
        cmdbuf[count++] = (byte) 0xA1;
        cmdbuf[count++] = (byte) len;
        for (int i = 0; i < len; i++) {
            cmdbuf[count++] = date[i];
        }

        // config, for device
        mDeviceType = CardType;
        Log.e(TAG, "mDeviceType: " + String.format("%X", mDeviceType));
        cmdbuf[count++] = (byte) 0xDF;
        cmdbuf[count++] = (byte) 0xA2;
        // The CardType argument is what chooses the layout. Only the two GENERAL device-type
        // constants produce config bytes; any other value, including the CARDTYPE_* constants,
        // sends DF A2 with a length of 0.
        switch (mDeviceType) {
            case GENERAL_MPOS_DEVICE:
                len = getGeneralMpos(config);
                break;
            case GENERAL_READER_DEVICE:
                len = getGeneralReader(config);
                break;
            default:
                len = 0;
                break;
        }
        cmdbuf[count++] = (byte) len;
        for (int i = 0; i < len; i++) {
            cmdbuf[count++] = config[i];
        }

        Log.e(TAG, "configTag len: " + len);

        // The DF A3 field is sent only when testCase is set. getCaseName returns 0 otherwise, and
        // the field is left out entirely.
        len = getCaseName(testcase);
        if (len > 0) {// 0 for default
            cmdbuf[count++] = (byte) 0xDF;
            cmdbuf[count++] = (byte) 0xA3;
            cmdbuf[count++] = (byte) len;
            for (int i = 0; i < len; i++) {
                cmdbuf[count++] = testcase[i];
            }
        }

        // Both values are set before the dialogue starts. prepareProcess then overwrites
        // prepareResult on every exit path.
        prepareFlag = true;
        prepareResult = PREPARE_TRANSACT_FAIL;

        prepareProcess(cmdbuf, count);
        Log.e(TAG, "prepareTransaction ret: " + prepareResult);
        return prepareResult;
    }

    /***********************************************************************
     * 开始交易
     ***********************************************************************/
    public synchronized native int beginTransaction();

    /***********************************************************************
     * 计算MAC值
     *
     * @param key
     * @param data
     * @param dataLen
     * @param out
     ***********************************************************************/
    public synchronized native int calc8583MAC(byte[] key, byte[] data, int dataLen, byte[] out);

    /***********************************************************************
     * 将PIN块进行加密输出
     *
     * @param key
     * @param len
     * @param data
     * @param dataLen
     * @param out
     ***********************************************************************/
    public synchronized native int dataEncrypt(byte[] key, byte len, byte[] data, int dataLen, byte[] out);


    /***********************************************************************
     * 发送脱机密文金额
     *
     * @param in
     ***********************************************************************/
    public synchronized native int clearOfflineAmount(byte[] in);

    /***********************************************************************
     * 发送脱机信息
     *
     * @param in
     * @param len
     * @param out
     ***********************************************************************/
    public synchronized native int readOfflineTrans(byte[] in, int len, byte[] out);

    /***********************************************************************
     * 获取外设ID
     *
     * @param out
     * @param len
     ***********************************************************************/
    public synchronized native int getTerminalID(byte[] out, int len);

    /***********************************************************************
     * 按设备编号清空终端所有数据
     *
     * @param deviceID
     ***********************************************************************/
    public synchronized native int clearOnDevice(int deviceID);

    /***********************************************************************
     * 终止当前交易
     ***********************************************************************/
    public synchronized native int endTransaction();

    /***********************************************************************
     * 按设备编号控制蜂鸣器和LED指示灯状态
     *
     * @param ledMask
     * @param ledStatus
     ***********************************************************************/
    public synchronized native int ledStatusOnDevice(int ledMask, int ledStatus);

    /***********************************************************************
     * 给PED设备写主密钥
     *
     * @param key
     * @param len
     ***********************************************************************/
    public synchronized native int setMasterKey(byte[] key, int len);

    /***********************************************************************
     * 设备蜂鸣器
     *
     * @param delayms
     ***********************************************************************/
    public synchronized native int buzzerOnDevice(int delayms);

    /***********************************************************************
     * 终端输入PIN
     *
     * @param timeOutMs
     * @param defaultLine
     ***********************************************************************/
    public synchronized native int inputOnDevice(int timeOutMs, int defaultLine);

    /***********************************************************************
     * 终端显示
     *
     * @param clearScreen
     * @param stayLight
     * @param text
     * @param defaultLine
     ***********************************************************************/
    public synchronized native int displayOnDevice(boolean clearScreen, boolean stayLight, String text,
                                            int defaultLine);

    /***********************************************************************
     * 保存终端秘钥
     *
     * @param KBPK
     * @param index
     * @param keydata
     * @param i
     ***********************************************************************/
    public synchronized native int saveKey(byte[] KBPK, byte index, byte[] keydata, int i);

    /***********************************************************************
     * 更新AID信息
     *
     * @param inData
     * @param inDataLen
     * @param result
     ***********************************************************************/
    public synchronized native int updateAIDProcess(byte[] inData, int inDataLen, byte[] result);

    /***********************************************************************
     * 更新终端配置
     *
     * @param Terminal
     * @param Inputlen
     * @param Terminaldata
     ***********************************************************************/
    public synchronized native int updateTerminalConfig(byte[] Terminal, int Inputlen, byte[] Terminaldata);

    /***********************************************************************
     * 更新公钥信息
     *
     * @param inData
     * @param inDataLen
     * @param result
     ***********************************************************************/
    public synchronized native int updateRIDProcess(byte[] inData, int inDataLen, byte[] result);

    /***********************************************************************
     * 更新SM2key
     *
     * @param inData
     * @param inDataLen
     * @param result
     ***********************************************************************/
    public synchronized native int updateSM2Key(byte[] inData, int inDataLen, byte[] result);

    /***********************************************************************
     * 判断IC卡是否已经移除
     ***********************************************************************/
    public synchronized native boolean isICRemoved();

    /***********************************************************************
     * 判断NFC卡是否已经移除
     ***********************************************************************/
    public synchronized native boolean isNFCRemoved();

    /***********************************************************************
     * 启动处理线程进行交易操作
     ***********************************************************************/
    public synchronized void transactProcess() {
        // Starts the EMV dialogue on its own thread and returns at once. The outcome arrives
        // through onTransactResult. A call made while emvThread is set only logs and returns.
        if (emvThread != null) {
            Log.e(TAG, "transactProcess already start, do not complete");
            return;
        }

        // The thread reads isNFC when it runs, so the card type seen by the last check decides the
        // second byte of its first request.
        emvThread = new EMVPROCESSThread(this);
        emvThread.start();
    }

    /***********************************************************************
     * 判断设备是否连接
     ***********************************************************************/
    public boolean isDevicePresent() {
        Log.d(TAG, "isDevicePresent");

        // Reports the stored state only; the socket is not probed.
        return mState == STATE_CONNECTED;
    }

    /**
     * Makes one reflective attempt on RFCOMM channel 1 and falls back to uuidConnect if it fails.
     * Each outcome is posted to mHandler as BT_CONNECTED or BT_CONNECT_FAIL.
     */
    static class ConnectThread extends Thread
    {
        final TransactionProcess transactProcess;

        ConnectThread(TransactionProcess process)
        {
            super();
            this.transactProcess = process;
        }

        @Override
        public void run()
        {
            // The listener is told that bonding has started before any socket work, on this worker
            // thread.
            TransactionProcess.transactListener.onBluetoothBounding();

            // cancelDiscovery is called first because an ongoing discovery scan is known to slow
            // down or disturb a connect.
            this.transactProcess.mAdapter.cancelDiscovery();
            // The loop bound lets only i = 1 run, so exactly one channel is tried before the
            // fallback.
            for (int i = 1; i < 2; i++)
            {
                // Either disconnectBT or connectBluetoothDevice may have cleared connectingFlag
                // before this point. The thread then gives up after posting BT_CONNECT_FAIL.
                if (!TransactionProcess.connectingFlag)
                {
                    Log.e("DalveTec Server", "stop Bluetooth connect");
                    this.transactProcess.mHandler.obtainMessage(BT_CONNECT_FAIL, 0, 0, 0).sendToTarget();
                    return;
                }
                try
                {
                    Log.e("DalveTec Server", "Bluetooth Bounding");

                    // Looks up createRfcommSocket(int) by reflection on the device's class and
                    // invokes it with the channel number. A missing method, a failed call or a
                    // connect IOException all land in the catch below.
                    TransactionProcess.mmSocket = (BluetoothSocket)TransactionProcess.mdevice.getClass().getMethod("createRfcommSocket", new Class[] { Integer.TYPE }).invoke(TransactionProcess.mdevice, new Object[] { Integer.valueOf(i) });
                    TransactionProcess.mmSocket.connect();

                    TransactionProcess.mmInStream = TransactionProcess.mmSocket.getInputStream();
                    TransactionProcess.mmOutStream = TransactionProcess.mmSocket.getOutputStream();
                }
                catch (Exception e)
                {
                    Log.e("DalveTec Server", "connect fail Exception: " + e);
                    try
                    {
                        // Pauses 200 ms between the failed channel attempt and the fallback. An
                        // interrupt during the pause posts BT_CONNECT_FAIL and skips uuidConnect.
                        Thread.sleep(200L);
                    }
                    catch (InterruptedException interruptedException)
                    {
                        Log.e("DalveTec Server", "disconnectBT sleep interrupt: " + interruptedException);
                        this.transactProcess.mHandler.obtainMessage(BT_CONNECT_FAIL, 0, 0, 0).sendToTarget();
                        this.transactProcess.mConnectThread = null;
                        return;
                    }
                    Log.e("DalveTec Server", "port: " + i + " cannot connect mpos, next port to continue");
                    continue;
                }
                // The state is set before the message is posted, so the handler already sees
                // STATE_CONNECTED.
                this.transactProcess.mState = STATE_CONNECTED;
                Log.e("DalveTec Server", "Bluetooth Bounded");
                this.transactProcess.mConnectThread = null;
                this.transactProcess.mHandler.obtainMessage(BT_CONNECTED, 0, 0, 0).sendToTarget();
                return;
            }
            // Reached only after the channel attempt threw an exception; uuidConnect makes the
            // second and last try.
            if (this.transactProcess.uuidConnect())
            {
                this.transactProcess.mState = STATE_CONNECTED;
                Log.e("DalveTec Server", "Bluetooth Bounded");
                this.transactProcess.mConnectThread = null;
                this.transactProcess.mHandler.obtainMessage(BT_CONNECTED, 0, 0, 0).sendToTarget();
            }
            else
            {
                // The device reference is dropped on failure, and the message goes out before
                // mConnectThread is cleared.
                TransactionProcess.mdevice = null;
                this.transactProcess.mHandler.obtainMessage(BT_CONNECT_FAIL, 0, 0, 0).sendToTarget();
                Log.e("DalveTec Server", "Bluetooth Bounded fail");
                this.transactProcess.mConnectThread = null;
            }
        }
    }

    /**
     * Runs one blocking checkAllCard call. It then turns the returned TLV records into the card
     * type, a status, the PAN, the track 2 text and a map of the other fields, and delivers them
     * through onCheckCardCompleted.
     */
    static class CHECKCARDThread extends Thread
    {
        final TransactionProcess transactProcess;

        private byte[] appendData;

        private int checkCardTimeout;

        private int checkCardType;

        public CHECKCARDThread(TransactionProcess process, int checkCardType, byte[] appendData, int checkCardTimeout)
        {
            transactProcess = process;
            Log.e("DalveTec Server", "create checkCardThread");
            this.checkCardType = checkCardType;
            // A copy, so the caller's array can change after the thread starts without affecting
            // what is sent.
            this.appendData = appendData.clone();
            this.checkCardTimeout = checkCardTimeout;
        }

        @Override
        public void run()
        {
            HashMap<String, Object> cardData = new HashMap<String, Object>();
            byte[] outData = new byte[1024];
            Log.d("DalveTec Server", "checkAllCard Thread run timeout= " + checkCardTimeout);
            // Cleared at the start so that an abort from an earlier check does not end this one.
            TransactionProcess.checkCardAbortFlag = false;
            TransactionProcess.transactListener.onWaitingForCardSwipe();
            // Reset to 0 so that transactProcess sees 1 only when this check reads an NFC
            // swipe-type byte.
            TransactionProcess.isNFC = 0;
            int result=0;
            String pan=null;
            String cardseq=null;
            // checkAllCard blocks this thread for up to the timeout. abortCheckCard can set the
            // flag meanwhile, since it does not take the instance lock.
            result = transactProcess.checkAllCard(checkCardType , appendData, appendData.length, outData, checkCardTimeout);
            Log.e("DalveTec Server", "checkAllCard result: " + result);
            // After an abort the native result and data are discarded and PROCESS_ABORT is
            // reported, with a null PAN, track and map.
            if (TransactionProcess.checkCardAbortFlag)
            {
                Log.e("DalveTec Server", "command was abort.");
                TransactionProcess.transactListener.onCheckCardCompleted(checkCardType, PROCESS_ABORT, null, null, null);
                TransactionProcess.checkCardThread = null;
            }
            else
            {
                int status;
                // More than one byte is needed for a tag and its length. A result of 0 or 1, or a
                // negative one, is passed on as the status with no data.
                if (result > 1) {
                    Log.e("DalveTec Server", "checkAllCard cardData[0]: " + String.format("%02X", outData[0]));
                    status = 0;
                    int offset=0;
                    // Clamped so the walk never reads beyond the 1024-byte buffer even if the
                    // native count is larger.
                    int end = Math.min(result, outData.length);
                    // walk the TLV records returned by the reader
                    do
                    {
                        byte[] tags = new byte[4];
                        tags[0] = outData[offset];
                        offset++;
                        int tagLength = 1;
                        // 31 is 0x1F; a first tag byte with those low five bits set has a second
                        // tag byte.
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
                        // The long form reads the number of length bytes from the low 7 bits,
                        // least significant byte first. For example 82 2C 01 gives 300.
                        if (valueLength >= 128)
                        {
                            // long form: low bits give the count of length bytes, least significant first
                            int iLenOfLen = valueLength - 128;
                            // The count of length bytes only has to fit in the remaining data.
                            // There is no limit of four here, unlike the version readers.
                            if (iLenOfLen > end - offset) {
                                break;
                            }
                            byte[] lengthBytes = new byte[iLenOfLen];
                            Log.e("DalveTec Server", "tag length > 0x80: " + String.format("%02X", valueLength));
                            valueLength = 0;
                            for (int i = 0; i < iLenOfLen; i++)
                            {
                                lengthBytes[i] = outData[offset];
                                valueLength += (lengthBytes[i] & 255) << i * 8;
                                offset++;
                            }
                        }
                        // A negative or overlong value ends the walk. Fields collected before the
                        // bad record are still delivered, along with the status found so far.
                        if (valueLength < 0 || valueLength > end - offset) {
                            break;
                        }
                        String tagLenStr = String.format("%04X", valueLength);
                        Log.e("DalveTec Server", "tag length: " + valueLength);
                        String nameValue = "[" + tagString + "-" + tagLenStr + "]";
                        byte[] tagValue = new byte[valueLength];
                        for (int i = 0; i < valueLength; i++)
                        {
                            tagValue[i] = outData[offset];
                            offset++;
                        }
                        Log.e("DalveTec Server", "Analyze cardData: " + nameValue);
                        // Swipe-type bytes 160, 161 and 162 become CARDTYPE_MAG, CARDTYPE_IC and
                        // CARDTYPE_NFC. Any other value leaves the ctrlMode that was passed in as
                        // the reported card type.
                        if (tagString.compareTo(CARDDATA_SWIPTTYPE) == 0 && valueLength > 0)
                        {
                            if ((tagValue[0] & 0xFF) == 160) {
                                checkCardType = CARDTYPE_MAG;
                            } else if ((tagValue[0] & 0xFF) == 161) {
                                checkCardType = CARDTYPE_IC;
                            } else if ((tagValue[0] & 0xFF) == 162) {
                                checkCardType = CARDTYPE_NFC;
                                TransactionProcess.isNFC=1;
                            }
                        }
                        else if (tagString.compareTo(CARDDATA_ERRORCODE) == 0 && valueLength > 0) {
                            // The status stays 0 unless an error-code record is present, in which
                            // case its first byte, read without sign, replaces it.
                            status=tagValue[0] &0xff;
                        } else if (tagString.compareTo(CARDDATA_TRACK1) == 0) {
                            cardData.put("TRACK1", transactProcess.bytes2CharString(tagValue, valueLength));
                        } else if (tagString.compareTo(CARDDATA_TRACK2) == 0) {
                            // The track 2 text goes to onCheckCardCompleted as its own argument,
                            // not into the map.
                            cardseq= transactProcess.bytes2CharString(tagValue, valueLength);
                        } else if (tagString.compareTo(CARDDATA_TRACK3) == 0) {
                            cardData.put("TRACK3", transactProcess.bytes2CharString(tagValue, valueLength));
                        } else if (tagString.compareTo(CARDDATA_EXP) == 0) {
                            cardData.put("EXPIRE", transactProcess.bytes2CharString(tagValue, valueLength));
                        } else if (tagString.compareTo(CARDDATA_ISICCARD) == 0 && valueLength > 0) {
                            if ((tagValue[0] == 50) || (tagValue[0] == 54)) {
                                cardData.put("isICCARD", true);
                            } else {
                                cardData.put("isICCARD", false);
                            }
                        }
                        else if (tagString.compareTo(CARDDATA_COUNTRYCODE) == 0) {
                            cardData.put("COUNTRYCODE", transactProcess.bytes2CharString(tagValue, valueLength));
                        } else if (tagString.compareTo(CARDDATA_PAN) == 0) {
                            pan=transactProcess.bytes2CharString(tagValue, valueLength);
                            cardData.put("PAN", pan);
                        } else if (tagString.compareTo(CARDDATA_CARDHOLDER) == 0) {
                            cardData.put("CARDHOLDER", transactProcess.bytes2CharString(tagValue, valueLength));
                        } else if (tagString.compareTo(CARDDATA_ATR) == 0) {
                            // ATR and UUID values are stored as hex strings, while the other text
                            // fields use bytes2CharString.
                            cardData.put("ATR", transactProcess.bytes2HexString(tagValue, valueLength));
                        } else if (tagString.compareTo(CARDDATA_UUID) == 0) {
                            cardData.put("UUID", transactProcess.bytes2HexString(tagValue, valueLength));
                        }
                    } while (offset < end);
                }
                else
                {status = result;}
                Log.e("DalveTec Server", "checkCardType: " + checkCardType);
                Log.e("DalveTec Server", "status: " + status);
                Log.e("DalveTec Server", "PAN: " + (pan == null ? null : "<hidden>"));
                // The PAN is passed in full to the listener even though the log above hides it.
                TransactionProcess.transactListener.onCheckCardCompleted(checkCardType, status, pan, cardseq, cardData);
                TransactionProcess.checkCardThread = null;
            }
        }
    }

    /**
     * Runs the transaction dialogue on its own thread. It opens with a two-byte request of 0x02
     * and isNFC, answers request tags much as prepareProcess does, and reports through
     * onTransactResult. On TRANS_END it decodes the host response, the PAN, the key index, the
     * sequence and the script results.
     */
    static class EMVPROCESSThread extends Thread
    {
        final TransactionProcess transactProcess;

        EMVPROCESSThread(TransactionProcess process)
        {
            this.transactProcess = process;
        }

        @Override
        public void run()
        {
            // sendData has room for 8 bytes, but only the first two are sent.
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
            // An abort during the first native call ends the thread with no listener callback at
            // all.
            if (TransactionProcess.checkCardAbortFlag)
            {
                Log.e("DalveTec Server", "command was abort.");
                TransactionProcess.emvThread=null;
                return;
            }
            // A first result of 0 or below skips the dialogue and is reported at the end of run.
            if (result > 0)
            {
                while (result >= 0)
                {
                    Log.e("DalveTec Server", " tagOut: " + this.transactProcess.bytes2HexString(outData, result));
                    int resLength = 0;
                    // Each reply is built in inData from index 0 and its length kept in resLength.
                    // Unlike prepareProcess, malformed GET_RESPONSE and CHECK_CRL packets are
                    // clamped rather than ending the run.
                    switch (outData[0] & 0xFF)
                    {
                        case APP_SELECT:
                            inData[0] = 85;
                            inData[1] = 1;
                            resLength = 2;
                            Log.e("DalveTec Server", "-- APP SELECT --");

                            break;
                        // A positive PIN count n gives 0x55 0x00 plus n bytes; zero or a negative
                        // count declines with 0x55 0x01.
                        case INPUT_PIN:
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

                        case CONFIRM_AMOUNT:
                            inData[0] = 85;
                            inData[1] = 1;
                            resLength = 2;

                            Log.e("DalveTec Server", "-- CONFIRM AMOUNT --");
                            break;
                        case VERIFY_ID:
                            inData[0] = 85;
                            inData[1] = 1;
                            resLength = 2;

                            Log.e("DalveTec Server", "-- VERIFY ID CARD --");
                            break;

                        case KERNEL_MESSAGE:
                            inData[0] = 85;
                            inData[1] = 1;
                            resLength = 2;
                            Log.e("DalveTec Server", "-- KERNEL MESSAGE --");
                            break;
                        case GET_TAG:
                            byte[] respTag = new byte[1024];
                            // The AID length is byte 3 read without sign, and the AID bytes are
                            // taken from byte 4 on.
                            loop = outData[3] & 0xFF;
                            byte[] termlTag= new byte[loop];
                            for (int i = 0; i < loop; i++)
                                termlTag[i]= outData[i + 4];
                            String aidString=this.transactProcess.bytes2HexString(termlTag, loop);
                            Log.e("DalveTec Server", "-- GET TAG --  AID: " + aidString);
                            tempValue = TransactionProcess.transactListener.onGetTerminalTag(aidString, respTag);
                            Log.e("DalveTec Server", "-- GET TAG --  getAIDTag: " + tempValue);
                            inData[0] = 85;
                            inData[1] = (byte) (tempValue >= 0 ? 0 : 1);
                            resLength = 2;
                            for (int i = 0; i < tempValue; i++)
                            {
                                inData[resLength] = respTag[i];
                                resLength++;
                            }
                            Log.e("DalveTec Server", "-- GET TAG --");
                            break;

                        case GET_ALLAID:
                            byte[] respAIDTag = new byte[2048];
                            tempValue = TransactionProcess.transactListener.onGetAllAID(respAIDTag);
                            inData[0] = 85;
                            // Accepted only if the AID list fits inData after the two header
                            // bytes, so at most 1022 bytes; otherwise the reply declines with
                            // 0x01.
                            if (tempValue > 0 && tempValue <= inData.length - 2)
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
                        case GET_RID:
                            byte[] rid = new byte[5];
                            byte[] respMod = new byte[1024];
                            byte[] respExp = new byte[1024];

                            for (int i = 0; i < 5; i++)
                                rid[i] = ((byte)(outData[(i + 1)] & 0xFF));

                            // outData[6] is the key index that follows the five RID bytes.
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
                                // The exponent buffer's first byte is its length. The loop copies
                                // that many bytes plus the length byte itself, so 03 gives 4
                                // bytes.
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
                        case CHECK_PAN:
                            byte[] tag = new byte[128];
                            for (int i = 0; i < result - 1 && i < tag.length; i++)
                            {
                                tag[i] = ((byte)(outData[(i + 1)] & 0xFF));
                            }
                            inData[0] = 85;
                            inData[1] = 1;
                            resLength = 2;
                            break;

                        case CHECK_CRL:
                            Log.e("DalveTec Server", "check CRL:  input length " + result);
                            byte[] rrid = new byte[5];
                            byte[] cais = new byte[5];
                            byte[] serial = new byte[10];
                            for (int i = 0; i < 5; i++)
                            {
                                rrid[i] = ((byte)(outData[(i + 1)] & 0xFF));
                            }
                            cais[0] = outData[6];

                            // The serial length is clamped to 0..10. A result of 12 gives 5 serial
                            // bytes, and a result of 25 gives 10, with the extra bytes ignored.
                            int serialLen = Math.min(Math.max(result - 1 - 6, 0), serial.length);
                            Log.e("DalveTec Server", "GET CRL:  serial length " + serialLen);
                            for (int i = 0; i < serialLen; i++)
                            {
                                serial[i] = ((byte)(outData[(i + 7)] & 0xFF));
                            }
                            Log.e("DalveTec Server", "check CRL:  AID " + this.transactProcess.bytes2HexString(rrid, rrid.length));
                            Log.e("DalveTec Server", "check CRL:  index " + cais);
                            Log.e("DalveTec Server", "check CRL:  serial " + this.transactProcess.bytes2HexString(serial, serialLen));
                            Log.e("DalveTec Server", "-- GET CRL --");
                            inData[0] = 85;
                            int crlResult = TransactionProcess.transactListener.onCheckCRL(this.transactProcess.bytes2HexString(rrid, rrid.length), this.transactProcess.bytes2HexString(cais, 1), this.transactProcess.bytes2HexString(serial, serialLen));
                            if (crlResult == 0)
                                inData[1] = 0;
                            else
                                inData[1] = 1;
                            resLength = 2;
                            break;
                        case GET_RESPONSE:
                            tempValue = (outData[1] & 0xFF) << 8;
                            tempValue += (outData[2] & 0xFF);
                            temp = new byte[1024];
                            // The big-endian length from bytes 1 and 2 is capped at 1021, the
                            // buffer space after the 3-byte header. For example 2000 becomes 1021.
                            tempValue = Math.min(tempValue, Math.min(temp.length, outData.length - 3));
                            for (int i = 0; i < tempValue; i++)
                            {
                                temp[i] = ((byte)(outData[(i + 3)] & 0xFF));
                            }
                            Log.e("DalveTec Server", "get testCasehostInlen: " + tempValue);
                            int hostResult = TransactionProcess.transactListener.HostSendRecv(temp, tempValue, ResponseData, this.transactProcess.testCase);
                            inData[0] = 85;
                            if (hostResult > 0)
                            {
                                this.transactProcess.responseLength = hostResult;
                                Log.e("DalveTec Server", "get testCase Response len: " + this.transactProcess.responseLength + " response: " + this.transactProcess.bytes2HexString(ResponseData, this.transactProcess.responseLength));
                                inData[1] = 0;
                                // An accepted answer is 0x55 0x00, the length as two big-endian
                                // bytes, then the response, so responseLength + 4 bytes.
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

                        case ONLINE_PIN:
                            inData[0] = 85;
                            inData[1] = 0;
                            byte[] PIN = new byte[128];
                            pinLength = TransactionProcess.transactListener.onInputPIN(PIN);
                            Log.e("DalveTec Server", "-- Online Crypt Pin -- length: " + pinLength);
                            // Only the low 8 bits of the PIN count are sent. The status byte is
                            // 0x00 whatever the listener returned.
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

                        // On TRANS_END, byte 1 is the host response code. When it is 0, the next
                        // bytes are a type byte, 5 PAN bytes, 2 key-index bytes, 3 sequence bytes,
                        // then 5-byte script results.
                        case TRANS_END:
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
                            // Any non-zero code is reported with type 0 and every detail null.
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
                                // After the fixed fields loop is 12, so result - 13 bytes of
                                // script results remain. A result of 23 gives 10 bytes, which is
                                // two scripts; 25 gives 12 bytes, still two scripts, and the last
                                // 2 bytes are ignored.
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
                            // The unknown tag value itself is reported as the result code, with
                            // TRANSTYPE_CASH.
                            tempValue = outData[0] & 0xFF;
                            TransactionProcess.transactListener.onTransactResult(tempValue, TRANSTYPE_CASH, null, null, null, null);
                            TransactionProcess.emvThread=null;
                            return;
                    }
                    // PIN responses are not dumped to the log
                    boolean pinResponse = (outData[0] & 0xFF) == INPUT_PIN || (outData[0] & 0xFF) == ONLINE_PIN;
                    Log.e("DalveTec Server", "send tagInLength: " + resLength + "  tagIn:" + (pinResponse ? "<hidden>" : this.transactProcess.bytes2HexString(inData, resLength)));
                    // The reply goes back through the shared native call, and outData is
                    // overwritten with the next packet.
                    result = this.transactProcess.L2ExchangeProcess(inData, resLength, outData);
                }
                // A negative exchange result ends the dialogue. NOT_CONNECTED is reported as
                // RECEIVE_TIMEOUT, and any other value as it is.
                reportTransactResult(result);
                TransactionProcess.emvThread = null;
                return;

            }
            reportTransactResult(result);
            TransactionProcess.emvThread=null;
        }
    }

    /**
     * Runs the same preparation dialogue as prepareProcess on its own thread, from a copy of the
     * config. It leaves its result in the static prepareResult and prepareFlag fields. It differs
     * in clamping the GET_TAG, GET_RESPONSE and CHECK_CRL lengths instead of failing.
     */
    static class PrepareThread extends Thread
    {
      final TransactionProcess process;
      int configDataLength;
      private byte[] configData;

        public PrepareThread(TransactionProcess process, byte[]
             configData, int configDataLength)
        {
            super();
            this.process = process;
            Log.e(TAG,"create PrepareThread");
            // A copy, so the caller may reuse its array once the thread is built.
            this.configData = configData.clone();
            this.configDataLength = configDataLength;
        }

        @Override
        public void run()
        {
            int ret;
            int tagInLength;

            byte[] tagOut = new byte[1024];
            byte[] tagIn = new byte[1024];
            byte[] hostInT = new byte[1024];

            Log.e(TAG,"prepare send before");
            Log.e(TAG,"configData: " +
                 process.bytes2HexString( configData, configDataLength));

            ret = process.L2MainProcess( configData, configDataLength, tagOut );

            Log.e(TAG,"prepare return: " + ret);

            // Checked after the first native call. An abort ends the thread with
            // PREPARE_TRANSACT_FAIL and no callback.
            if(TransactionProcess.checkCardAbortFlag){
                Log.e(TAG,"command was abort.");
                TransactionProcess.emvPrepare = null;
    					  TransactionProcess.prepareResult = PREPARE_TRANSACT_FAIL;
    					  TransactionProcess.prepareFlag = false;
                return;
            }

            // A first result of 0 or below is reported through reportTransactResult and also
            // leaves PREPARE_TRANSACT_FAIL.
            if ( ret <= 0 )
            {
    					  reportTransactResult(ret);
                TransactionProcess.emvPrepare = null;
    					  TransactionProcess.prepareResult = PREPARE_TRANSACT_FAIL;
    					  TransactionProcess.prepareFlag = false;
                return;
            }

            do{
                Log.e(TAG," tagOut: " + process.bytes2HexString( tagOut, ret));

    				    int tag = tagOut[0] & 0x000000FF; 
    				    switch(tag){     //tag0
    				        case APP_SELECT:
    				            tagIn[0] = 0x55;
    				            tagIn[1] = 0x01;
    				            tagInLength = 2;
    				            Log.e(TAG,"-- APP SELECT --");
    				            break;
    				        case INPUT_PIN:
    									  tagIn[0] = 0x55;
    										byte[] pinValue = new byte[1024];
    									  int pinLength = TransactionProcess.transactListener.onInputPIN(pinValue);
    										if(pinLength > 0){
    						           // index starts at 1 and is incremented before each write,
    						           // so n PIN bytes fill tagIn[2..n+1] and the reply is n + 2
    						           // bytes.
    						           int index = 1;
                           tagIn[1] =  (byte)0x00;
    											 for( int i = 0;  i < pinLength; i++ ){
    							         	 tagIn[++index] = pinValue[i];			
    							         }
                           tagInLength = index + 1;
    										}else{
    											 tagIn[1] = (byte)0x01;
    						           tagInLength = 2;
    										}

    				            Log.e(TAG,"-- INPUT PIN --");
    				            break;
    				        case CONFIRM_AMOUNT:
    				            tagIn[0] = 0x55;
    				            tagIn[1] = 0x01;
    				            tagInLength = 2;
    				            Log.e(TAG,"-- CONFIRM AMOUNT --");
    				            break;
    				        case VERIFY_ID:
    				            tagIn[0] = 0x55;
    				            tagIn[1] = 0x01;
    				            tagInLength = 2;
    				            Log.e(TAG,"-- VERIFY ID CARD --");
    				            break;
    				        case KERNEL_MESSAGE:
    				            tagIn[0] = 0x55;
    				            tagIn[1] = 0x01;
    				            tagInLength = 2;
    				            Log.e(TAG,"-- KERNEL MESSAGE --");
    				            break;
    				        case GET_TAG:{   //get TTL
    				            byte[] tagValue = new byte[1024];

    										// The AID length is byte 3 read without sign and
    										// capped at 1020, the room after the 4-byte header.
    										int aidLen = Math.min(tagOut[3] & 0xFF, tagOut.length - 4);
    										byte[] aid = new byte[aidLen];

    				            for( int i = 0; i < aidLen ; i++){
    				            	aid[i] = tagOut[4+i];
    				            }

    				            String str_aid = process.bytes2HexString( aid, aidLen );

    				            Log.e(TAG,"-- GET TAG --  AID: " + str_aid);

    										int getAIDTag = TransactionProcess.transactListener.onGetTerminalTag(str_aid,tagValue);
    										Log.e(TAG,"-- GET TAG --  getAIDTag: " + getAIDTag);
    										tagIn[0] = 0x55;

                        int index = 1;
                            tagIn[1] =  (byte)(getAIDTag >= 0 ? 0x00 : 0x01);

    					   			    for( int i = 0;  i < getAIDTag; i++ ){
    					     	    	    tagIn[++index] = tagValue[i];			
    						              }
                            tagInLength = index + 1;
    				            Log.e(TAG,"-- GET TAG --");
    				            break;
    					      }
    				        case GET_ALLAID:
    				       			  byte[] getAllAID = new byte[2048];
    										int ln = TransactionProcess.transactListener.onGetAllAID(getAllAID);
    										tagIn[0] = 0x55;
                        // The count must fit after the two header bytes, so at most 1022;
                        // otherwise the reply declines with 0x01.
                        if( ln > 0 && ln <= tagIn.length - 2 ){
                            int index = 1;
                            tagIn[1] =  (byte)0x00;
    					   			    for( int i = 0;  i < ln; i++ ){
    					     	    	    tagIn[++index] = getAllAID[i];			
    						              }
                            tagInLength = index + 1;
    					          }else{
    						           tagIn[1] =  (byte)0x01;
    						           tagInLength = 2;
    						        }
                    Log.e(TAG,"-- GET ALL AID --");
    				            break;
    				        case GET_RID:{           //get RID
    				            byte[] RID = new byte[5];
                        byte[] modulus = new byte[1024];
                        byte[] exponent = new byte[1024];
    		  		          for( int i = 0; i < 5; i++ ){
    				              RID[i] = (byte)(tagOut[i+1] & 0xFF);
    				           }

    				           int getRIDlen = TransactionProcess.transactListener.onGetRID( RID, RID.length, tagOut[6], modulus, exponent );
    				           tagIn[0] = 0x55;
                       if( getRIDlen > 0 ){
                       	   int index =1;
    	       					 tagIn[1] = (byte)0x00;
    	     			       // The modulus buffer begins with a two-byte big-endian length. The
    	     			       // loop copies that prefix plus the modulus, so 00 80 gives 130
    	     			       // bytes.
    	     			       int modulusLen = ((modulus[0] & 0xFF) << 8) + (modulus[1] & 0xFF);
    	     			       for( int i = 0; i < modulusLen + 2; i++ ){                //include length
    	     	           	    tagIn[++index] =  modulus[i];
    	     	             }
    	     			       int expLen = exponent[0];
                       for( int i = 0; i < expLen + 1 ; i++){                          //include length
       	                  tagIn[++index] =  exponent[i];
    				             }
    			           Log.e(TAG," moduleExp: len: " + expLen + " exp: " +process.bytes2HexString( exponent, expLen + 1 ));
    			           tagInLength  = index + 1;
    			          }else{
    	               tagIn[1] = (byte)0x01;
    		             tagInLength  = 2;
    	     	        }
    				          break;
    				        }
    				        case CHECK_PAN:{
    				            byte[] compHash = new byte[128];
                        for( int i = 0; i < Math.min(ret - 1, compHash.length) ; i++){
                            compHash[i] =  (byte)(tagOut[i+1] & 0xFF);
                        }
    				            tagIn[0] = 0x55;
    				            tagIn[1] = (byte)0x01;
                        tagInLength = 2;
    				            break;
    				        }

    				        case GET_RESPONSE:{
                        int testCasehostInlen = ((tagOut[1]&0xFF)<<8) + (tagOut[2]&0xFF);
                        byte[] testCaseHostIn = new byte[1024];
                        // The request length is capped at 1021 bytes instead of ending the
                        // preparation as prepareProcess does.
                        testCasehostInlen = Math.min(testCasehostInlen, Math.min(testCaseHostIn.length, tagOut.length - 3));
                        for( int i = 0; i < testCasehostInlen; i++ ){
                            testCaseHostIn[i] =  (byte)(tagOut[i+3] & 0xFF);
                        }
                        Log.e(TAG,"get testCasehostInlen: " +  testCasehostInlen);
                        int testCaseRValue = TransactionProcess.transactListener.HostSendRecv(testCaseHostIn, testCasehostInlen, hostInT,process.testCase);

    			              tagIn[0] = 0x55;
    					          // A positive answer is relayed as 0x55 0x00, a two-byte
    					          // big-endian length, then the data. Anything else declines with
    					          // 0x55 0x01 and resets responseLength to 0.
    					          if( testCaseRValue > 0 ){
    				        	    process.responseLength = testCaseRValue;
                     		Log.e(TAG,"get testCase Response len: " +  process.responseLength  + " response: " + process.bytes2HexString(hostInT,process.responseLength));
                     		tagIn[1] = (byte)0x00;
                     		tagIn[2] = (byte)((process.responseLength >> 8) & 0xff);
                        tagIn[3] = (byte)(process.responseLength  & 0xff);
                        int index = 3;

    			               for( int i = 0; i < process.responseLength; i++ ){
    			              	    tagIn[++index] = hostInT[i];
    			                }
    				              tagInLength =  index + 1;
    				            }else{                                //error code or endFlowFlag
    				        	    process.responseLength = 0;
    		                   	tagIn[1] = (byte)0x01;
    	                     tagInLength =  2;
    			              }
    			              break;
    			          }

    				        case ONLINE_PIN:{
    				            byte[] offlinePin = new byte[128];
    				            tagIn[0] = 0x55;
    				            tagIn[1] = 0x00;
    									  pinLength = TransactionProcess.transactListener.onInputPIN( offlinePin );
    				            Log.e(TAG,"-- Online Crypt Pin -- length: " + pinLength);
                        // The length byte sits at index 2. The reply is 3 bytes plus the PIN, and
                        // the status is 0x00 even when the listener returns nothing.
                        int index = 2;
                        tagIn[index++] =  (byte)pinLength;
    				            if( pinLength != 0 )
    				            {
                             for( int i = 0; i < pinLength; i++ )
    				                 {
    				               	      tagIn[index++] =  offlinePin[i];
    				                 }
    				             }
    				            tagInLength = index;
    				            Log.e(TAG,"-- Online Crypt Pin --");
    				            break;
    				        }
    				        case CHECK_CRL:{

                        Log.e(TAG,"check CRL:  input length " + ret);
    				            byte[] RID = new byte[5];
    				            byte[] indexTmp = new byte[5];
                        byte[] checkcPN = new byte[10];

    		  		          for( int i = 0; i < 5; i++ ){
    				              RID[i] = (byte)(tagOut[i+1] & 0xFF);                        //AID
    				           }

                       indexTmp[0] = tagOut[6];                                               //index
    				           // The serial length is clamped to 0..10. For example ret 9 gives 2
    				           // serial bytes.
    				           int CPNLen = Math.max(0, Math.min((ret - 1) - 6, checkcPN.length));    //checkCPN len
    				           Log.e(TAG,"GET CRL:  serial length " + CPNLen);
    		  		          for( int i = 0; i < CPNLen; i++ ){
    				              checkcPN[i] = (byte)(tagOut[i+7] & 0xFF);                        //serialNumber
    				           }

    				           Log.e(TAG,"check CRL:  AID " + process.bytes2HexString(RID, 5));
    				           Log.e(TAG,"check CRL:  index " + process.bytes2HexString(indexTmp, 1));
    				           Log.e(TAG,"check CRL:  serial " + process.bytes2HexString(checkcPN, CPNLen));

    				           Log.e(TAG,"-- GET CRL --");
    				           tagIn[0] = 0x55;

           				     String str_RID = process.bytes2HexString( RID, 5 );
                   	    String str_indexTmp = process.bytes2HexString( indexTmp, 1);
                   	    String str_checkcPN = process.bytes2HexString(checkcPN , CPNLen );
                 				int retCheckCRL = TransactionProcess.transactListener.onCheckCRL( str_RID, str_indexTmp, str_checkcPN );           

                        if( retCheckCRL == 0 )
                        {
    				              tagIn[1] = 0x00;
    				            }else{
                         tagIn[1] = 0x01;
    				             }
                        tagInLength = 2;

    				            break;
    				        }				        
    				        case TRANS_END:
    				            TransactionProcess.emvPrepare = null;
    				            // As in prepareProcess, the byte after the tag, read without sign,
    				            // becomes prepareResult, and no listener callback is made.
    				            TransactionProcess.prepareResult = tagOut[1]&0x000000FF;
    						        TransactionProcess.prepareFlag = false;
    							      return;
    				        default:
    				            Log.e(TAG," tag: " + tag + " not found");
    				            TransactionProcess.emvPrepare = null;
    	                  TransactionProcess.prepareResult = PREPARE_TRANSACT_FAIL;
    						        TransactionProcess.prepareFlag = false;
    							      return;
    				    }


                    Log.e(TAG,"send tagInLength: " + tagInLength + "  tagIn:" + process.bytes2HexString(tagIn, tagInLength));
                    // A negative return leaves the loop. Zero or above is treated as the next
                    // packet.
                    ret = process.L2ExchangeProcess( tagIn, tagInLength, tagOut);
            }while(ret >= 0 );

    			  // A negative exchange result is reported, and prepareResult becomes 175 (0xAF),
    			  // the same code prepareProcess uses.
    			  reportTransactResult(ret);

            TransactionProcess.emvPrepare = null;
    	      TransactionProcess.prepareResult = 175;
    			  TransactionProcess.prepareFlag = false;
            return;
        }

    }

    /**
     * Runs the native firmware update away from the caller. It clears updateFirmwareThread when
     * the call returns, and only then does updateFirmware accept another file.
     */
    static class UPDATEThread extends Thread
    {
        final TransactionProcess process;
        String firmwareFile ;

        public UPDATEThread(TransactionProcess process, String firmwareFile )
        {
            super();
            this.process = process;
            Log.e(TAG,"create UPDATEThread");
            this.firmwareFile = firmwareFile;
        }

        @Override
        public void run()
        {
            process.updateDeviceFireware(firmwareFile);
            TransactionProcess.updateFirmwareThread = null;
        }

    }

    /**
     * Waits for stream data by polling available() every millisecond, then does one read into the
     * given array. The outcome goes into read_len: the byte count, NOT_CONNECTED with
     * STATE_DISCONNECTED on an I/O error, or RECEIVE_TIMEOUT on interrupt. There is no time limit
     * of its own; only data, readStopFlag, an error or an interrupt end it.
     */
    static class readThread extends Thread
    {
        final TransactionProcess process;
        byte[] in;
        int length = 0;

        public readThread(TransactionProcess process, byte[] in, int length )
        {
            super();
            this.process = process;
            this.in = in;
            this.length = length;
        }

        @Override
        public void run()
        {
            int bytes=0;
            while( true )
            {      
                /* read Status */
                try {
                        Thread.sleep(1);
                    	bytes = TransactionProcess.mmInStream.available();
                } catch (IOException e) {
                    	Log.e(TAG, "Exception during InStream.available: ", e);
                    	// An I/O error while polling marks the link as lost, so write and read
                    	// refuse until the next connect.
                    	TransactionProcess.read_len = NOT_CONNECTED;

                    	process.mState = STATE_DISCONNECTED;
                     	return;
                } catch (InterruptedException e) {
    						  	TransactionProcess.read_len = RECEIVE_TIMEOUT;
                     	return;
                }

                // Data takes priority over the stop flag when both are present in the same pass.
                if( bytes > 0 ) break;
                else if( TransactionProcess.readStopFlag ) break;
            }

            // When the loop ended because of readStopFlag, read_len is left as it was.
            if( bytes > 0 )
            {
                try {
                    // The read is limited to length bytes, so it may leave more data waiting in
                    // the stream.
                    TransactionProcess.read_len = TransactionProcess.mmInStream.read(in, 0, length);
                } catch (IOException e) {
                	Log.e(TAG, "Exception during read: ", e);
    				TransactionProcess.read_len = NOT_CONNECTED;
                	process.mState = STATE_DISCONNECTED;
                }

                Log.i(TAG,"read thread end");
            }
            else
            {
                Log.i(TAG,"read timeout, read thread stop, end");
            }

    			return;
        }
    }
}
