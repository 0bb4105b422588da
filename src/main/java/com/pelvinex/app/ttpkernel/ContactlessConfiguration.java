package com.pelvinex.app.ttpkernel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shared terminal data (tag hex string to value) and CA keys that performTransaction reads.
 * getTerminalData returns the stored map itself, so the kernel's additions stay in it.
 */
public class ContactlessConfiguration {

    private static ContactlessConfiguration instance = null;

    private HashMap<String, byte[]> terminalData = new HashMap<String, byte[]>();

    private List caKeys = new ArrayList();

    private ContactlessConfiguration() {
    }

    public static synchronized ContactlessConfiguration getInstance() {
        if (instance == null) {
            instance = new ContactlessConfiguration();
        }
        return instance;
    }

    public HashMap<String, byte[]> getTerminalData() {
        return terminalData;
    }

    public void setTerminalData(HashMap<String, byte[]> terminalData) {
        this.terminalData = terminalData;
    }

    public List getCAKeys() {
        return caKeys;
    }

    public void setCAKeys(List caKeys) {
        this.caKeys = caKeys;
    }
}
