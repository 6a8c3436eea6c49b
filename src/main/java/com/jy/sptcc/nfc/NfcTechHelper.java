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
     * Any mode other than exactly "ONLINE", null included, takes the queryInfo path.
     */
    static String[] executeMode(CardCommands cardcommands, String s, String... as)
    {
        if ("ONLINE".equals(s))
        {
            return CardReader.queryDetail(cardcommands, as);
        } else
        {
            return CardReader.queryInfo(cardcommands, as);
        }
    }
    
    static String[] executeCommands(CardCommands cardcommands, String... as)
    {
    	return CardReader.readFields(cardcommands, as);
    }

    static String[] executeAlternate(CardCommands cardcommands)
    {
        return CardReader.readCardData(cardcommands);
    }

    /**
     * As above, only "ONLINE" selects readExtra; every other mode goes to queryInfo.
     */
    static String[] executeAlternateMode(CardCommands cardcommands, String s, String... as)
    {
        if ("ONLINE".equals(s))
        {
            return CardReader.readExtra(cardcommands, as);
        } else
        {
            return CardReader.queryInfo(cardcommands, as);
        }
    }
    
    static String[] executeAlternateCommands(CardCommands cardcommands, String... as)
    {
    	return CardReader.queryHistory(cardcommands, as);
    }

    public static String techLists[][];
    public static IntentFilter techFilters[];

    /**
     * Each inner array holds one technology, so a tag matches if it supports any one of IsoDep,
     * NfcV, NfcF or NfcA.
     */
    static 
    {
        String as[][];
        try
        {
            as = (new String[][] {
                new String[] {
                    IsoDep.class.getName()
                }, new String[] {
                    NfcV.class.getName()
                }, new String[] {
                    NfcF.class.getName()
                }, new String[] {
                    NfcA.class.getName()
                }
            });
            techLists = as;
            // If this throws, the exception is swallowed and techFilters stays null, while
            // techLists is already set.
            techFilters = (new IntentFilter[] {
                new IntentFilter("android.nfc.action.TECH_DISCOVERED", "*/*")
            });
        }
        catch(Exception e)
        {
            
        }
    }
}
