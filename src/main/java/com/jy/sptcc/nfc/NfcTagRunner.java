/*
 * Static entry points that wrap a transport in a CardCommands implementation and pass it to
 * NfcTechHelper, which picks the CardReader operation. Tag methods take the tag from the intent's
 * android.nfc.extra.TAG extra and use it only through IsoDep. Bluetooth methods wrap a
 * BtMessageHandler in ApduBuilder, and process methods wrap a TransactionProcess in WalkposApdu.
 */
package com.jy.sptcc.nfc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Parcelable;

import com.jy.sptcc.nfc.apdu.ApduBuilder;
import com.jy.sptcc.nfc.apdu.IsoDepApdu;
import com.jy.sptcc.nfc.apdu.WalkposApdu;
import com.dalvetec.device.TransactionProcess;

@SuppressLint("NewApi")
public final class NfcTagRunner
{
    /**
     * Returns null when the intent carries no tag or the tag does not support IsoDep, since
     * IsoDep.get returns null then. Every tag method below follows this rule.
     */
    public static String[] runOnTag(Intent intent)
    {
        Parcelable parcelable = intent.getParcelableExtra("android.nfc.extra.TAG");
        if(parcelable != null)
        {
            IsoDep isodep = IsoDep.get((Tag)parcelable);
            if(isodep != null)
                return NfcTechHelper.executeDefault(new IsoDepApdu(isodep));
        }
        return null;
    }

    /**
     * Mode "ONLINE" leads to CardReader.queryDetail; any other mode leads to queryInfo.
     */
    public static String[] runOnTagMode(Intent intent, String mode, String... params)
    {
        Parcelable parcelable = intent.getParcelableExtra("android.nfc.extra.TAG");
        if(parcelable != null)
        {
            IsoDep isodep = IsoDep.get((Tag)parcelable);
            if(isodep != null)
                return NfcTechHelper.executeMode(new IsoDepApdu(isodep), mode, params);
        }
        return null;
    }
    
	/**
	 * Routes to executeAlternateCommands, i.e. CardReader.queryHistory; runOnTagAltCommands is the
	 * method that reaches readFields.
	 */
	public static String[] runOnTagCommands(Intent intent, String... params)
	{
		Parcelable parcelable = intent.getParcelableExtra("android.nfc.extra.TAG");
		if(parcelable != null)
		{
			IsoDep isodep = IsoDep.get((Tag)parcelable);
			if(isodep != null)
				return NfcTechHelper.executeAlternateCommands(new IsoDepApdu(isodep), params);
		}
		return null;
	}

    public static String[] runOnBluetooth(BtMessageHandler btmessagehandler)
    {
        return NfcTechHelper.executeDefault(new ApduBuilder(btmessagehandler));
    }

    public static String[] runOnBluetoothMode(BtMessageHandler btmessagehandler, String mode, String... params)
    {
        return NfcTechHelper.executeMode(new ApduBuilder(btmessagehandler), mode, params);
    }

    /**
     * Same dispatch as the Bluetooth pair, with WalkposApdu over the given TransactionProcess.
     */
    public static String[] runOnProcess(TransactionProcess transactionprocess)
    {
        return NfcTechHelper.executeDefault(new WalkposApdu(transactionprocess));
    }

    public static String[] runOnProcessMode(TransactionProcess transactionprocess, String mode, String... params)
    {
        return NfcTechHelper.executeMode(new WalkposApdu(transactionprocess), mode, params);
    }

    /**
     * The alternate family runs CardReader.readCardData here. In runOnTagAltMode, "ONLINE" selects
     * readExtra and other modes fall back to queryInfo.
     */
    public static String[] runOnTagAlt(Intent intent)
    {
        Parcelable parcelable = intent.getParcelableExtra("android.nfc.extra.TAG");
        if(parcelable != null)
        {
            IsoDep isodep = IsoDep.get((Tag)parcelable);
            if(isodep != null)
                return NfcTechHelper.executeAlternate(new IsoDepApdu(isodep));
        }
        return null;
    }

    public static String[] runOnTagAltMode(Intent intent, String mode, String... params)
    {
        Parcelable parcelable = intent.getParcelableExtra("android.nfc.extra.TAG");
        if(parcelable != null)
        {
            IsoDep isodep = IsoDep.get((Tag)parcelable);
            if(isodep != null)
                return NfcTechHelper.executeAlternateMode(new IsoDepApdu(isodep), mode, params);
        }
        return null;
    }

    public static String[] runOnTagAltCommands(Intent intent, String... params)
    {
        Parcelable parcelable = intent.getParcelableExtra("android.nfc.extra.TAG");
        if(parcelable != null)
        {
            IsoDep isodep = IsoDep.get((Tag)parcelable);
            if(isodep != null)
                return NfcTechHelper.executeCommands(new IsoDepApdu(isodep), params);
        }
        return null;
    }

}
