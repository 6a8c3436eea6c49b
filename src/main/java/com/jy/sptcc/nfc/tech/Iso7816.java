package com.jy.sptcc.nfc.tech;

import android.nfc.tech.IsoDep;

import com.jy.sptcc.nfc.apdu.ApduResponse;
import com.jy.sptcc.nfc.apdu.CardCommands;
import com.jy.sptcc.nfc.apdu.IsoDepApdu;

/**
 * The ISO 7816 card as pboc/ reads it: a {@link Tag} sending the project's card commands over any
 * transport, and the {@link Response} of each.
 */
public final class Iso7816 {
    private Iso7816() {
    }

    /** A card reached through its {@link CardCommands}. */
    public static final class Tag {
        private final CardCommands commands;

        public Tag(IsoDep tech) {
            this(new IsoDepApdu(tech));
        }

        public Tag(CardCommands commands) {
            this.commands = commands;
        }

        public void connect() {
            commands.isReady();
        }

        public void close() {
            commands.reset();
        }

        /** Selects an application by its name. */
        public Response selectByName(byte... name) {
            return new Response(commands.selectApplication(name));
        }

        public Response readBinary(int sfi) {
            return new Response(commands.readBinary(sfi));
        }

        /** The electronic purse's balance (P2 02), the one the commands ask; isEP is always true here. */
        public Response getBalance(boolean isEP) {
            return new Response(commands.getBalance());
        }

        /** The current record (record number 0) of the file. */
        public Response readRecord(int sfi) {
            return readRecord(sfi, 0);
        }

        public Response readRecord(int sfi, int index) {
            return new Response(commands.readRecord(sfi, index));
        }
    }

    /** A card's reply: success is status 9000; the bytes are the data without the status. */
    public static final class Response {
        private final ApduResponse response;

        Response(ApduResponse response) {
            this.response = response;
        }

        public boolean isOkey() {
            return response.isSuccess();
        }

        /** The data without the status bytes; empty when the command failed. */
        public byte[] getBytes() {
            return response.getBytes();
        }

        public int size() {
            return getBytes().length;
        }
    }
}
