/*
 * Declares a callback with two abstract operations, exchanging byte arrays and reporting an
 * integer UI state, plus default helpers that compute a digest of a byte array and apply an RSA
 * operation from a raw modulus and exponent. Both helpers find every class, method and parameter
 * type by reflection, using names that two private decoders rebuild at run time from a key, an
 * optional table and four seed constants. Each decoder writes its result into slot 0 of a
 * caller-supplied array, and each reflective step unwraps the invocation wrapper so the real cause
 * reaches the helper's own catch clauses. Any remaining checked throwable escapes unchecked
 * through rethrowUnchecked.
 */
package jcb;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.support.reflect.MethodResolver;
import com.support.strings.KeyedDecodeState;
import com.support.strings.StringDecodeState;

import common.emv.util.Logger;

import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

public interface JCBKernelCallback {
    /**
     * Interface fields are implicitly public static final, and because each is set by a method
     * call rather than a literal, none is a compile-time constant. Their values are therefore read
     * when the interface is initialized instead of being inlined into callers.
     */
    long cipherSeed = beginCipherSeed();

    static long beginCipherSeed() {
        return -575037084492212366L;
    }

    long seedB = beginSeedB();

    static long beginSeedB() {
        return 1371525751810414779L;
    }

    int seedC = beginSeedC();

    static int beginSeedC() {
        return -1795827525;
    }

    char seedD = beginSeedD();

    static char beginSeedD() {
        return '\u3210';
    }

    /**
     * Implementations take the bytes to send and return the bytes received; transport failures are
     * reported as IOException.
     */
    byte[] exchange(byte[] send) throws IOException;

    int updateUI(int state);

    /**
     * Decodes an obfuscated string with a single integer key and stores the result in {@code out[0]}.
     */
    private static void decryptString(int key, String encoded, Object[] out) {
        try {
            // A null encoded string becomes a null input array passed to StringDecodeState.init.
            char[] input = encoded != null ? encoded.toCharArray() : null;
            StringDecodeState state = new StringDecodeState();
            // The init key mixes cipherSeed with a fixed mask and the caller's key. The returned
            // array holds a four-char prefix followed by the payload decoded in place.
            char[] chars = StringDecodeState.init(cipherSeed ^ 0x69c7c7ffa110171eL, input, key);
            // Decoding starts after the prefix. Each later char is XORed with one prefix char
            // chosen by index modulo 4, so index 6 uses chars[2] and gets offset 2.
            state.index = 4;
            while (state.index < chars.length) {
                state.offset = state.index - 4;
                int position = state.index;
                long mixed = chars[state.index] ^ chars[state.index % 4];
                long offset = state.offset;
                long seed = cipherSeed;
                Throwable failure;
                invocation: {
                    char decoded;
                    try {
                        Object[] args = new Object[3];
                        args[2] = seed;
                        args[1] = offset;
                        args[0] = mixed;
                        // A cached Method is reused by id, and resolve is only called on a cache
                        // miss. The arguments to resolve come from platform calls evaluated at
                        // that moment.
                        Object method = MethodResolver.cached(247012982);
                        if (method == null) {
                            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                            int base = 42752 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1);
                            int length = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 45;
                            long realtimeNanos = SystemClock.elapsedRealtimeNanos();
                            method = MethodResolver.resolve(base, length,
                                    (char) ((realtimeNanos < 0L ? -1 : realtimeNanos == 0L ? 0 : 1) + 4469),
                                    -508340271, false, "", new Class[]{long.class, long.class, long.class});
                        }
                        // The resolved method is static (null target) and takes the mixed value,
                        // offset and seed as three longs, returning a Character.
                        decoded = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable error) {
                        failure = error;
                        break invocation;
                    }
                    // The decoded char overwrites its source position, so the prefix stays intact
                    // for later index % 4 lookups.
                    chars[position] = decoded;
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        // state.index is not advanced anywhere else in this loop, so loop progress
                        // depends on this call updating the state it receives in both argument
                        // slots.
                        Object method = MethodResolver.cached(1070275959);
                        if (method == null) {
                            int base = (ViewConfiguration.getWindowTouchSlop() >> 8) + 21848;
                            long cpuTime = android.os.Process.getElapsedCpuTime();
                            method = MethodResolver.resolve(base, 38 - (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1),
                                    (char) Color.argb(0, 0, 0, 0), -792636208, false, "",
                                    new Class[]{Object.class, Object.class});
                        }
                        ((Method) method).invoke(null, args);
                        // Success skips the failure tail below; only a break out of the labeled
                        // block reaches it.
                        continue;
                    } catch (Throwable error) {
                        failure = error;
                    }
                }
                // Method.invoke wraps exceptions thrown by the target in
                // InvocationTargetException, so the cause is rethrown when present and the wrapper
                // otherwise.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            // The result drops the four-char prefix, so the output length is chars.length minus 4.
            out[0] = new String(chars, 4, chars.length - 4);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Decodes an obfuscated string with a key and a table, both modified by {@code mask} and {@code shift},
     * and stores the result in {@code out[0]}.
     */
    private static void decryptKeyed(String data, String table, String key, int shift, char mask, Object[] out) {
        try {
            // key, table and data must be non-null. A null becomes a null array, and the .length
            // reads below then throw NullPointerException, which leaves through rethrowUnchecked.
            char[] keyChars = key != null ? key.toCharArray() : null;
            char[] tableChars = table != null ? table.toCharArray() : null;
            char[] dataChars = data != null ? data.toCharArray() : null;
            KeyedDecodeState state = new KeyedDecodeState();
            int keyLength = keyChars.length;
            char[] keyCopy = new char[keyLength];
            int tableLength = tableChars.length;
            char[] tableCopy = new char[tableLength];
            System.arraycopy(keyChars, 0, keyCopy, 0, keyLength);
            System.arraycopy(tableChars, 0, tableCopy, 0, tableLength);
            // The mask changes only keyCopy[0] and the shift only tableCopy[2], so the key needs
            // at least one char and the table at least three. The caller's strings are not
            // altered.
            keyCopy[0] ^= mask;
            // The cast keeps only the low 16 bits of shift, and the char sum wraps; a shift of
            // 65537 adds 1.
            tableCopy[2] += (char) shift;
            int dataLength = dataChars.length;
            char[] decoded = new char[dataLength];
            state.position = 0;
            // One output char is produced per data char, with the key and table copies mutated on
            // every pass.
            while (state.position < dataLength) {
                Throwable failure;
                invocation: {
                    int first;
                    int second;
                    try {
                        Object[] args = {state};
                        Object method = MethodResolver.cached(-25772443);
                        if (method == null) {
                            method = MethodResolver.resolve((byte) KeyEvent.getModifierMetaStateMask() + 68410,
                                    18 - TextUtils.lastIndexOf("", '0'),
                                    (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), 293402562, false,
                                    "", new Class[]{Object.class});
                        }
                        // first is later used as an index into tableCopy, so the value returned
                        // here must be below the table length.
                        first = (Integer) ((Method) method).invoke(null, args);
                        Object[] secondArgs = {state};
                        Object secondMethod = MethodResolver.cached(397636448);
                        if (secondMethod == null) {
                            secondMethod = MethodResolver.resolve(View.MeasureSpec.getSize(0) + 86028,
                                    TextUtils.indexOf("", "", 0) + 18,
                                    (char) (55990 - KeyEvent.getDeadChar(0, 0)), -122078521, false, "",
                                    new Class[]{Object.class});
                        }
                        // second indexes both keyCopy and tableCopy, so it must be below both
                        // lengths.
                        second = (Integer) ((Method) secondMethod).invoke(null, secondArgs);
                    } catch (Throwable error) {
                        failure = error;
                        break invocation;
                    }
                    // keyCopy[position % 4] reads indices 0 to 3 in turn, so data of four or more
                    // chars needs a key of at least four chars.
                    int keyProduct = keyCopy[state.position % 4] * 32718;
                    char tableChar = tableCopy[first];
                    try {
                        Object[] args = new Object[3];
                        args[2] = (int) tableChar;
                        args[1] = keyProduct;
                        args[0] = state;
                        Object method = MethodResolver.cached(-59039555);
                        if (method == null) {
                            method = MethodResolver.resolve(75370 - ExpandableListView.getPackedPositionType(0L),
                                    19 - TextUtils.getOffsetBefore("", 0), (char) View.MeasureSpec.getSize(0),
                                    326199578, false, "", new Class[]{Object.class, int.class, int.class});
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable error) {
                        failure = error;
                        break invocation;
                    }
                    int secondProduct = keyCopy[second] * 32718;
                    char firstTableChar = tableCopy[first];
                    char mixed;
                    try {
                        Object[] args = new Object[2];
                        args[1] = (int) firstTableChar;
                        args[0] = secondProduct;
                        Object method = MethodResolver.cached(-1919372647);
                        if (method == null) {
                            method = MethodResolver.resolve(68696 - Color.green(0),
                                    (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 29,
                                    (char) (android.os.Process.myTid() >> 22), 1653799742, false, "",
                                    new Class[]{int.class, int.class});
                        }
                        mixed = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable error) {
                        failure = error;
                        break invocation;
                    }
                    // The slot at second is replaced in both the table and the key, so each step
                    // changes the inputs of later steps; the order of these two writes and the
                    // read of keyCopy[second] below matters.
                    tableCopy[second] = mixed;
                    keyCopy[second] = state.value;
                    int index = state.position;
                    char dataChar = dataChars[state.position];
                    // The output char XORs the updated key char, the data char and three values
                    // derived from seedB, seedC and seedD with one shared mask. The final (char)
                    // cast keeps the low 16 bits of the combined long.
                    decoded[index] = (char) (int) (keyCopy[second] ^ dataChar ^ (seedB ^ 0x1308a36794f5d8bbL)
                            ^ (int) (seedC ^ 0x1308a36794f5d8bbL) ^ (char) (int) (seedD ^ 0x1308a36794f5d8bbL));
                    // Advancing position here is the only way this loop progresses toward
                    // dataLength.
                    state.position++;
                    continue;
                }
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            out[0] = new String(decoded);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Logging hook for the JCB kernel; only queries whether logging is enabled.
     *
     * @param severity : severity of the log
     * @param message  : content log message
     */
    static void log(int severity, String message) {
        Logger.isLogEnable();
    }

    /**
     * Obtains an object from a static factory taking one String on a class named at run time, then
     * calls a byte[]-taking method on that object with text and returns its result. Returns null
     * when NoSuchAlgorithmException is raised.
     */
    default byte[] sha1(byte[] text) {
        try {
            try {
                Object digest;
                try {
                    Object[] args = {""};
                    // Color.rgb(0, 0, 0) returns 0xFF000000, which is -16777216 as an int, so the
                    // key works out to 0.
                    int key = Color.rgb(0, 0, 0) + 16777216;
                    Object[] className = new Object[1];
                    decryptString(key, "",
                            className);
                    Class<?> type = Class.forName((String) className[0]);
                    int shift = 190263302 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
                    char mask = (char) (-1 - TextUtils.lastIndexOf("", '0'));
                    Object[] methodName = new Object[1];
                    decryptKeyed("", "",
                            "", shift, mask, methodName);
                    // getMethod with a null invoke target means the decoded method must be public
                    // and static.
                    digest = type.getMethod((String) methodName[0], String.class).invoke(null, args);
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        // Unwrapping the cause lets a NoSuchAlgorithmException thrown inside the
                        // factory reach the catch clause that returns null.
                        throw cause;
                    }
                    throw error;
                }
                try {
                    Object[] args = {text};
                    int key = ViewConfiguration.getFadingEdgeLength() >> 16;
                    Object[] className = new Object[1];
                    decryptString(key, "",
                            className);
                    Class<?> type = Class.forName((String) className[0]);
                    int metaState = KeyEvent.normalizeMetaState(0);
                    Object[] methodName = new Object[1];
                    decryptString(metaState, "", methodName);
                    // The object from the first stage is the invoke target here, so this stage
                    // must run after the first succeeds.
                    return (byte[]) type.getMethod((String) methodName[0], byte[].class).invoke(digest, args);
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
            } catch (NoSuchAlgorithmException e) {
                // Only this checked exception maps to null; every other throwable reaches the
                // outer catch and propagates unchecked.
                return null;
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Builds a public key from a modulus and exponent, obtains a second object from a static
     * String factory, initializes it with mode and that key, then passes plain to a byte[] method
     * and returns the output. Returns null on GeneralSecurityException.
     */
    default byte[] rsaCipher(int mode, byte[] modulus, byte[] exponent, byte[] plain) {
        try {
            byte[] unsignedModulus = modulus;
            try {
                // Prefix a zero byte so the modulus is read as a positive number
                if ((modulus[0] & 0x80) != 0) {
                    // Example: modulus {0x80, 0x01} becomes {0x00, 0x80, 0x01}, which BigInteger
                    // reads as 32769 instead of -32767. An empty modulus throws at modulus[0]
                    // before this point.
                    unsignedModulus = new byte[modulus.length + 1];
                    unsignedModulus[0] = 0;
                    System.arraycopy(modulus, 0, unsignedModulus, 1, modulus.length);
                }
                BigInteger modulusValue = new BigInteger(unsignedModulus);
                BigInteger exponentValue = new BigInteger(exponent);
                Object keySpec;
                try {
                    Object[] args = new Object[2];
                    args[1] = exponentValue;
                    args[0] = modulusValue;
                    int shift = 2136116991 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
                    char mask = (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                    Object[] className = new Object[1];
                    decryptKeyed("",
                            "", "", shift, mask, className);
                    // The decoded class must have a public constructor taking two BigIntegers in
                    // the order modulus, then exponent, matching args.
                    keySpec = Class.forName((String) className[0])
                            .getDeclaredConstructor(BigInteger.class, BigInteger.class)
                            .newInstance(args);
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                Object keyFactory;
                try {
                    // The factory is looked up with the algorithm name "RSA".
                    Object[] args = {"RSA"};
                    int shift = android.os.Process.myPid() >> 22;
                    long realtime = SystemClock.elapsedRealtime();
                    Object[] className;
                    decryptKeyed("",
                            "", "", shift,
                            (char) (1 - (realtime < 0L ? -1 : realtime == 0L ? 0 : 1)),
                            className = new Object[1]);
                    Class<?> type = Class.forName((String) className[0]);
                    int methodShift = 190263302 - TextUtils.getOffsetBefore("", 0);
                    char methodMask = (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16);
                    Object[] methodName = new Object[1];
                    decryptKeyed("", "",
                            "", methodShift, methodMask, methodName);
                    keyFactory = type.getMethod((String) methodName[0], String.class).invoke(null, args);
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                Object publicKey;
                try {
                    Object[] args = {keySpec};
                    Object[] className;
                    decryptKeyed("",
                            "", "", Color.argb(0, 0, 0, 0),
                            (char) View.resolveSize(0, 0), className = new Object[1]);
                    Class<?> type = Class.forName((String) className[0]);
                    int offsetAfter = TextUtils.getOffsetAfter("", 0);
                    char methodMask = (char) ((byte) KeyEvent.getModifierMetaStateMask() + 55728);
                    Object[] methodName = new Object[1];
                    decryptKeyed("",
                            "", "", offsetAfter, methodMask, methodName);
                    String name = (String) methodName[0];
                    Class[] parameterTypes = new Class[1];
                    int argb = Color.argb(0, 0, 0, 0);
                    char parameterMask = (char) (ImageFormat.getBitsPerPixel(0) + 15653);
                    Object[] parameterName = new Object[1];
                    decryptKeyed("",
                            "", "", argb, parameterMask, parameterName);
                    parameterTypes[0] = Class.forName((String) parameterName[0]);
                    // The key factory from the previous step is the target, and the key spec is
                    // the single argument; the parameter type is itself resolved by name.
                    publicKey = type.getMethod(name, parameterTypes).invoke(keyFactory, args);
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                Object cipher;
                try {
                    Object[] args = {""};
                    int green = Color.green(0);
                    Object[] className = new Object[1];
                    decryptString(green, "",
                            className);
                    Class<?> type = Class.forName((String) className[0]);
                    int shift = 190263301 - TextUtils.lastIndexOf("", '0', 0, 0);
                    char mask = (char) (android.os.Process.myPid() >> 22);
                    Object[] methodName = new Object[1];
                    decryptKeyed("", "",
                            "", shift, mask, methodName);
                    // The object obtained here is the target for both the initialization step and
                    // the final byte[] call.
                    cipher = type.getMethod((String) methodName[0], String.class).invoke(null, args);
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                try {
                    Object[] args = new Object[2];
                    args[1] = publicKey;
                    // mode is boxed to Integer here and matched against the int.class parameter by
                    // reflection.
                    args[0] = mode;
                    int key = android.os.Process.myPid() >> 22;
                    Object[] className = new Object[1];
                    decryptString(key, "",
                            className);
                    Class<?> type = Class.forName((String) className[0]);
                    long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                    int shift = packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1;
                    char mask = (char) (View.resolveSize(0, 0) + 9807);
                    Object[] methodName = new Object[1];
                    decryptKeyed("", "", "", shift, mask, methodName);
                    String name = (String) methodName[0];
                    Class[] parameterTypes = new Class[2];
                    parameterTypes[0] = int.class;
                    int parameterShift = 1375406586 + (ViewConfiguration.getFadingEdgeLength() >> 16);
                    char parameterMask = (char) (24253 - MotionEvent.axisFromString(""));
                    Object[] parameterName = new Object[1];
                    decryptKeyed("",
                            "", "", parameterShift, parameterMask, parameterName);
                    parameterTypes[1] = Class.forName((String) parameterName[0]);
                    // This call mutates the target in place and its return value is ignored, so it
                    // must come before the final call below.
                    type.getMethod(name, parameterTypes).invoke(cipher, args);
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                try {
                    Object[] args = {plain};
                    float length = PointF.length(0.0F, 0.0F);
                    int key = length > 0.0F ? 1 : length == 0.0F ? 0 : -1;
                    Object[] className = new Object[1];
                    decryptString(key, "",
                            className);
                    Class<?> type = Class.forName((String) className[0]);
                    int methodKey = ViewConfiguration.getScrollBarFadeDuration() >> 16;
                    Object[] methodName = new Object[1];
                    decryptString(methodKey, "", methodName);
                    // plain is passed whole, and the returned array is the method's result.
                    return (byte[]) type.getMethod((String) methodName[0], byte[].class).invoke(cipher, args);
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
            } catch (GeneralSecurityException e) {
                System.err.println(e);
                return null;
            }
        } catch (Throwable thrown) {
            // Runtime exceptions and errors, along with checked throwables that are not
            // GeneralSecurityException, leave through rethrowUnchecked.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Rethrows any throwable without having to declare it.
     */
    static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged.
        // Because T is inferred as an unchecked type at call sites, callers write throw
        // rethrowUnchecked(...) to satisfy flow analysis without declaring checked exceptions; the
        // method itself never returns.
        throw (T) thrown;
    }
}
