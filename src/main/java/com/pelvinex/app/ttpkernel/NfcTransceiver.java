package com.pelvinex.app.ttpkernel;

import java.io.IOException;

/**
 * The card link that ContactlessKernel sends each command APDU through.
 */
public interface NfcTransceiver {

    boolean isCardPresent();

    /**
     * Sends a command APDU and returns the card's response, status word last.
     */
    byte[] transceive(byte[] command) throws IOException;
}
