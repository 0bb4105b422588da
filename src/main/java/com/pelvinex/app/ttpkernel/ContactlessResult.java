package com.pelvinex.app.ttpkernel;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Shared outcome of the last transaction: result TLVs, final outcome, and the last command and
 * status word exchanged with the card. clear() drops all of them.
 */
public class ContactlessResult {

    private static ContactlessResult instance = null;

    private HashMap<String, byte[]> data = null;
    private TtpOutcome finalOutcome = null;
    private byte[] lastCommand = null;
    private byte[] lastSW = null;

    private ContactlessResult() {
    }

    public static synchronized ContactlessResult getInstance() {
        if (instance == null) {
            instance = new ContactlessResult();
        }
        return instance;
    }

    public void clear() {
        data = null;
        finalOutcome = null;
        lastCommand = null;
        lastSW = null;
    }

    public HashMap<String, byte[]> getData() {
        return data;
    }

    public void setData(HashMap<String, byte[]> data) {
        this.data = data;
    }

    public TtpOutcome getFinalOutcome() {
        return finalOutcome;
    }

    public void setFinalOutcome(TtpOutcome finalOutcome) {
        this.finalOutcome = finalOutcome;
    }

    public byte[] getLastCommand() {
        return lastCommand;
    }

    public void setLastCommand(byte[] lastCommand) {
        this.lastCommand = lastCommand;
    }

    public byte[] getLastSW() {
        return lastSW;
    }

    /**
     * Keeps the status word, the last two bytes of the given response; a shorter response is kept
     * whole.
     */
    public void setLastSW(byte[] response) {
        this.lastSW = (response == null || response.length < 2)
                ? response : Arrays.copyOfRange(response, response.length - 2, response.length);
    }
}
