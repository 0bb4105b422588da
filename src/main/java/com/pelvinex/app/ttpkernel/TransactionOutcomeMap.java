/*
 * Maps the thin client's final-status strings to TtpOutcome values; ContactlessKernel uses it as
 * its response map. A static initialiser sets decodeKey. The private decode helper turns an
 * encoded string into plain text through reflective helpers, mixing in decodeKey and a caller's
 * key. getCachedRandom uses decode to get the name of a Random method and calls it, but only on
 * every 5383129th call; other calls return the stored value.
 */
package com.pelvinex.app.ttpkernel;

import android.graphics.Color;
import android.text.AndroidCharacter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.guard.reflect.MethodCache;
import com.guard.state.KeyedDecodeCursor;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Random;

public final class TransactionOutcomeMap extends HashMap<String, TtpOutcome> {
    public static int cachedRandom;
    private static long decodeKey;
    public static int callCounter;

    static {
        initDecodeKey();
    }

    /**
     * "TERMINATED" maps to ABORTED and "TRYAGAIN" maps to SELECTAGAIN; the other keys map to
     * outcomes of the same name.
     */
    TransactionOutcomeMap() {
        put("COMPLETED", TtpOutcome.COMPLETED);
        put("TERMINATED", TtpOutcome.ABORTED);
        put("DECLINED", TtpOutcome.DECLINED);
        put("TRYAGAIN", TtpOutcome.SELECTAGAIN);
        put("TRYNEXT", TtpOutcome.TRYNEXT);
    }

    // Decodes the given string with the key, using the runtime's reflective helpers
    private static void decode(int key, String encoded, Object[] out) {
        try {
            // A null string leaves chars null, so the length read below throws and no result is
            // produced.
            char[] chars = encoded != null ? encoded.toCharArray() : null;
            KeyedDecodeCursor cursor = new KeyedDecodeCursor();
            // The caller's key travels on the cursor, so the per-char helper can read it along
            // with the index.
            cursor.key = key;
            int length = chars.length;
            long[] decoded = new long[length];
            cursor.index = 0;
            Throwable error;
            // Same two-pass shape as ContactlessKernel.decodeString: chars are first turned into
            // longs, then narrowed to chars in a second pass.
            while (true) {
                if (cursor.index >= chars.length) {
                    char[] decodedChars = new char[length];
                    cursor.index = 0;
                    while (true) {
                        if (cursor.index >= chars.length) {
                            out[0] = new String(decodedChars);
                            return;
                        }
                        decodedChars[cursor.index] = (char) (int) decoded[cursor.index];
                        try {
                            Object[] args = new Object[2];
                            args[1] = cursor;
                            args[0] = cursor;
                            Object method = MethodCache.get(-830712835);
                            if (method == null) {
                                method = MethodCache.resolve(View.MeasureSpec.getSize(0) + 53834, 22 - Color.green(0),
                                        (char) (ViewConfiguration.getJumpTapTimeout() >> 16), 561388122, false, "o",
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
                char encodedChar = chars[cursor.index];
                long value;
                try {
                    Object[] args = new Object[3];
                    args[2] = cursor;
                    args[1] = cursor;
                    args[0] = (int) encodedChar;
                    Object method = MethodCache.get(-556098739);
                    if (method == null) {
                        int resolveId = 56104 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
                        int resolveLength = 25 - (ViewConfiguration.getFadingEdgeLength() >> 16);
                        long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                        method = MethodCache.resolve(resolveId, resolveLength,
                                (char) (30356
                                - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1)), 835769066,
                                false, "k", new Class[]{int.class, Object.class, Object.class});
                    }
                    // The helper receives the raw char and the cursor twice, and returns the
                    // partly decoded long.
                    value = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    error = t;
                    break;
                }
                // A second mask, the static decodeKey XORed with a fixed constant, is applied to
                // every position in the same way.
                decoded[position] = value ^ (decodeKey ^ 0xd7f25edbcc239cf2L);
                try {
                    Object[] args = new Object[2];
                    args[1] = cursor;
                    args[0] = cursor;
                    Object method = MethodCache.get(-830712835);
                    if (method == null) {
                        method = MethodCache.resolve(KeyEvent.getDeadChar(0, 0) + 53834,
                                (ViewConfiguration.getLongPressTimeout() >> 16) + 22,
                                (char) View.combineMeasuredStates(0, 0), 561388122, false, "o",
                                new Class[]{Object.class, Object.class});
                    }
                    ((Method) method).invoke(null, args);
                    // Loops only after the cursor helper succeeds; any failure breaks out with
                    // error set.
                    continue;
                } catch (Throwable t) {
                    error = t;
                }
                break;
            }
            // Prefers the wrapped cause from a reflective call, then rethrows without a checked
            // declaration.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Returns a random value refreshed on every 5383129th call
    public static int getCachedRandom() {
        try {
            // callCounter is incremented before the check, so a failure during refresh still uses
            // up the slot; for example, call 0 refreshes and calls 1 through 5383128 return
            // cachedRandom.
            int count = callCounter;
            int remainder = count % 5383129;
            callCounter = count + 1;
            if (remainder != 0) {
                return cachedRandom;
            }
            int value;
            try {
                // A new Random is built for each refresh through its no-argument constructor.
                Object random = Random.class.getDeclaredConstructor((Class<?>[]) null).newInstance((Object[]) null);
                int key = 53861 - AndroidCharacter.getMirror('0');
                Object[] decoded = new Object[1];
                decode(key, "\ueeee\u3cd0\u4a92\u986b\ua61d\uf5e7\u03ca", decoded);
                // Calls the decoded no-argument Random method and expects an Integer back.
                value = (Integer) Random.class.getMethod((String) decoded[0], (Class<?>[]) null).invoke(random, (Object[]) null);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw t;
            }
            // Stored only on success, so earlier values survive a failed refresh.
            cachedRandom = value;
            return value;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    static void initDecodeKey() {
        // Runs at class load, before any decode call can read decodeKey.
        decodeKey = 6643051163336602226L;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
