/*
 * Converts bytes to uppercase hex text and hex text back to bytes, and compares byte ranges. Each
 * encoded or decoded value goes to the OutputStream through a method found by reflection;
 * unscramble builds that method's name at run time. unscramble draws on a CipherState cursor and
 * on helper methods fetched from MethodRegistry, and mixes in the three static key fields. The
 * static initializer sets those fields through initKeys before any method can run. Checked
 * exceptions from any step leave through rethrowUnchecked, so callers can receive them without a
 * declaration.
 */
package common.emv.util;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.security.cipher.CipherState;
import com.security.runtime.MethodRegistry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;

public class HexUtil {
    /**
     * Lookup from a 4-bit value to its uppercase hex digit, e.g. index 10 gives 'A'; encode
     * indexes it with values 0..15 only.
     */
    public static final char[] hexDigits;
    /**
     * Together with keyLong and keyChar, set only by initKeys and read only by unscramble, where
     * each is XORed with the same long constant before it is mixed into every output char.
     */
    private static int keyInt;
    private static long keyLong;
    private static char keyChar;

    static {
        // The key fields must hold their values before unscramble runs, and the static initializer
        // finishes before any static method of the class can be called.
        initKeys();
        hexDigits = "0123456789ABCDEF".toCharArray();
    }

    // Decodes an obfuscated string and stores the result in decodedValues[0].
    private static void unscramble(int specialKey, String key, char baseKey, String data, String table, Object[] decodedValues) {
        try {
            // A null argument gives a null array here, and the length reads below then throw
            // NullPointerException, which leaves through rethrowUnchecked.
            char[] tableChars = table != null ? table.toCharArray() : null;
            char[] dataChars = data != null ? data.toCharArray() : null;
            char[] keyChars = key != null ? key.toCharArray() : null;
            CipherState state = new CipherState();
            int keyLength = keyChars.length;
            char[] keyCopy = new char[keyLength];
            int tableLength = tableChars.length;
            char[] tableCopy = new char[tableLength];
            // Working copies are changed in place below, so the arrays built from the arguments
            // are not modified.
            System.arraycopy(keyChars, 0, keyCopy, 0, keyLength);
            System.arraycopy(tableChars, 0, tableCopy, 0, tableLength);
            // Needs a key of at least one char and a table of at least three; shorter input throws
            // ArrayIndexOutOfBoundsException.
            keyCopy[0] ^= baseKey;
            tableCopy[2] += (char) specialKey;
            int resultLength = dataChars.length;
            char[] result = new char[resultLength];
            state.index = 0;
            // Produces one output char per data char; state.index is the shared cursor that the
            // registry methods read and that this loop advances.
            while (state.index < resultLength) {
                int firstIndex;
                int secondIndex;
                try {
                    // Looks the helper up by id and resolves it only on a miss; it returns the
                    // table index used below.
                    Object method = MethodRegistry.lookup(-25772443);
                    if (method == null) {
                        method = MethodRegistry.resolve(68409 - TextUtils.getCapsMode("", 0, 0),
                                19 - (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                                (char) (ViewConfiguration.getWindowTouchSlop() >> 8), 293402562, false, "",
                                new Class[]{Object.class});
                    }
                    firstIndex = (Integer) ((Method) method).invoke(null, new Object[]{state});
                    Object secondMethod = MethodRegistry.lookup(397636448);
                    if (secondMethod == null) {
                        secondMethod = MethodRegistry.resolve(86028 - (ViewConfiguration.getTapTimeout() >> 16),
                                18 - (android.os.Process.getThreadPriority(0) + 20 >> 6),
                                (char) (55990 - (ViewConfiguration.getTapTimeout() >> 16)), -122078521, false, "",
                                new Class[]{Object.class});
                    }
                    secondIndex = (Integer) ((Method) secondMethod).invoke(null, new Object[]{state});
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // index % 4 cycles through the first four key chars, so the key needs at least
                // four chars.
                int mixed = keyCopy[state.index % 4] * 32718;
                char tableChar = tableCopy[firstIndex];
                try {
                    Object method = MethodRegistry.lookup(-59039555);
                    if (method == null) {
                        method = MethodRegistry.resolve((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 75370,
                                19 - Color.red(0), (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                                326199578, false, "", new Class[]{Object.class, int.class, int.class});
                    }
                    ((Method) method).invoke(null, new Object[]{state, mixed, (int) tableChar});
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int mixedSecond = keyCopy[secondIndex] * 32718;
                char firstTableChar = tableCopy[firstIndex];
                char mixedChar;
                try {
                    Object method = MethodRegistry.lookup(-1919372647);
                    if (method == null) {
                        method = MethodRegistry.resolve((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 68696,
                                (android.os.Process.myPid() >> 22) + 29, (char) View.MeasureSpec.getSize(0),
                                1653799742, false, "", new Class[]{int.class, int.class});
                    }
                    mixedChar = (Character) ((Method) method).invoke(null, new Object[]{mixedSecond, (int) firstTableChar});
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // Writes back into table and key, so every later iteration depends on the ones
                // before it and the steps cannot be reordered.
                tableCopy[secondIndex] = mixedChar;
                keyCopy[secondIndex] = state.currentChar;
                int position = state.index;
                char dataChar = dataChars[state.index];
                // The final char XORs the updated key char, the data char and the three
                // key-derived values; the char cast keeps only the low 16 bits.
                result[position] = (char) (int) (keyCopy[secondIndex] ^ dataChar ^ (keyLong ^ 0x1308a36794f5d8bbL)
                        ^ (int) (keyInt ^ 0x1308a36794f5d8bbL) ^ (char) (int) (keyChar ^ 0x1308a36794f5d8bbL));
                state.index++;
            }

            // The result is returned only through decodedValues[0], so the caller must pass an
            // array of length at least one.
            decodedValues[0] = new String(result);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }


    /**
     * Each byte becomes two chars, hence the capacity of length * 2; e.g. bytes {0x1F, 0xA0} give
     * "1FA0".
     */
    public static String encodeToString(byte[] bytes, int offset, int length) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream(length * 2);
            try {
                encode(stream, bytes, offset, length);
            } catch (IOException e) {
                try {
                    long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                    int specialKey = -2027219784 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1);
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    char baseKey = (char) (46477 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1));
                    Object[] decoded = new Object[1];
                    unscramble(specialKey, "", baseKey,
                            "",
                            "\0\0\0\0", decoded);
                    IOException.class.getMethod((String) decoded[0], (Class[]) null).invoke(e, (Object[]) null);
                } catch (Throwable w) {
                    Throwable cause = w.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw w;
                }
            }
            // Uses the default charset, which is fine here because hex digits are ASCII.
            return new String(stream.toByteArray());
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public static String encodeToString(byte[] bytes) {
        // Encodes the whole array; a null array throws NullPointerException.
        return encodeToString(bytes, 0, bytes.length);
    }

    public static void encode(OutputStream stream, byte[] bytes, int offset, int count) throws IOException {
        try {
            int end = offset + count;
            // Rejects a range whose end passes the array before anything is written.
            if (bytes.length < end) {
                throw new ArrayIndexOutOfBoundsException();
            }
            while (offset < end) {
                int next = offset + 1;
                byte value = bytes[offset];
                // The 0xff mask stops sign extension; byte -1 becomes 255, and 255 >> 4 = 15 gives
                // 'F'.
                char high = hexDigits[(value & 0xff) >> 4];
                try {
                    long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                    int specialKey = (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 955071377;
                    char baseKey = (char) (TextUtils.indexOf("", '0') + 26711);
                    Object[] decoded = new Object[1];
                    unscramble(specialKey, "", baseKey, "", "\0\0\0\0", decoded);
                    // Passes the digit as an int to a one-int method of OutputStream that
                    // unscramble names; high is emitted before low.
                    OutputStream.class.getMethod((String) decoded[0], int.class).invoke(stream, new Object[]{(int) high});
                } catch (Throwable w) {
                    Throwable cause = w.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw w;
                }
                // Low nibble, e.g. 0x3C & 0xf = 12 gives 'C'.
                char low = hexDigits[value & 0xf];
                try {
                    int specialKey = 955071376 - TextUtils.lastIndexOf("", '0', 0, 0);
                    char baseKey = (char) (26710 - (ViewConfiguration.getWindowTouchSlop() >> 8));
                    Object[] decoded = new Object[1];
                    unscramble(specialKey, "", baseKey, "", "\0\0\0\0", decoded);
                    OutputStream.class.getMethod((String) decoded[0], int.class).invoke(stream, new Object[]{(int) low});
                } catch (Throwable w) {
                    Throwable cause = w.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw w;
                }
                offset = next;
            }
        } catch (Throwable thrown) {
            // Any failure, including the bounds check above, leaves unchecked through
            // rethrowUnchecked.
            throw rethrowUnchecked(thrown);
        }
    }

    public static void decode(OutputStream stream, String hex) throws IOException {
        try {
            char[] chars = hex.toCharArray();
            int index;
            // Reads two chars per byte; with an odd length the final chars[index + 1] throws
            // ArrayIndexOutOfBoundsException.
            for (index = 0; index < chars.length; index += 2) {
                // E.g. "A5" gives 10 << 4 | 5 = 165.
                int value = hexValue(chars[index]) << 4 | hexValue(chars[index + 1]);
                try {
                    int specialKey = 955071377 - ExpandableListView.getPackedPositionGroup(0L);
                    char baseKey = (char) (26709 - ExpandableListView.getPackedPositionChild(0L));
                    Object[] decoded = new Object[1];
                    unscramble(specialKey, "", baseKey, "", "\0\0\0\0", decoded);
                    // The byte value 0..255 goes out as an int through the method unscramble
                    // names.
                    OutputStream.class.getMethod((String) decoded[0], int.class).invoke(stream, new Object[]{value});
                } catch (Throwable w) {
                    Throwable cause = w.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw w;
                }
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public static byte[] decode(String hex) {
        // Two hex chars make one byte, so half the text length is enough capacity.
        ByteArrayOutputStream stream = new ByteArrayOutputStream(hex.length() / 2);

        try {
            decode(stream, hex);
        } catch (IOException e) {
            return null;
        }

        return stream.toByteArray();
    }

    public static boolean memcmp(byte[] first, int firstOffset, byte[] second, int secondOffset, int count) {
        // compared++ < count tests before it increments, so the body runs exactly count times;
        // count <= 0 gives true. Both offsets advance each pass, e.g. count 2 compares first[f],
        // first[f+1] with second[s], second[s+1].
        for (int compared = 0; compared++ < count; ++secondOffset) {
            if (first[firstOffset++] != second[secondOffset]) {
                return false;
            }
        }

        return true;
    }


    /**
     * Called from the static initializer; another call stores the same values again.
     */
    static void initKeys() {
        keyInt = 1874449442;
        keyLong = 1371525751810414779L;
        keyChar = 0xD8BB;
    }

    /**
     * '0'..'9' map to 0..9, 'A'..'F' to c - 55 ('A' = 65 gives 10), 'a'..'f' to c - 87 ('a' = 97
     * gives 10); any other char gives 15 and throws nothing.
     */
    public static int hexValue(char c) {
        if (c >= 48 && c <= 57) {
            return c - 48;
        } else if (c >= 65 && c <= 70) {
            return c - 55;
        } else {
            return c >= 97 && c <= 102 ? c - 87 : 15;
        }
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as an unchecked type, so checked throwables pass without a throws clause;
        // the RuntimeException return type lets callers write throw rethrowUnchecked(t) so the
        // compiler sees the path end.
        throw (T) thrown;
    }
}
