package com.jy.sptcc.nfc;

/**
 * Application contract class.
 */
public final class R
{
    /**
     * Inner class for drawable resources.
     */
    public static final class drawable
    {
        /**
         * Icon resource identifier.
         */
        public static final int icon = 2130837515;
    }

    /**
     * Inner class for string resources.
     */
    public static final class string
    {
        /**
         * Application name resource identifier.
         */
        public static final int app_name = 2131034113;

        /**
         * 'Hello' phrase resource identifier.
         */
        public static final int hello = 2131034112;
    }

    /**
     * Inner class for XML resources.
     */
    public static final class xml
    {
        /**
         * NFC technology filter.
         */
        public static final int nfc_tech_filter = 2130968577;
    }
}
