/*
 * Runs a contactless card transaction through VACThinClient and packs the outcome into the shared
 * ContactlessResult. getInstance(Context) builds the single instance, which initialises the thin
 * client and records kernel version data. performTransaction then builds a Transaction from the
 * terminal data in ContactlessConfiguration and starts it. An inner NfcEmvReader sends each
 * command through the NfcTransceiver and records it on the result. When the transaction returns,
 * the final status and CVM strings are mapped to TtpOutcome and TtpCVMKernelOutcome values. On an
 * exception, a method name built by decodeString is called reflectively on the exception.
 */
package com.pelvinex.app.ttpkernel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.guard.reflect.MethodCache;
import com.guard.state.DecodeCursor;
import com.pelvinex.vac.tc.VACThinClient;
import com.pelvinex.vac.tc.emvconverter.EmvReader;
import com.pelvinex.vac.tc.emvconverter.Transaction;
import com.pelvinex.vac.tc.emvconverter.Utils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactlessKernel {

    /**
     * Holds the 15 source chars that decodeString reads from, starting at the caller's offset;
     * offset plus length must stay within these 15.
     */
    private static char[] encodedChars;
    private static long decodeKey;

    static {
        // Fills encodedChars and decodeKey when the class loads, so decodeString can run from the
        // constructor onward.
        initEncodedChars();
    }

    private final static  String LOG_TAG = ContactlessKernel.class.getSimpleName();
    /**
     * Static, yet set through the instance constructor; performTransaction passes it to
     * startTransaction.
     */
    private static Context context = null;

    private static ContactlessKernel contactlessKernel = null;

    private NfcTransceiver nfcTransceiver;

    /**
     * Static so the inner NfcEmvReader can record each command and response on the same object
     * that performTransaction returns.
     */
    private static ContactlessResult result = null;

    /**
     * Turns the thin client's finalStatus string into a TtpOutcome; a status not in the map yields
     * null.
     */
    private static HashMap<String, TtpOutcome> responseMap = new TransactionOutcomeMap();

    private static HashMap<String, TtpCVMKernelOutcome> cvmResultMap = new HashMap<String,TtpCVMKernelOutcome>()
    {
        {
            put("CVMNotRequired", TtpCVMKernelOutcome.CVM_NOT_REQUIRED);
            put("CVMSignature", TtpCVMKernelOutcome.SIGNATURE);
            put("CVMOnlinePIN", TtpCVMKernelOutcome.ONLINE_PIN);
            put("CVMDeclined", TtpCVMKernelOutcome.CVM_DECLINED);
        }
    };


    /**
     * Stays null until the constructor runs; getKernelData returns whatever is here.
     */
    private static HashMap<String,byte[]> kernelInfoData = null;

    private ContactlessKernel(Context context){
        this.context = context;
        try {
            // The thin client is initialised before kernelInfoData is created, so if init throws,
            // the map stays null.
            VACThinClient.getInstance().init(context, "", "", null);
            kernelInfoData = new HashMap<String, byte[]>();
            kernelInfoData.put(Utils.shortToString((short) -8446), Version.getVersion());
        } catch (Exception e) {
            // Calls an encoded Throwable method on the caught exception
            try {
                long threadTime = SystemClock.currentThreadTimeMillis();
                // With a non-negative thread time the comparison yields 1, so length is 15 and the
                // whole of encodedChars is read.
                int length = (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 14;
                int offset = ViewConfiguration.getScrollBarSize() >> 8;
                char key = (char) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 42499);
                Object[] decoded = new Object[1];
                decodeString(length, offset, key, decoded);
                // Looks up a public no-argument Throwable method by the decoded name and invokes
                // it on the caught exception.
                Throwable.class.getMethod((String) decoded[0], (Class<?>[]) null).invoke(e, (Object[]) null);
            } catch (Throwable t) {
                // Reflection wraps the called method's own failure, so its cause is rethrown in
                // preference to the wrapper.
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw sneakyThrow(cause);
                }
                throw sneakyThrow(t);
            }
        }
    }

    // Decodes length chars of encodedChars starting at offset, using the runtime's reflective helpers
    private static void decodeString(int length, int offset, char key, Object[] out) {
        try {
            DecodeCursor cursor = new DecodeCursor();
            long[] decoded = new long[length];
            cursor.index = 0;
            Throwable error;
            // The first pass turns each encoded char into a long in decoded. The second pass
            // narrows each long to a char and builds the String in out[0].
            while (true) {
                if (cursor.index >= length) {
                    char[] chars = new char[length];
                    cursor.index = 0;
                    while (true) {
                        if (cursor.index >= length) {
                            out[0] = new String(chars);
                            return;
                        }
                        // Keeps only the low 16 bits of each decoded long.
                        chars[cursor.index] = (char) (int) decoded[cursor.index];
                        try {
                            Object[] args = new Object[2];
                            args[1] = cursor;
                            args[0] = cursor;
                            // Reuses the resolved helper from MethodCache and resolves it only on
                            // the first miss; both loops need it to move cursor.index forward, or
                            // they would never end.
                            Object method = MethodCache.get(-929240317);
                            if (method == null) {
                                float scrollFriction = ViewConfiguration.getScrollFriction();
                                method = MethodCache.resolve((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)
                                        + 67122, 15 - ImageFormat.getBitsPerPixel(0),
                                        (char) View.resolveSizeAndState(0, 0, 0), 664183460, false, "h",
                                        new Class[]{Object.class, Object.class});
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable t) {
                            error = t;
                            break;
                        }
                    }
                    break;
                }
                int position = cursor.index;
                char encoded = encodedChars[offset + position];
                long value;
                try {
                    Object[] args = {(int) encoded};
                    Object method = MethodCache.get(-2024492370);
                    if (method == null) {
                        int resolveId = 71199 - (KeyEvent.getMaxKeyCode() >> 16);
                        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        method = MethodCache.resolve(resolveId,
                                31 - (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1),
                                (char) (-1 - ExpandableListView.getPackedPositionChild(0L)), 1751055113, false, "i",
                                new Class[]{int.class});
                    }
                    // First step: the helper turns the raw char into a long.
                    value = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    error = t;
                    break;
                }
                long index = position;
                long keyValue = decodeKey;
                long decodedValue;
                try {
                    Object[] args = new Object[4];
                    args[3] = (int) key;
                    args[2] = keyValue;
                    args[1] = index;
                    args[0] = value;
                    Object method = MethodCache.get(-1842410373);
                    if (method == null) {
                        method = MethodCache.resolve((ViewConfiguration.getKeyRepeatDelay() >> 16) + 68268,
                                23 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                                (char) (-16777216 - Color.rgb(0, 0, 0)), 2099594716, false, "f",
                                new Class[]{long.class, long.class, long.class, int.class});
                    }
                    // Second step: the value is mixed with its position, decodeKey and the
                    // caller's key, so the same char decodes differently at each index.
                    decodedValue = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    error = t;
                    break;
                }
                decoded[position] = decodedValue;
                try {
                    Object[] args = new Object[2];
                    args[1] = cursor;
                    args[0] = cursor;
                    Object method = MethodCache.get(-929240317);
                    if (method == null) {
                        int resolveId = Color.green(0) + 67123;
                        long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                        method = MethodCache.resolve(resolveId,
                                (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 16,
                                (char) (ViewConfiguration.getLongPressTimeout() >> 16), 664183460, false, "h",
                                new Class[]{Object.class, Object.class});
                    }
                    ((Method) method).invoke(null, args);
                    continue;
                } catch (Throwable t) {
                    error = t;
                }
                break;
            }
            // Any helper failure ends up here; the wrapped cause is preferred over the reflection
            // wrapper.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Keeps only the first caller's context; later contexts passed here are ignored.
     */
    public static ContactlessKernel getInstance(Context context) {
        if (contactlessKernel == null) {
            contactlessKernel = new ContactlessKernel(context);
        }
        return contactlessKernel;
    }

    /**
     * Returns null until getInstance(Context) has been called once.
     */
    public static ContactlessKernel getInstance() {
        return contactlessKernel;
    }

    public ContactlessResult performTransaction(NfcTransceiver nfcTransceiver, ContactlessConfiguration config)
    {

        // Clears the thin client's state both before and after the run, so no data carries over
        // between transactions.
        VACThinClient.getInstance().clearInternalData();

        this.nfcTransceiver = nfcTransceiver;

        // Terminal data and CA keys come from the ContactlessConfiguration singleton.
        HashMap<String, byte[]> config_terminal_data =ContactlessConfiguration.getInstance().getTerminalData();

        List config_cAKeys =ContactlessConfiguration.getInstance().getCAKeys();

        result= ContactlessResult.getInstance();

        // The result is a shared instance, cleared here so the previous transaction's data and
        // outcome are dropped.
        result.clear();

        Transaction transaction=null;
        try
        {

            transaction = new Transaction();

            transaction.amount = Utils.getHexString(config_terminal_data.get(Utils.shortToString((short) -24830)));

            transaction.transactionType = getTransactionType(config_terminal_data);

            transaction.emvReader = new NfcEmvReader();

            // If the terminal data has no entry for this tag, six 0xFF bytes are put into the map
            // before the transaction starts.
            if (config_terminal_data.get(Utils.shortToString((short) -8447)) == null)
            {
                config_terminal_data.put(Utils.shortToString((short) -8447), new byte[] { -1, -1, -1, -1, -1, -1 });
            }

            // Blocks while the thin client drives the card through NfcEmvReader; afterwards
            // transaction holds cvm, resultTlv and finalStatus.
            VACThinClient.getInstance().startTransaction(context, transaction, new KernelTransactionCallback(), convertToArrayMap(config_terminal_data), config_cAKeys);

            // Writes a one-byte TLV with the CVM enum's value, or maps the tag to null when no CVM
            // was set.
            transaction.resultTlv.put(Utils.shortToString((short) -8445),  transaction.cvm != null ? Utils.toTlv(Utils.shortToString((short) -8445), new byte[] { cvmResultMap.get(transaction.cvm).getValue() })  : null);
            transaction.resultTlv.put(Utils.shortToString((short) -8447),  ContactlessConfiguration.getInstance().getTerminalData().get(Utils.shortToString((short) -8447)));

            result.setData(transaction.resultTlv);
            // Looks up the final outcome in responseMap; an unknown finalStatus sets a null
            // outcome.
            result.setFinalOutcome(responseMap.get(transaction.finalStatus));

        }
        catch (Exception e)
        {
            result= ContactlessResult.getInstance();
            // Every exception from building or running the transaction becomes an ABORTED outcome,
            // and the rest of the try block is skipped.
            result.setFinalOutcome(TtpOutcome.ABORTED);

            // Calls an encoded Throwable method on the caught exception
            try {
                long actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                // A positive timeout gives 16 - 1 = 15 and a non-negative thread time gives offset
                // 1 - 1 = 0, the same span the constructor decodes.
                int length = 16 - (actionKeyTimeout < 0L ? -1 : actionKeyTimeout == 0L ? 0 : 1);
                long threadTime = SystemClock.currentThreadTimeMillis();
                int offset = (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) - 1;
                char key = (char) (TextUtils.indexOf("", "", 0, 0) + 42499);
                Object[] decoded = new Object[1];
                decodeString(length, offset, key, decoded);
                Throwable.class.getMethod((String) decoded[0], (Class<?>[]) null).invoke(e, (Object[]) null);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw sneakyThrow(cause);
                }
                throw sneakyThrow(t);
            }
        }

        VACThinClient.getInstance().clearInternalData();

        return result;
    }

    /**
     * Marks the shared result ABORTED while keeping the TLV data already collected.
     */
    private ContactlessResult setTerminate() {
        ContactlessResult result = ContactlessResult.getInstance();
        HashMap tlv_data = result.getData();
        result.setFinalOutcome(TtpOutcome.ABORTED);
        result.setData(tlv_data);
        return result;
    }

    /**
     * Reads the first byte of the transaction type tag; for example {0x20} gives 32, which maps to
     * "Refund".
     */
    private String getTransactionType ( HashMap<String, byte[]> config_terminal_data)
    {
        byte[] transactionType = config_terminal_data.get(Utils.shortToString((short) 156));

        // Fall back to the tag written without its leading zero
        if (transactionType == null)
        {
            // Retries with the tag string run through Utils.trimLeadingZero when the full form is
            // absent.
            transactionType = config_terminal_data.get(Utils.trimLeadingZero(Utils.shortToString((short) 156)));
        }

        if (transactionType == null || transactionType.length <= 0)
        {
            return null;
        }
        // Only values 0 ("Payment") and 32 ("Refund") are recognised; any other value, a missing
        // entry or an empty array gives null.
        switch (transactionType[0])
        {
            case 0: return "Payment";
            case 32:  return "Refund";
        }
        return null;

    }

    public HashMap<String,byte[]> getKernelData(){
        return kernelInfoData;
    }

    /**
     * Copies every entry into an ArrayMap in the form that startTransaction takes; keys and byte
     * arrays are shared, not copied.
     */
    private ArrayMap<Object, Object> convertToArrayMap(HashMap<String, byte[]> hashMap)
    {
        ArrayMap<Object, Object> arrayMap = new ArrayMap<Object, Object>();
        for (Map.Entry<String, byte[]> entry : hashMap.entrySet()) {
            arrayMap.put(entry.getKey() , entry.getValue());
        }
        return arrayMap;
    }

    static void initEncodedChars() {
        encodedChars = new char[]{'\u8e6d', '\u81d1', '\u9108', '\ua149', '\ub091', '\uc0f8', '\ud01d', '\ue04e', '\uf38e',
                '\u03d8', '\u1325', '\u2345', '\u3294', '\u42d8', '\u521c'};
        decodeKey = 1978482082756896672L;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    /**
     * Bridges the thin client's EmvReader to the NfcTransceiver set in performTransaction; it
     * reports interface type 1, and start, stop and cancel do nothing.
     */
    final class NfcEmvReader extends EmvReader {

        @Override
        public final int getActiveInterface() {
            return 1;
        }

        @Override
        public final int getInterfaceType() {
            return 1;
        }

        @Override
        public final boolean isCardPresent() {
            // Relies on nfcTransceiver being set, which performTransaction does before
            // startTransaction.
            return nfcTransceiver.isCardPresent();
        }

        @Override
        public final boolean start() {
            return true;
        }

        @Override
        public final void stop() {

        }

        @Override
        public final byte[] sendAndReceive(byte[] command) throws Exception {
            // The command is stored before transceive, so if transceive throws, the result still
            // shows the command that failed.
            result.setLastCommand(command);

            byte[] apdu = nfcTransceiver.transceive(command);

            result.setLastSW(apdu);

            return apdu;
        }

        @Override
        public final void sendCancel() {

        }

        @Override
        public final void updateActivity(Activity activity) {
        }

    }

    /**
     * Passed to startTransaction; every callback is empty.
     */
    public  final class KernelTransactionCallback
            implements    VACThinClient.TransactionCallback  {

        @Override
        public final void onProgress(int status, Transaction transaction) {

        }

        @Override
        public final void onComplete(int status, Transaction transaction) {

        }

        @Override
        public final void onFailure(int status, Transaction transaction) {

        }

        @Override
        public final void onCVM(int status, Transaction transaction) {

        }

        // Returns the uptime cached on every 6468361st call
        public static int getCachedUptime(){
            int uptime;
            // The refresh happens when the counter is a multiple of 6468361: call 0 stores the
            // uptime, calls 1 through 6468360 return that same value, and call 6468361 refreshes
            // it.
            if (counter  % 6468361 == 0)
                uptime = configValue = (int) SystemClock.uptimeMillis();
            else
                uptime = configValue;


            counter++;
            return uptime;
        }
        /**
         * Shared across all callers and incremented after every read.
         */
        public static int counter = 0;
        public static int configValue = 0;

    }
}
