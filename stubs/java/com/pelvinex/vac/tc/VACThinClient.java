// Stand-in for the VAC thin-client EMV kernel, for builds and tests on this machine; only what ContactlessKernel calls.
package com.pelvinex.vac.tc;

import android.content.Context;
import android.util.ArrayMap;

import com.pelvinex.vac.tc.emvconverter.EmvReader;
import com.pelvinex.vac.tc.emvconverter.Transaction;
import com.pelvinex.vac.tc.emvconverter.Utils;

import java.util.List;

/**
 * Runs one step against the card: SELECT PPSE through transaction.emvReader, then sets
 * finalStatus from the status word, and on 9000 the reply's TLVs and a CVM taken from its 9F34
 * (CVM Results). A reader exception propagates to the caller.
 */
public class VACThinClient {

    private static final byte[] SELECT_PPSE = {0x00, (byte) 0xA4, 0x04, 0x00, 0x0E,
            '2', 'P', 'A', 'Y', '.', 'S', 'Y', 'S', '.', 'D', 'D', 'F', '0', '1', 0x00};

    private static VACThinClient instance = null;

    public interface TransactionCallback {
        void onProgress(int status, Transaction transaction);

        void onComplete(int status, Transaction transaction);

        void onFailure(int status, Transaction transaction);

        void onCVM(int status, Transaction transaction);
    }

    public static synchronized VACThinClient getInstance() {
        if (instance == null) {
            instance = new VACThinClient();
        }
        return instance;
    }

    public void init(Context context, String configPath, String licence, Object listener) {
    }

    public void clearInternalData() {
    }

    public void startTransaction(Context context, Transaction transaction, TransactionCallback callback,
                                 ArrayMap<Object, Object> terminalData, List caKeys) throws Exception {
        EmvReader reader = transaction.emvReader;
        byte[] reply = reader.sendAndReceive(SELECT_PPSE);
        int sw = reply == null || reply.length < 2 ? -1
                : ((reply[reply.length - 2] & 0xFF) << 8) | (reply[reply.length - 1] & 0xFF);
        if (sw == 0x9000) {
            Utils.putTlvs(reply, 0, reply.length - 2, transaction.resultTlv);
            transaction.cvm = cvmOf(transaction.resultTlv.get("9F34"));
            transaction.finalStatus = "COMPLETED";
        } else if (sw == 0x6A82 || sw == 0x6A83 || sw == 0x6A88) {
            transaction.finalStatus = "TRYNEXT";
        } else if (sw == 0x6985) {
            transaction.finalStatus = "DECLINED";
        } else {
            transaction.finalStatus = "TERMINATED";
        }
        if (callback != null) {
            callback.onComplete(sw, transaction);
        }
    }

    // 9F34 byte 3 = 01 (failed) declines; otherwise byte 1's method: 1E signature, 02 online PIN,
    // 1F or no 9F34 none; other methods give no CVM (null).
    private static String cvmOf(byte[] cvmResults) {
        if (cvmResults == null || cvmResults.length < 3) {
            return "CVMNotRequired";
        }
        if (cvmResults[2] == 0x01) {
            return "CVMDeclined";
        }
        switch (cvmResults[0] & 0x3F) {
            case 0x1E: return "CVMSignature";
            case 0x02: return "CVMOnlinePIN";
            case 0x1F: return "CVMNotRequired";
        }
        return null;
    }
}
