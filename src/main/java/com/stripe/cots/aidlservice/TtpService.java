/*
 * Builds a message handler by assembling a small int program at run time and stepping through it,
 * instead of calling its logic directly. The static block first fills a byte table that decodeName
 * uses to rebuild class and method names, and a char table plus seed that decryptString uses to
 * rebuild text. createMessageHandler then does three things: it uses those names to call platform
 * methods by reflection, decrypts a program text and a second string, and turns the parts produced
 * from them into ints. A MessageHandlerFrame holds the working state while the ints are
 * interpreted, and both tables must be ready before either helper runs.
 */
package com.stripe.cots.aidlservice;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.shield.config.Build;
import com.shield.reflect.MemberCache;
import com.shield.state.Counter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

import kotlin.coroutines.Continuation;

/**
 * Holds static tables and flags shared by every instance; createMessageHandler is the entry point
 * that reaches decodeName and decryptString, which read those tables.
 */
public final class TtpService extends AbstractTtpService {
    /**
     * Mixing value passed to the reflected decode step for every character; initCipherChars sets
     * it once and decryptString only reads it.
     */
    private static long seed;
    /**
     * Delta table for decodeName: after the first output byte, each entry read adds its value
     * minus one to the previous byte. createMessageHandler also reads single entries from it as
     * the length, base and position arguments of its decodeName calls, so any change here shifts
     * every decoded name.
     */
    private static byte[] nameData = null;
    /**
     * Encrypted characters read by decryptString at offset plus index; it holds 2410 entries, so
     * offset + length must stay within 2410 or the read throws ArrayIndexOutOfBoundsException.
     */
    private static char[] cipherChars;
    private static int nameShift;
    /**
     * Receives frame.intResult each time dispatch code -32 runs.
     */
    private static int lastResult;
    /**
     * Starts at 1 and is copied into frame.Build by dispatch code -31, so changing it changes the
     * operand that path hands to frame.step(10).
     */
    private static int Connect;

    static {
        // Class initialization runs this block before any static helper can be used, so both
        // tables and the seed are set before createMessageHandler reaches decodeName or
        // decryptString; Build() and initCipherChars() write different fields, so their relative
        // order does not matter.
        Build();
        initCipherChars();
        lastResult = 0;
        Connect = 1;
    }

    // Decrypts `length` characters of the cipher table starting at `offset` into out[0].
    private static void decryptString(char key, int length, int offset, Object[] out) {
        // Works in two passes over a Counter whose Build field is the loop index: the first pass
        // fills decoded[] with one long per character, and the second narrows each long to a char
        // and builds the string. Neither pass changes counter.Build itself; each depends on the
        // reflected advance call to move it, so that call alone decides when the loops end.
        try {
            Counter counter = new Counter();
            // One slot per output character; a length of 0 gives no iterations and a zero-length
            // String in out[0], while a negative length throws NegativeArraySizeException, which
            // leaves through sneakyThrow.
            long[] decoded = new long[length];
            counter.Build = 0;
            Throwable error;
            while (true) {
                // First pass done: the second pass starts by resetting the shared index to 0.
                if (counter.Build >= length) {
                    char[] chars = new char[length];
                    counter.Build = 0;
                    while (true) {
                        if (counter.Build >= length) {
                            out[0] = new String(chars);
                            return;
                        }
                        // The cast keeps only the low 16 bits of the decoded long, so any higher
                        // bits the decode step produces are dropped.
                        chars[counter.Build] = (char) (int) decoded[counter.Build];
                        try {
                            Object[] advanceArgs = new Object[2];
                            advanceArgs[1] = counter;
                            advanceArgs[0] = counter;
                            // Looked up by numeric id; only when the cache yields null is the
                            // member resolved, with a parameter list of two Objects and arguments
                            // computed from platform calls. The first-pass advance uses the same
                            // id, so both passes step the counter through the same member.
                            Object member = MemberCache.get(-929240317);
                            if (member == null) {
                                double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                                member = MemberCache.resolve(67123 - (degrees > 0.0 ? 1
                                        : degrees == 0.0 ? 0 : -1),
                                        TextUtils.getTrimmedLength("") + 16,
                                        (char) (ViewConfiguration.getMaximumFlingVelocity() >> 16), 664183460, false,
                                        "", new Class[]{Object.class, Object.class});
                            }
                            ((Method) member).invoke(null, advanceArgs);
                        } catch (Throwable t) {
                            // A failure ends the inner loop, and the break right after it leaves
                            // the outer loop as well, so control reaches the cause-unwrapping code
                            // with error set.
                            error = t;
                            break;
                        }
                    }
                    // Reached only when the second pass failed, since a successful second pass
                    // returns earlier.
                    break;
                }
                int index = counter.Build;
                // Throws ArrayIndexOutOfBoundsException once offset + index passes the end of
                // cipherChars; this read is outside the inner try blocks, so the exception goes
                // straight to sneakyThrow.
                char encoded = cipherChars[offset + index];
                long mixed;
                try {
                    // The char is widened to an int and boxed to match the single int parameter
                    // given to resolve; the method's boxed Long result is unboxed below.
                    Object[] mixArgs = {(int) encoded};
                    Object member = MemberCache.get(-2024492370);
                    if (member == null) {
                        member = MemberCache.resolve((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 71199,
                                30 - TextUtils.indexOf("", '0'), (char) (android.os.Process.myTid() >> 22), 1751055113,
                                false, "", new Class[]{int.class});
                    }
                    // Reflection wraps a failure of the called method in
                    // InvocationTargetException; the catch stores it, and the shared exit throws
                    // its cause.
                    mixed = (Long) ((Method) member).invoke(null, mixArgs);
                } catch (Throwable t) {
                    error = t;
                    break;
                }
                long position = index;
                long currentSeed = seed;
                long decodedValue;
                try {
                    // Slots hold the mixed value, index, seed and key in that order, matching the
                    // long, long, long, int parameter list given to resolve; reordering them would
                    // break the reflective call.
                    Object[] decodeArgs = new Object[4];
                    decodeArgs[3] = (int) key;
                    decodeArgs[2] = currentSeed;
                    decodeArgs[1] = position;
                    decodeArgs[0] = mixed;
                    Object member = MemberCache.get(-1842410373);
                    if (member == null) {
                        int lookupCode = 68268 - TextUtils.getTrimmedLength("");
                        int lookupSize = Color.rgb(0, 0, 0) + 16777239;
                        float minVolume = AudioTrack.getMinVolume();
                        member = MemberCache.resolve(lookupCode, lookupSize,
                                (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1), 2099594716,
                                false, "", new Class[]{long.class, long.class, long.class, int.class});
                    }
                    // Unboxing expects a non-null Long; a null would throw NullPointerException
                    // inside this try, and the catch routes it to the shared exit.
                    decodedValue = (Long) ((Method) member).invoke(null, decodeArgs);
                } catch (Throwable t) {
                    error = t;
                    break;
                }
                decoded[index] = decodedValue;
                try {
                    Object[] advanceArgs = new Object[2];
                    advanceArgs[1] = counter;
                    advanceArgs[0] = counter;
                    Object member = MemberCache.get(-929240317);
                    if (member == null) {
                        member = MemberCache.resolve(67123 - (android.os.Process.myPid() >> 22),
                                (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 16,
                                (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), 664183460, false, "",
                                new Class[]{Object.class, Object.class});
                    }
                    ((Method) member).invoke(null, advanceArgs);
                    // Normal first-pass path: after a successful advance, control goes back to the
                    // length check.
                    continue;
                } catch (Throwable t) {
                    error = t;
                }
                // Reached only when the first-pass advance failed.
                break;
            }
            // Every path that gets here has set error. When it carries a cause, as an
            // InvocationTargetException from a reflected call does, the cause is thrown so callers
            // see the original exception; otherwise error itself is thrown.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable thrown) {
            // Passes any exception on unchanged, checked ones included, without the method
            // declaring it.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Fills cipherChars and seed, both of which decryptString reads, so it has to run before any
     * decryption.
     */
    static void initCipherChars() {
        try {
            char[] chars = new char[2410];
            // ISO-8859-1 turns each char of the literal into one byte of the same value, or '?'
            // for chars above 255. The ByteBuffer's char view then joins each pair of bytes,
            // big-endian, into one char. That means 2410 chars need 4820 bytes; with fewer, get
            // throws BufferUnderflowException, which leaves through sneakyThrow during class
            // initialization.
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 2410);
            // Assigned only after the copy succeeds, so a failed copy never leaves a partly filled
            // table in cipherChars.
            cipherChars = chars;
            seed = 4675037762026964271L;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sets the name table that decodeName and the single-entry reads in createMessageHandler
     * depend on; the static block runs it first.
     */
    static void Build() {
        nameData = new byte[]{};
        nameShift = 52;
    }

    // Decodes a class or member name from the name table into out[0].
    private static void decodeName(short length, int position, short base, Object[] out) {
        // Rebuilds a string byte by byte: the first byte is base + 97, and each later byte is the
        // previous one plus table[i] - 1, with i starting at 327 - position and rising by one per
        // byte. The output has 39 - length bytes, so length must be at most 38. For example,
        // length 36, base 0 and table entries 2 and 1 at the start index give the bytes 97, 98,
        // 98.
        byte[] table = nameData;
        // A negative position moves the start index past 327; callers pass constants, table bytes,
        // table bytes plus one, ORed values or negated table bytes here.
        int index = 327 - position;
        int value = base + 97;
        byte[] result = new byte[39 - length];
        // Index of the final byte; the loop stops right after writing it.
        int last = 38 - length;
        decode: {
            int step;
            int written;
            if (table == null) {
                step = last;
                written = 0;
            } else {
                int current = 0;
                result[current] = (byte) value;
                written = current + 1;
                // A one-byte result, from length 38, ends here without reading the table.
                if (current == last) {
                    break decode;
                }
                step = table[index];
            }
            while (true) {
                // Only the low 8 bits of value are stored by the cast below, so byte values wrap
                // around.
                value = value + step - 1;
                index++;
                int current = written;
                result[current] = (byte) value;
                written = current + 1;
                if (current == last) {
                    break;
                }
                // The next delta is read only after the end check, so a result of n bytes reads n
                // - 1 entries, at indexes start through start + n - 2.
                step = table[index];
            }
        }
        // The String(byte[], int) constructor with high byte 0 maps each byte to the char with the
        // same unsigned value, 0 to 255, without any charset.
        out[0] = new String(result, 0);
    }

    /**
     * Wraps this service and the continuation in a frame, prepares an int program from decrypted
     * text, and interprets it until dispatch code -9 returns frame.value. The method ends as an
     * unchecked throw of the original exception in two cases: any failure during setup, or a
     * failure at an instruction outside the covered handler ranges.
     */
    @Override
    public Object createMessageHandler(Continuation<? super Object> continuation) {
        try {
            // The frame carries the fields the interpreter reads and writes (Build, value,
            // register, intResult) and the step method that every instruction goes through.
            MessageHandlerFrame frame = new MessageHandlerFrame(this, continuation);
            Throwable error;
            // A reflective or parsing failure before interpretation breaks out of this block with
            // error set, and the exit code at the end throws it, or its cause.
            setup: {
                byte[] table;
                short keyClassPosition;
                char textKey;
                int textLength;
                int textOffset;
                try {
                    table = nameData;
                    // Table entries serve as the length and base arguments of decodeName, so the
                    // names resolved here depend entirely on nameData's contents.
                    byte keyClassLength = (byte) table[96];
                    keyClassPosition = (short) 323;
                    byte keyClassBase = (byte) table[22];
                    Object[] keyClassName = new Object[1];
                    decodeName(keyClassLength, keyClassPosition, keyClassBase, keyClassName);
                    Class<?> keyClass = Class.forName((String) keyClassName[0]);
                    byte keyMethodLength = (byte) table[6];
                    byte keyMethodBase = (byte) table[238];
                    Object[] keyMethodName = new Object[1];
                    decodeName(keyMethodLength, (short) 294, keyMethodBase, keyMethodName);
                    // The key is 62981 minus the high 16 bits of the int returned by a reflected
                    // no-argument static method; any returned value from 0 up to 65535 gives a key
                    // of 62981.
                    textKey = (char) (62981
                            - (((Integer) keyClass.getMethod((String) keyMethodName[0], null).invoke(null, null)).intValue() >> 16));
                    Object[] lengthArgs = {0};
                    byte lengthClassLength = table[22];
                    Object[] lengthClassName = new Object[1];
                    // Here one table byte serves as both length and base, and the position is that
                    // byte ORed with 0x10f, which is 271.
                    decodeName(lengthClassLength, (short) (lengthClassLength | 0x10f), lengthClassLength, lengthClassName);
                    Class<?> lengthClass = Class.forName((String) lengthClassName[0]);
                    byte lengthMethodLength = (byte) table[67];
                    byte lengthMethodBase = (byte) table[47];
                    Object[] lengthMethodName = new Object[1];
                    decodeName(lengthMethodLength, (short) 233, lengthMethodBase, lengthMethodName);
                    double lengthValue = (Double) lengthClass.getMethod((String) lengthMethodName[0], int.class).invoke(null, lengthArgs);
                    // Only the sign of the returned double matters: negative, zero and positive
                    // give lengths 2408, 2409 and 2410. A value of -0.0 counts as zero, and NaN
                    // fails both tests and gives 2408.
                    textLength = (lengthValue > 0.0 ? 1 : lengthValue == 0.0 ? 0 : -1) + 2409;
                    Object[] offsetArgs = new Object[3];
                    offsetArgs[2] = 0;
                    offsetArgs[1] = 0;
                    offsetArgs[0] = 0;
                    byte offsetClassLength = (byte) table[78];
                    byte offsetClassBase = (byte) table[22];
                    Object[] offsetClassName = new Object[1];
                    decodeName(offsetClassLength, (short) 207, offsetClassBase, offsetClassName);
                    Class<?> offsetClass = Class.forName((String) offsetClassName[0]);
                    byte offsetMethodLength = (byte) table[17];
                    byte offsetMethodBase = (byte) table[36];
                    Object[] offsetMethodName = new Object[1];
                    decodeName(offsetMethodLength, (short) (offsetMethodLength | 0xab), offsetMethodBase, offsetMethodName);
                    // All three int arguments are 0. The returned offset plus textLength must not
                    // exceed 2410, or decryptString fails while reading cipherChars.
                    textOffset = (Integer) offsetClass.getMethod((String) offsetMethodName[0], int.class, int.class, int.class)
                            .invoke(null, offsetArgs);
                } catch (Throwable t) {
                    error = t;
                    break setup;
                }
                Object[] textOut = new Object[1];
                // Decrypts the program text. This call is outside the try blocks, so its failures
                // bypass the error variable and leave directly through the outer sneakyThrow.
                decryptString(textKey, textLength, textOffset, textOut);
                String encodedText = (String) textOut[0];
                char argumentKey;
                int argumentLength;
                int argumentOffset;
                try {
                    byte keyClassLength = (byte) table[96];
                    byte keyClassBase = (byte) table[22];
                    Object[] keyClassName = new Object[1];
                    // Same length, position and base as the first key-class lookup, so the same
                    // class name results.
                    decodeName(keyClassLength, keyClassPosition, keyClassBase, keyClassName);
                    Class<?> keyClass = Class.forName((String) keyClassName[0]);
                    byte keyMethodLength = (byte) table[17];
                    byte keyMethodBase = (byte) table[238];
                    Object[] keyMethodName = new Object[1];
                    decodeName(keyMethodLength, (short) 173, keyMethodBase, keyMethodName);
                    // Unlike the text key, this key is simply the returned int shifted right by
                    // 16, with no subtraction.
                    argumentKey = (char) (((Integer) keyClass.getMethod((String) keyMethodName[0], null).invoke(null, null)).intValue() >> 16);
                    Object[] lengthArgs = {0L};
                    byte lengthClassLength = (byte) table[238];
                    byte lengthClassBase = (byte) table[22];
                    Object[] lengthClassName = new Object[1];
                    decodeName(lengthClassLength, (short) 155, lengthClassBase, lengthClassName);
                    Class<?> lengthClass = Class.forName((String) lengthClassName[0]);
                    byte lengthMethodLength = (byte) table[43];
                    byte lengthMethodBase = (byte) table[238];
                    Object[] lengthMethodName = new Object[1];
                    decodeName(lengthMethodLength, (short) (lengthMethodLength | 0x69), lengthMethodBase, lengthMethodName);
                    // The length is 1 minus the returned int, so a return of 0 yields a
                    // one-character string.
                    argumentLength = 1 - ((Integer) lengthClass.getMethod((String) lengthMethodName[0], long.class).invoke(null, lengthArgs)).intValue();
                    byte offsetClassLength = (byte) table[96];
                    byte offsetClassBase = (byte) table[22];
                    Object[] offsetClassName = new Object[1];
                    // Again the same arguments as the first key-class lookup.
                    decodeName(offsetClassLength, keyClassPosition, offsetClassBase, offsetClassName);
                    Class<?> offsetClass = Class.forName((String) offsetClassName[0]);
                    byte offsetMethodLength = (byte) table[94];
                    short offsetMethodPosition = (short) (table[2] + 1);
                    byte offsetMethodBase = (byte) table[238];
                    Object[] offsetMethodName = new Object[1];
                    decodeName(offsetMethodLength, offsetMethodPosition, offsetMethodBase, offsetMethodName);
                    argumentOffset = (Integer) offsetClass.getMethod((String) offsetMethodName[0], null).invoke(null, null);
                } catch (Throwable t) {
                    error = t;
                    break setup;
                }
                Object[] argumentOut = new Object[1];
                // The offset is 2409 minus the top 8 bits of the returned int; with those bits
                // zero and length 1, the single char comes from the last table slot, index 2409.
                decryptString(argumentKey, argumentLength, 2409 - (argumentOffset >> 24), argumentOut);
                String encodedArgument = (String) argumentOut[0];
                Object[] parts;
                try {
                    // The method is invoked with encodedText as its receiver and encodedArgument
                    // as its only argument; the owner class and the parameter type are decoded
                    // from the same arguments, so they are the same class.
                    Object[] partsArgs = {encodedArgument};
                    byte ownerLength = (byte) table[143];
                    short ownerPosition = (short) (table[0] + 1);
                    byte ownerBase = (byte) table[96];
                    Object[] ownerName = new Object[1];
                    decodeName(ownerLength, ownerPosition, ownerBase, ownerName);
                    Class<?> ownerClass = Class.forName((String) ownerName[0]);
                    byte methodLength = (byte) table[79];
                    short methodPosition = (short) table[253];
                    byte methodBase = (byte) table[43];
                    Object[] methodNameOut = new Object[1];
                    decodeName(methodLength, methodPosition, methodBase, methodNameOut);
                    String methodName = (String) methodNameOut[0];
                    Class[] parameterTypes = new Class[1];
                    byte parameterLength = (byte) table[143];
                    short parameterPosition = (short) (table[0] + 1);
                    byte parameterBase = (byte) table[96];
                    Object[] parameterName = new Object[1];
                    decodeName(parameterLength, parameterPosition, parameterBase, parameterName);
                    parameterTypes[0] = Class.forName((String) parameterName[0]);
                    // The result is cast to Object[]; its length sets the program size, and each
                    // element becomes one instruction.
                    parts = (Object[]) ownerClass.getMethod(methodName, parameterTypes).invoke(encodedText, partsArgs);
                } catch (Throwable t) {
                    error = t;
                    break setup;
                }
                int[] program = new int[parts.length];
                int partIndex = 0;
                while (true) {
                    if (partIndex < parts.length) {
                        Object part = parts[partIndex];
                        int opcode;
                        try {
                            Object[] parseArgs = {part};
                            // Name decoding is repeated for every part, so each part costs five
                            // decodeName calls and three Class.forName lookups before the opcode
                            // is known.
                            byte[] data = nameData;
                            byte parserLength = (byte) data[78];
                            short parserPosition = (short) 59;
                            byte parserBase = (byte) data[96];
                            Object[] parserName = new Object[1];
                            decodeName(parserLength, parserPosition, parserBase, parserName);
                            Class<?> parserClass = Class.forName((String) parserName[0]);
                            byte parseMethodLength = (byte) data[42];
                            // Negating a table byte gives a negative position for positive
                            // entries, which moves the start index past 327.
                            short parseMethodPosition = (short) -data[44];
                            byte parseMethodBase = (byte) data[227];
                            Object[] parseMethodNameOut = new Object[1];
                            decodeName(parseMethodLength, parseMethodPosition, parseMethodBase, parseMethodNameOut);
                            String parseMethodName = (String) parseMethodNameOut[0];
                            Class[] parameterTypes = new Class[1];
                            byte parameterLength = (byte) data[143];
                            short parameterPosition = (short) (data[0] + 1);
                            byte parameterBase = (byte) data[96];
                            Object[] parameterName = new Object[1];
                            decodeName(parameterLength, parameterPosition, parameterBase, parameterName);
                            parameterTypes[0] = Class.forName((String) parameterName[0]);
                            // Static call on the parser class. The parsed object's class is then
                            // looked up again with the parser class's own arguments, and its
                            // no-argument method supplies the opcode as a boxed Integer.
                            Object parsed = parserClass.getMethod(parseMethodName, parameterTypes).invoke(null, parseArgs);
                            byte valueClassLength = (byte) data[78];
                            byte valueClassBase = (byte) data[96];
                            Object[] valueClassName = new Object[1];
                            decodeName(valueClassLength, parserPosition, valueClassBase, valueClassName);
                            Class<?> valueClass = Class.forName((String) valueClassName[0]);
                            byte valueMethodLength = (byte) data[241];
                            short valueMethodPosition = (short) data[101];
                            byte valueMethodBase = (byte) data[65];
                            Object[] valueMethodName = new Object[1];
                            decodeName(valueMethodLength, valueMethodPosition, valueMethodBase, valueMethodName);
                            opcode = (Integer) valueClass.getMethod((String) valueMethodName[0], null).invoke(parsed, null);
                        } catch (Throwable t) {
                            // A part that fails to parse stops program building; the break leaves
                            // the setup block with error set, so nothing is interpreted.
                            error = t;
                            break;
                        }
                        program[partIndex] = opcode;
                        partIndex++;
                        continue;
                    }
                    // Runs the decoded program; each step tells the loop where to go next.
                    int pc = 0;
                    // Each pass reads program[pc] inside the try below, so a jump target outside
                    // the program throws ArrayIndexOutOfBoundsException there and is routed like
                    // any other failure.
                    while (true) {
                        // Default successor: branch cases overwrite next, while jump cases set pc
                        // and continue, bypassing next entirely.
                        int next = pc + 1;
                        Throwable failure;
                        // The nested labels choose an exit. advance moves to next, and operandSet
                        // runs frame.step(10) before advancing. readOperand fetches the operand by
                        // reflection. escape, handleCaught and handle all lead to the failure
                        // routing after the blocks.
                        handle: {
                            handleCaught: {
                                advance: {
                                    escape: {
                                        operandSet: {
                                            readOperand: {
                                                try {
                                                    // frame.step turns the raw program value into a
                                                    // dispatch code, and the cases are keyed on that
                                                    // code, not on the program value itself.
                                                    switch (frame.step(program[pc])) {
                                                        // Unconditional jumps set pc directly and continue,
                                                        // so neither next nor frame.step(10) is involved.
                                                        case -39:
                                                            pc = 772;
                                                            continue;
                                                        case -38:
                                                            {
                                                                // Branch: step 143 sets intResult, and a nonzero
                                                                // result continues at 12 while zero continues at
                                                                // 734.
                                                                frame.step(143);
                                                                next = frame.intResult != 0 ? 12 : 734;
                                                                break advance;
                                                            }
                                                        case -37:
                                                            pc = 767;
                                                            continue;
                                                        case -36:
                                                            {
                                                                frame.step(143);
                                                                int flag = frame.intResult;
                                                                // The flag != 0 test adds nothing to flag == 1: only
                                                                // 1 jumps straight to 2, and any other value, 0
                                                                // included, goes to 758.
                                                                if (flag != 0 && flag == 1) {
                                                                    pc = 2;
                                                                    continue;
                                                                }
                                                                next = 758;
                                                                break advance;
                                                            }
                                                        case -35:
                                                            pc = 768;
                                                            continue;
                                                        case -34:
                                                            pc = 770;
                                                            continue;
                                                        case -33:
                                                            {
                                                                // Control moves to pc + 1 unless step 140 leaves
                                                                // intResult at 0, which sends it to 756.
                                                                frame.step(140);
                                                                if (frame.intResult == 0) {
                                                                    next = 756;
                                                                }
                                                                break advance;
                                                            }
                                                        case -32:
                                                            {
                                                                try {
                                                                    // Sets operand 1 and runs steps 2 and 138, then
                                                                    // stores the resulting intResult in the static
                                                                    // lastResult before moving to pc + 1; this path
                                                                    // skips frame.step(10).
                                                                    frame.Build = 1;
                                                                } catch (Throwable thrown) {
                                                                    failure = thrown;
                                                                    break escape;
                                                                }
                                                                frame.step(2);
                                                                frame.step(138);
                                                                lastResult = frame.intResult;
                                                                break advance;
                                                            }
                                                        // Operand loads: each assigns a constant, or the
                                                        // static Connect, to frame.Build and exits through
                                                        // operandSet, which runs frame.step(10) before
                                                        // moving to pc + 1.
                                                        case -31:
                                                            try {
                                                                frame.Build = Connect;
                                                                break operandSet;
                                                            } catch (Throwable thrown) {
                                                                failure = thrown;
                                                                break escape;
                                                            }
                                                        case -30:
                                                            try {
                                                                frame.step(8);
                                                                // Step 8 leaves an object in frame.value, which is
                                                                // thrown as a Throwable; the catch makes it the
                                                                // pending failure for the range routing. A value
                                                                // that is not a Throwable fails the cast, and that
                                                                // ClassCastException is routed the same way.
                                                                throw (Throwable) frame.value;
                                                            } catch (Throwable thrown) {
                                                                failure = thrown;
                                                                break escape;
                                                            }
                                                        case -29:
                                                            try {
                                                                pc = 773;
                                                                continue;
                                                            } catch (Throwable thrown) {
                                                                failure = thrown;
                                                                break escape;
                                                            }
                                                        case -28:
                                                            try {
                                                                pc = 775;
                                                                continue;
                                                            } catch (Throwable thrown) {
                                                                failure = thrown;
                                                                break escape;
                                                            }
                                                        case -27:
                                                            try {
                                                                // Branch: intResult 0 from step 131 sends control to
                                                                // 732, and any other value to pc + 1.
                                                                frame.step(131);
                                                                if (frame.intResult == 0) {
                                                                    next = 732;
                                                                }
                                                                break advance;
                                                            } catch (Throwable thrown) {
                                                                failure = thrown;
                                                                break escape;
                                                            }
                                                        case -26:
                                                            try {
                                                                frame.Build = 950;
                                                                break operandSet;
                                                            } catch (Throwable thrown) {
                                                                failure = thrown;
                                                                break escape;
                                                            }
                                                        case -25:
                                                            try {
                                                                frame.Build = -950;
                                                                break operandSet;
                                                            } catch (Throwable thrown) {
                                                                failure = thrown;
                                                                break escape;
                                                            }
                                                        case -24:
                                                            try {
                                                                frame.Build = 1900;
                                                                break operandSet;
                                                            } catch (Throwable thrown) {
                                                                failure = thrown;
                                                                break escape;
                                                            }
                                                        case -23:
                                                            try {
                                                                frame.Build = -949;
                                                                break operandSet;
                                                            } catch (Throwable thrown) {
                                                                failure = thrown;
                                                                break escape;
                                                            }
                                                        case -22:
                                                            try {
                                                                frame.Build = -1318450420;
                                                                break operandSet;
                                                            } catch (Throwable thrown) {
                                                                failure = thrown;
                                                                break escape;
                                                            }
                                                        case -21:
                                                            try {
                                                                frame.Build = 636031911;
                                                                break operandSet;
                                                            } catch (Throwable thrown) {
                                                                failure = thrown;
                                                                break escape;
                                                            }
                                                        case -20:
                                                            try {
                                                                frame.Build = 1284933129;
                                                                break operandSet;
                                                            } catch (Throwable thrown) {
                                                                failure = thrown;
                                                                break escape;
                                                            }
                                                        case -19:
                                                            try {
                                                                frame.Build = -636031911;
                                                                break operandSet;
                                                            } catch (Throwable thrown) {
                                                                failure = thrown;
                                                                break escape;
                                                            }
                                                        case -18:
                                                            // The operand comes from a reflected conversion
                                                            // instead of a constant; the code after the
                                                            // readOperand block computes it.
                                                            break readOperand;
                                                        case -17:
                                                            // These loads break out of the switch and reach the
                                                            // frame.step(10) just after it, which has the same
                                                            // effect as the operandSet exit.
                                                            frame.Build = 880;
                                                            break;
                                                        case -16:
                                                            frame.Build = -880;
                                                            break;
                                                        case -15:
                                                            frame.Build = 881;
                                                            break;
                                                        case -14:
                                                            frame.Build = 1122801025;
                                                            break;
                                                        case -13:
                                                            frame.Build = 1009414841;
                                                            break;
                                                        case -12:
                                                            frame.Build = 1781715801;
                                                            break;
                                                        case -11:
                                                            frame.Build = -1009414841;
                                                            break;
                                                        case -10:
                                                            // The operand is computed at run time by
                                                            // Build.Source.Connect() rather than being a fixed
                                                            // constant.
                                                            frame.Build = Build.Source.Connect();
                                                            break;
                                                        case -9:
                                                            {
                                                                // The only normal exit of the method: step 8 fills
                                                                // frame.value, which becomes the return value.
                                                                frame.step(8);
                                                                return frame.value;
                                                            }
                                                        case -8:
                                                            pc = 738;
                                                            continue;
                                                        case -7:
                                                            pc = 14;
                                                            continue;
                                                        case -6:
                                                            {
                                                                Object target;
                                                                try {
                                                                    // Sets operand 1, then steps 2 and 3 leave the
                                                                    // target object in frame.value; a failure in this
                                                                    // sequence goes to the failure routing.
                                                                    frame.Build = 1;
                                                                    frame.step(2);
                                                                    frame.step(3);
                                                                    target = frame.value;
                                                                } catch (Throwable thrown) {
                                                                    failure = thrown;
                                                                    break handle;
                                                                }
                                                                Object connectedValue;
                                                                try {
                                                                    // A no-parameter member cached by id; on a miss it
                                                                    // is resolved with the string connected among its
                                                                    // arguments. It is invoked on the fetched target,
                                                                    // and its result goes to frame.register for step 4.
                                                                    Object member = MemberCache.get(-865388703);
                                                                    if (member == null) {
                                                                        int lookupCode = 52495
                                                                                - (ViewConfiguration.getMaximumFlingVelocity()
                                                                                >> 16);
                                                                        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                                                        float minVolume = AudioTrack.getMinVolume();
                                                                        member = MemberCache.resolve(lookupCode,
                                                                                19 - (elapsedRealtimeNanos < 0L ? -1
                                                                                : elapsedRealtimeNanos == 0L ? 0 : 1),
                                                                                (char) ((minVolume > 0.0F ? 1
                                                                                : minVolume == 0.0F ? 0 : -1) + 60933),
                                                                                593592006, false, "connected",
                                                                                new Class[0]);
                                                                    }
                                                                    connectedValue = ((Method) member).invoke(target, null);
                                                                } catch (Throwable thrown) {
                                                                    // Unwrapping the cause makes the routed failure the
                                                                    // exception thrown by the called method, not the
                                                                    // reflection wrapper; the rethrow is caught at the
                                                                    // end of the switch's try.
                                                                    Throwable cause = thrown.getCause();
                                                                    if (cause != null) {
                                                                        throw cause;
                                                                    }
                                                                    throw thrown;
                                                                }
                                                                // Object cases leave their result in frame.register,
                                                                // and step 4 consumes it before control moves to pc
                                                                // + 1.
                                                                frame.register = connectedValue;
                                                                frame.step(4);
                                                                break advance;
                                                            }
                                                        case -5:
                                                            {
                                                                frame.Build = 1;
                                                                frame.step(2);
                                                                frame.step(3);
                                                                Object target = frame.value;
                                                                Object buildValue;
                                                                try {
                                                                    // Same pattern as the previous case, with its own
                                                                    // cache id and the string Build passed to resolve.
                                                                    Object member = MemberCache.get(1788420290);
                                                                    if (member == null) {
                                                                        int lookupCode = 52550 - KeyEvent.normalizeMetaState(0);
                                                                        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                                                        member = MemberCache.resolve(lookupCode,
                                                                                (elapsedRealtimeNanos < 0L ? -1
                                                                                : elapsedRealtimeNanos == 0L ? 0 : 1)
                                                                                + 13,
                                                                                (char) (3304
                                                                                - View.MeasureSpec.getSize(0)),
                                                                                -2053936795, false, "Build",
                                                                                new Class[0]);
                                                                    }
                                                                    buildValue = ((Method) member).invoke(target, null);
                                                                } catch (Throwable thrown) {
                                                                    Throwable cause = thrown.getCause();
                                                                    if (cause != null) {
                                                                        throw cause;
                                                                    }
                                                                    throw thrown;
                                                                }
                                                                frame.register = buildValue;
                                                                frame.step(4);
                                                                break advance;
                                                            }
                                                        case -4:
                                                            {
                                                                // The resolved member is cast to Field and read
                                                                // statically with get(null); a member of another
                                                                // kind fails the cast, and the failure is routed
                                                                // like any other.
                                                                Object member = MemberCache.get(402678499);
                                                                if (member == null) {
                                                                    member = MemberCache.resolve(MotionEvent.axisFromString("")
                                                                            + 52551,
                                                                            Gravity.getAbsoluteGravity(0, 0) + 14,
                                                                            (char) (3304
                                                                            - View.MeasureSpec.makeMeasureSpec(0, 0)),
                                                                            -150328508, false, "Connect", null);
                                                                }
                                                                frame.register = ((Field) member).get(null);
                                                                frame.step(4);
                                                                break advance;
                                                            }
                                                        case -3:
                                                            {
                                                                frame.Build = 1;
                                                                frame.step(2);
                                                                frame.step(3);
                                                                // The fetched object is cast to Context and passed
                                                                // to a reflected static method whose return value is
                                                                // dropped, so this case neither writes
                                                                // frame.register nor runs step 4.
                                                                Context context = (Context) frame.value;
                                                                try {
                                                                    Object[] contextArgs = {context};
                                                                    Object member = MemberCache.get(1992977779);
                                                                    if (member == null) {
                                                                        int lookupCode = (ViewConfiguration.getKeyRepeatDelay()
                                                                                >> 16) + 28224;
                                                                        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                                                                        member = MemberCache.resolve(lookupCode,
                                                                                (currentThreadTimeMillis < -1L ? -1
                                                                                : currentThreadTimeMillis == -1L ? 0 : 1)
                                                                                + 14,
                                                                                (char) (TextUtils.lastIndexOf("", '0',
                                                                                0) + 50416), -1715460908, false, "",
                                                                                new Class[]{Context.class});
                                                                    }
                                                                    ((Method) member).invoke(null, contextArgs);
                                                                    break advance;
                                                                } catch (Throwable thrown) {
                                                                    Throwable cause = thrown.getCause();
                                                                    if (cause != null) {
                                                                        throw cause;
                                                                    }
                                                                    throw thrown;
                                                                }
                                                            }
                                                        case -2:
                                                            {
                                                                frame.Build = 1;
                                                                frame.step(2);
                                                                frame.step(3);
                                                                // The fetched object must be a TtpService; its
                                                                // application context goes to frame.register for
                                                                // step 4.
                                                                frame.register = ((TtpService) frame.value)
                                                                        .getApplicationContext();
                                                                frame.step(4);
                                                                break advance;
                                                            }
                                                        case -1:
                                                            pc = 9;
                                                            continue;
                                                        default:
                                                            // An unknown dispatch code just moves to pc + 1,
                                                            // without calling frame.step(10).
                                                            break advance;
                                                    }
                                                    // Reached only by the loads that break out of the
                                                    // switch.
                                                    frame.step(10);
                                                    break advance;
                                                } catch (Throwable thrown) {
                                                    // Any failure inside the switch ends up here,
                                                    // including unwrapped reflection causes and a pc
                                                    // outside the program.
                                                    failure = thrown;
                                                    break handleCaught;
                                                }
                                            }
                                            Object target;
                                            try {
                                                // Fetches the object whose conversion yields the
                                                // operand, using the same operand 1, step 2, step 3
                                                // sequence as the object cases.
                                                frame.Build = 1;
                                                frame.step(2);
                                                frame.step(3);
                                                target = frame.value;
                                            } catch (Throwable thrown) {
                                                failure = thrown;
                                                break handle;
                                            }
                                            int operand;
                                            try {
                                                Object[] operandArgs = {target};
                                                // The converter's class, method name and parameter
                                                // type are all decoded from the table; the parameter
                                                // type starts at table[22] rather than the owner's
                                                // table[197], so the two can differ.
                                                byte[] data = nameData;
                                                byte ownerLength = (byte) data[143];
                                                short ownerPosition = (short) data[197];
                                                byte ownerBase = (byte) data[96];
                                                Object[] ownerName = new Object[1];
                                                decodeName(ownerLength, ownerPosition, ownerBase, ownerName);
                                                Class<?> ownerClass = Class.forName((String) ownerName[0]);
                                                byte methodLength = (byte) data[143];
                                                short methodPosition = (short) data[6];
                                                byte methodBase = (byte) data[65];
                                                Object[] methodNameOut = new Object[1];
                                                decodeName(methodLength, methodPosition, methodBase, methodNameOut);
                                                String methodName = (String) methodNameOut[0];
                                                Class[] parameterTypes = new Class[1];
                                                byte parameterLength = (byte) data[143];
                                                short parameterPosition = (short) data[22];
                                                byte parameterBase = (byte) data[96];
                                                Object[] parameterName = new Object[1];
                                                decodeName(parameterLength, parameterPosition, parameterBase, parameterName);
                                                parameterTypes[0] = Class.forName((String) parameterName[0]);
                                                operand = (Integer) ownerClass.getMethod(methodName, parameterTypes).invoke(null, operandArgs);
                                            } catch (Throwable thrown) {
                                                // Both nested catches store the unwrapped cause, or
                                                // the original exception, as the pending failure,
                                                // and either exit reaches the same routing.
                                                try {
                                                    try {
                                                        Throwable cause = thrown.getCause();
                                                        if (cause != null) {
                                                            throw cause;
                                                        }
                                                        throw thrown;
                                                    } catch (Throwable rethrown) {
                                                        failure = rethrown;
                                                        break escape;
                                                    }
                                                } catch (Throwable rethrown) {
                                                    failure = rethrown;
                                                    break handleCaught;
                                                }
                                            }
                                            try {
                                                try {
                                                    // The converted int becomes the operand, and control
                                                    // falls out to the frame.step(10) shared with the
                                                    // constant loads.
                                                    frame.Build = operand;
                                                } catch (Throwable thrown) {
                                                    failure = thrown;
                                                    break escape;
                                                }
                                            } catch (Throwable thrown) {
                                                failure = thrown;
                                                break handleCaught;
                                            }
                                        }
                                        try {
                                            try {
                                                frame.step(10);
                                                break advance;
                                            } catch (Throwable thrown) {
                                                failure = thrown;
                                            }
                                        } catch (Throwable thrown) {
                                            failure = thrown;
                                            break handleCaught;
                                        }
                                    }
                                    try {
                                        // Every path through escape ends here and goes on to the
                                        // failure routing.
                                        break handle;
                                    } catch (Throwable thrown) {
                                        failure = thrown;
                                        break handleCaught;
                                    }
                                }
                                try {
                                    // Normal successor: next is pc + 1 unless a branch case
                                    // replaced it.
                                    pc = next;
                                    continue;
                                } catch (Throwable thrown) {
                                    failure = thrown;
                                }
                            }
                        }
                        // Route the failure to the handler covering the current instruction.
                        if (pc >= 735 && pc < 738) {
                            pc = 733;
                        } else {
                            if (pc < 764 || pc >= 767) {
                                throw failure;
                            }
                            pc = 757;
                        }
                        // The handler receives the failure in frame.register; step 145 runs, and
                        // the loop then continues at the handler pc without adding one.
                        frame.register = failure;
                        frame.step(145);
                    }
                }
            }
            // Setup failures arrive here; a cause, such as the one carried by
            // InvocationTargetException, is thrown in place of the wrapper.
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
     * Java infers T as an unchecked type at each call site, so any Throwable, checked or not, can
     * be thrown without a throws clause. The cast is erased, so the original object is thrown
     * unchanged. The RuntimeException return type lets callers write throw sneakyThrow(...), and
     * the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
