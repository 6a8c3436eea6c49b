/*
 * Maps each NfcTagRunner operation onto a CardReader call. It also builds the static tech lists
 * and intent filter used for NFC tech discovery.
 */
package com.jy.sptcc.nfc;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;

import com.jy.sptcc.nfc.apdu.CardCommands;
import com.jy.sptcc.nfc.transaction.CardReader;

@SuppressLint("NewApi")
public final class NfcTechHelper
{
    static String[] executeDefault(CardCommands cardcommands)
    {
        return CardReader.readRecords(cardcommands);
    }

    /**
     * "ONLINE".equals(mode) is null-safe, so a null or unknown mode takes the queryInfo branch.
     */
    static String[] executeMode(CardCommands cardcommands, String mode, String... params)
    {
        if ("ONLINE".equals(mode))
        {
            return CardReader.queryDetail(cardcommands, params);
        } else
        {
            return CardReader.queryInfo(cardcommands, params);
        }
    }
    
    static String[] executeCommands(CardCommands cardcommands, String... params)
    {
    	return CardReader.readFields(cardcommands, params);
    }

    static String[] executeAlternate(CardCommands cardcommands)
    {
        return CardReader.readCardData(cardcommands);
    }

    static String[] executeAlternateMode(CardCommands cardcommands, String mode, String... params)
    {
        if ("ONLINE".equals(mode))
        {
            return CardReader.readExtra(cardcommands, params);
        } else
        {
            return CardReader.queryInfo(cardcommands, params);
        }
    }
    
    static String[] executeAlternateCommands(CardCommands cardcommands, String... params)
    {
    	return CardReader.queryHistory(cardcommands, params);
    }

    /**
     * Each inner array is a set of techs that a tag must all support, and the outer array lists
     * alternatives. A tag with any one of these four techs therefore matches.
     */
    public static String techLists[][];
    public static IntentFilter techFilters[];

    static 
    {
        try
        {
            techLists = new String[][] {
                new String[] {
                    IsoDep.class.getName()
                }, new String[] {
                    NfcV.class.getName()
                }, new String[] {
                    NfcF.class.getName()
                }, new String[] {
                    NfcA.class.getName()
                }
            };
            // The IntentFilter constructor that takes a MIME type declares the checked
            // MalformedMimeTypeException, so this block needs its catch. If it threw, techLists
            // would already be set and techFilters would stay null.
            techFilters = (new IntentFilter[] {
                new IntentFilter("android.nfc.action.TECH_DISCOVERED", "*/*")
            });
        }
        catch(Exception e)
        {
            
        }
    }
}
