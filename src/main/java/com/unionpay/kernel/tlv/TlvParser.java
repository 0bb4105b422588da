/*
 * Parses BER-TLV byte messages into entity objects by reflection, and offers hex, numeric and
 * map-copy helpers. parseTlv walks the buffer one header at a time through readTlvHeader. It maps
 * each tag, as hex from tagToHex, onto a public field annotated with TlvTag, and recurses for
 * fields whose type directly extends TlvObject. When duplicate checking is on, one usedTagSet is
 * passed down every recursive call, so a tag may occur only once across the whole message, nested
 * levels included. Checked failures leave through sneakyThrow unchanged, without being declared.
 */
package com.unionpay.kernel.tlv;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.guard.loader.Billing;
import com.guard.state.Terminal;
import com.unionpay.kernel.annotation.TlvTag;
import com.unionpay.kernel.core.ErrorCode;
import com.unionpay.kernel.core.TlvConstants;
import com.unionpay.kernel.core.TlvObject;
import com.unionpay.kernel.exception.KernelException;
import com.unionpay.kernel.exception.MandatoryTagException;
import com.unionpay.kernel.exception.NumericFormatException;
import com.unionpay.kernel.exception.TlvException;
import com.unionpay.kernel.exception.UnsupportedTagException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * TLV报文解析类
 */
public class TlvParser {

    /**
     * The entity class needs a no-arg constructor. Only public fields, inherited ones included,
     * are considered, because getFields is used rather than getDeclaredFields.
     */
    public static <T> T parseTlv(byte[] oriResponseData, Class<T> entityClz, HashSet<String> usedTagSet, boolean checkRepeatTag) {
        try {
            // When checking is on and no set is given, the set is created here and shared with
            // every nested call, so a tag seen in a child object also counts as used for the
            // parent and for later siblings.
            if (checkRepeatTag && usedTagSet == null) usedTagSet = new HashSet<>();//查重集合贯穿整个报文
            T result = entityClz.getDeclaredConstructor().newInstance();//生成T得实例
            Field[] entityFields = entityClz.getFields();

            HashMap<String, Field> fieldsMap = new HashMap<>();
            HashMap<String, Field> modTagsMap = new HashMap<>();//必选标签
            HashMap<String, byte[]> customTagsMap = new HashMap<>();
            Field customField = null;
            for (Field field : entityFields) {//标签 -> 字段
                if ("customTag".equals(field.getName())) customField = field;
                if (field.isAnnotationPresent(TlvTag.class)) {
                    TlvTag antTag = field.getAnnotation(TlvTag.class);//获取注解
                    if (antTag != null) {
                        // Keys use tagToHex's uppercase form, e.g. 0x50 becomes "50" and 0x9F02
                        // becomes "9F02", so lookups at 91 must use the same conversion.
                        fieldsMap.put(tagToHex(antTag.tag()), field);
                        if (antTag.mandatory()) modTagsMap.put(tagToHex(antTag.tag()), field);
                    }
                }
            }

            //parse tlv data
            try {
                int p = 0;
                while (p < oriResponseData.length) {
                    short[] tag_length = new short[2];//装载某一个tag和其length
                    int tlvStart = p;
                    // The returned count covers any skipped 00/FF padding plus the tag and length
                    // bytes, so p now points at the first value byte. tlvStart still marks where
                    // the header search began.
                    p += readTlvHeader(oriResponseData, p, tag_length);
                    // FF XX is illegal tag
                    String tagStr = tagToHex(tag_length[0]);
                    // readTlvHeader reports tag 255 with length 0 when only padding is left;
                    // tagToHex(255) gives "FF", so trailing padding ends the loop instead of being
                    // stored.
                    if ("ff".equalsIgnoreCase(tagStr)) {
                        break;
                    }

                    // 用hashset实现查重
                    if (checkRepeatTag) {
                        HashSet<String> tagSet = (usedTagSet == null) ? new HashSet<>() : usedTagSet;

                        // The check happens before the field lookup, so a repeated tag is rejected
                        // even when no field declares it.
                        if (tagSet.contains(tagStr)) {//重复的tag返回异常
                            throw new TlvException(ErrorCode.PARSE_RESPONSE_ERROR);
                        }
                        tagSet.add(tagStr);
                    }

                    int valueLen = tag_length[1];
                    // Example: with a 10-byte buffer, p = 8 and a declared length of 5, 8 + 5 = 13
                    // > 10, so a value running past the end is rejected.
                    if (p + valueLen > oriResponseData.length) {//检测长度
                        throw new TlvException(ErrorCode.PARSE_RESPONSE_ERROR);
                    }
                    byte[] tagValue = Arrays.copyOfRange(oriResponseData, p, p + valueLen);
                    Field f = fieldsMap.get(tagStr);//查找当前tag对应的字段
                    p += valueLen;//移动指针

                    if (f != null) {
                        // An empty value leaves the field at its default, null for object types. A
                        // mandatory tag sent with length 0 therefore still fails the check at 143.
                        if (valueLen == 0) {//值为空时跳过
                            continue;
                        }
                        f.setAccessible(true);

                        Class<?> ftype = f.getType();
                        // Only a field declared exactly as List takes this path. It must carry a
                        // generic element type, and any value already in it must be an ArrayList.
                        // Several entries can only build up when checkRepeatTag is false, since a
                        // repeat otherwise throws at 81.
                        if (ftype == List.class) {//这里的类型是List，动态生成list
                            ArrayList tlist = (ArrayList) ((f.get(result) == null) ? new ArrayList<>() : f.get(result));
                            Class<?> t = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];//获取list里元素的类型

                            Class<?> entitySuperclass = t.getSuperclass();//根据元素的父类确定解析方式
                            // Only direct subclasses of TlvObject are parsed recursively. A class
                            // two levels below TlvObject has another superclass, so its values are
                            // stored as raw byte[].
                            if (TlvObject.class == entitySuperclass) {//是TlvObject，就是需要逐个标签去解析
                                assert tlist != null;
                                Object childResult = parseTlv(tagValue, t, usedTagSet, checkRepeatTag);//传递usedTagSet用于查重
                                tlist.add(childResult);
                            } else {
                                assert tlist != null;//内部不是TlvObject，直接保存原始值
                                tlist.add(tagValue);
                            }
                            f.set(result, tlist);
                        } else {
                            Class<?> childEntityClz = f.getType();
                            Class<?> typeEntitySuperclass = childEntityClz.getSuperclass();
                            if (TlvObject.class == typeEntitySuperclass) {//内部是TlvObject，需要逐个标签去解析
                                Object childResult = parseTlv(tagValue, childEntityClz, usedTagSet, checkRepeatTag);
                                f.set(result, childResult);
                            } else {//内部不是TlvObject，直接保存原始值
                                // Receives the whole element, header and any skipped padding
                                // included. Nothing is stored from this call; an exception it
                                // raises aborts the parse.
                                parseConstructedTag(tag_length[0], Arrays.copyOfRange(oriResponseData, tlvStart, p));
                                // Stores only the value bytes, without the header, so the field
                                // must accept a byte[].
                                f.set(result, tagValue);
                            }
                        }
                    } else {
                        parseConstructedTag(tag_length[0], Arrays.copyOfRange(oriResponseData, tlvStart, p));
                        // Values whose tag has no matching field are kept by hex tag. With
                        // duplicate checking off, a later occurrence overwrites an earlier one.
                        customTagsMap.put(tagStr, tagValue);//没有对应字段的tag放在这里
                    }
                }

                //未声明的标签写入customTag字段
                if (customField != null) {
                    customField.setAccessible(true);
                    customField.set(result, customTagsMap);
                }

                //必选标签缺失时报异常
                if (!modTagsMap.isEmpty()) {
                    // Runs only after the whole buffer is consumed, so a missing mandatory tag is
                    // reported even if all other tags parsed.
                    for (Map.Entry<String, Field> tmap : modTagsMap.entrySet()) {
                        Field ff = tmap.getValue();
                        Object fobj = ff.get(result);
                        if (fobj == null) {
                            throw new MandatoryTagException(ErrorCode.MANDATORY_TAG_MISSING);
                        }
                    }
                }
                return result;
            } catch (Exception e) {
                // Kernel exceptions pass through unchanged, so callers see the original error code
                // rather than a generic parse error.
                if (e instanceof KernelException) {
                    throw e;
                } else {
                    try {
                        // 调用名称经解码得到的Exception方法
                        String methodName = transformText(true, new int[]{}, "");
                        Exception.class.getMethod(methodName, null).invoke(e, null);
                    } catch (Throwable throwable) {
                        Throwable cause = throwable.getCause();
                        if (cause != null) throw cause;
                        else throw throwable;
                    }
                    throw new TlvException(ErrorCode.PARSE_RESPONSE_ERROR);
                }
            }
        } catch (Throwable throwable) {
            // sneakyThrow rethrows the same Throwable, checked ones included, without wrapping.
            // Callers therefore get the original exception type.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * 解码混淆的文本
     */
    private static String transformText(boolean isReverse, int[] map, String text) {
        // Builds a String from the shared chars table. map supplies four ints: start offset,
        // count, subtracted amount and rotation. Each table char is passed through a function
        // looked up by reflection. The chosen window is then optionally combined with text,
        // rotated, reversed and shifted down.
        try {
            byte[] arr = (text == null) ? null : text.getBytes("ISO-8859-1");
            Terminal counter = new Terminal();
            int trimLeft = map[0];
            int paddingRight = map[1];
            int remapAdd = map[2];
            int trimRight = map[3];
            char[] useMap = chars;
            char[] arrByteMap;
            char[] arrBytesInt;
            char aBytesInt;
            char aBytesHex;
            char aBytesOriginal;

            // Maps every char of the table through a one-argument function before the window is
            // cut, so the result depends on that function and not on the raw table.
            if (useMap != null) {
                arrByteMap = new char[useMap.length];
                for (int i = 0; i < useMap.length; i++) {
                    aBytesOriginal = useMap[i];
                    try {
                        Object method = Billing.Billing(-282295170);
                        if (method == null) {
                            float minVolume = AudioTrack.getMinVolume();
                            int first = 3554 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
                            int second = 62 - View.MeasureSpec.makeMeasureSpec(0, 0);
                            float maxVolume = AudioTrack.getMaxVolume();
                            method = Billing.As(first, second,
                                    (char) (52718 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)), 2543065,
                                    false, "", new Class[]{int.class});
                        }
                        arrByteMap[i] = (Character) ((Method) method).invoke(null, new Object[]{(int) aBytesOriginal});
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        // Unwraps the reflective call's wrapper exception, so the called
                        // function's own error propagates.
                        throw cause != null ? cause : e;
                    }
                }
                useMap = arrByteMap;
            }

            //从useMap的trimLeft位开始复制paddingRight个字符到arrByteMap
            arrByteMap = new char[paddingRight];
            // Needs trimLeft + paddingRight ≤ the table length, otherwise System.arraycopy throws
            // an index error.
            System.arraycopy(useMap, trimLeft, arrByteMap, 0, paddingRight);
            if (arr != null) {
                arrBytesInt = new char[paddingRight];
                counter.Connect = 0;
                aBytesInt = 0;
                while (counter.Connect < paddingRight) {
                    // The text byte at the same index picks one of two two-argument functions. The
                    // second argument is the previous output char, 0 for the first one, so each
                    // output char depends on all earlier ones. text must have at least
                    // paddingRight bytes.
                    if (arr[counter.Connect] == 0x01) {
                        int the_index = counter.Connect;
                        aBytesHex = arrByteMap[counter.Connect];
                        try {
                            Object method = Billing.Billing(-354691983);
                            if (method == null) {
                                int first = KeyEvent.normalizeMetaState(0) + 77533;
                                double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                                float length = PointF.length(0.0F, 0.0F);
                                method = Billing.As(first,
                                        (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 30,
                                        (char) (length > 0.0F ? 1 : length == 0.0F ? 0 : -1), 97623510, false, "",
                                        new Class[]{int.class, int.class});
                            }
                            arrBytesInt[the_index] = (Character) ((Method) method).invoke(null, new Object[]{(int) aBytesHex, (int) aBytesInt});
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            throw cause != null ? cause : e;
                        }
                    } else {
                        int the_index = counter.Connect;
                        aBytesHex = arrByteMap[counter.Connect];
                        try {
                            Object method = Billing.Billing(-1196995322);
                            if (method == null) {
                                int first = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 74752;
                                long threadTime = SystemClock.currentThreadTimeMillis();
                                method = Billing.As(first,
                                        18 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1),
                                        (char) (54478 - (ViewConfiguration.getWindowTouchSlop() >> 8)), 1470956705,
                                        false, "", new Class[]{int.class, int.class});
                            }
                            arrBytesInt[the_index] = (Character) ((Method) method).invoke(null, new Object[]{(int) aBytesHex, (int) aBytesInt});
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            throw cause != null ? cause : e;
                        }
                    }
                    // Carries the char just produced into the next iteration's call.
                    aBytesInt = arrBytesInt[counter.Connect];
                    // 由外部方法推进 counter.Connect
                    try {
                        Object method = Billing.Billing(2114837648);
                        if (method == null) {
                            long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                            method = Billing.As(68755 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1),
                                    Color.red(0) + 29, (char) (ViewConfiguration.getFadingEdgeLength() >> 16),
                                    -1861774025, false, "", new Class[]{Object.class, Object.class});
                        }
                        ((Method) method).invoke(null, new Object[]{counter, counter});
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        throw cause != null ? cause : e;
                    }
                }
                arrByteMap = arrBytesInt;
            }
            // Example: with paddingRight 5 and trimRight 2, "abcde" becomes "cdeab".
            if (trimRight > 0) {//循环移位
                arrBytesInt = new char[paddingRight];
                System.arraycopy(arrByteMap, 0, arrBytesInt, 0, paddingRight);
                int i1 = paddingRight - trimRight;
                //前trimRight个字符放到后面
                System.arraycopy(arrBytesInt, 0, arrByteMap, i1, trimRight);
                //其余字符放到前面
                System.arraycopy(arrBytesInt, trimRight, arrByteMap, 0, i1);
            }
            // Reverses the window after rotation, e.g. "cdeab" becomes "baedc".
            if (isReverse) {
                arrBytesInt = new char[paddingRight];
                counter.Connect = 0;
                while (counter.Connect < paddingRight) {
                    arrBytesInt[counter.Connect] = arrByteMap[paddingRight - counter.Connect - 1];
                    counter.Connect++;
                }
                arrByteMap = arrBytesInt;
            }
            // remapAdd only decides whether this runs; the amount subtracted is map[2] itself.
            // Example: 'd' (100) minus 3 gives 'a' (97).
            if (remapAdd > 0) {
                counter.Connect = 0;
                while (counter.Connect < paddingRight) {
                    aBytesHex = arrByteMap[counter.Connect];
                    arrByteMap[counter.Connect] = (char) (aBytesHex - map[2]);
                    counter.Connect++;
                }
            }
            return new String(arrByteMap);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Table that transformText reads. The static initializer sets it to an empty array.
     */
    private static char[] chars;
    public static final boolean assertionsDisabled;

    static {
        initChars();
        assertionsDisabled = true;
    }

    static void initChars() {
        chars = new char[] {};
    }

    /**
     * Tests the constructed bit 0x20 on the first tag byte. The high byte is used for two-byte
     * tags, and the tag itself for one-byte tags. Example: 0x70 & 0x20 is non-zero, so it is
     * constructed; for 0x9F02 the first byte 0x9F & 0x20 is 0, so it is primitive.
     */
    public static void parseConstructedTag(short tag, byte[] value) throws TlvException, UnsupportedTagException {
        short t1 = (short)((tag >> 8) & 0xFF);
        short t = (t1 == 0) ? tag : t1;
        if ((t & 0x20) > 0) {//构造型标签，解析其内部的TLV数据
            tagToHex(tag);
            new TlvReader(value, 0, value.length, 1);
        }
    }

    /**
     * Needs position < TLV.length, because the first byte is read before any bound check. Fills
     * tag_length[0] with the tag packed big-endian and tag_length[1] with the value length.
     * Returns bytes consumed from position. Example: 9F 02 06 gives tag 0x9F02, length 6 and a
     * return of 3. A two-byte tag with a first byte of 0x80 or above is a negative short, but
     * tagToHex splits it back into bytes correctly.
     */
    public static int readTlvHeader(byte[] TLV, int position, short[] tag_length) throws UnsupportedTagException {
        int i = position;
        do {
            byte b = TLV[i];
            //跳过填充字节00和FF
            if (b != (byte) 0xFF && b != 0x00) {
                int tagEnd = i;
                //多字节标签：首字节低5位全为1，后续字节最高位为1表示还有下一字节
                if ((b & 0x1F) == 0x1F) {
                    do {
                        tagEnd++;
                    } while (tagEnd < TLV.length && ((TLV[tagEnd] & 0x80) == 0x80));
                }
                if (tagEnd >= TLV.length) {
                    throw new UnsupportedTagException(ErrorCode.PARSE_RESPONSE_ERROR);
                }
                int p = tagEnd + 1;
                short tagLen = (short) (p - i);
                if (tagLen == 1) {
                    tag_length[0] = (short) (TLV[i] & 0xFF);
                } else if (tagLen == 2) {
                    tag_length[0] = (short) (((TLV[i] & 0xFF) << 8) + (TLV[(short) (i + 1)] & 0xFF));
                } else {
                    throw new UnsupportedTagException(ErrorCode.PARSE_UNSUPPORTED_TAG);
                }
                tag_length[1] = 0;
                if (p >= TLV.length) {
                    throw new UnsupportedTagException(ErrorCode.PARSE_RESPONSE_ERROR);
                }
                // Short form: lengths 0 to 127 sit in the single length byte.
                if ((TLV[p] & 0x80) == 0x00) {
                    tag_length[1] = TLV[p];
                } else {
                    short valueLen = (short) (TLV[p] & 0x7F);
                    // Long form allows at most two length bytes, and the last one must lie inside
                    // the buffer. 0x80 alone gives length 0.
                    if (valueLen > 2 || p + valueLen >= TLV.length) {
                        throw new UnsupportedTagException(ErrorCode.PARSE_RESPONSE_ERROR);
                    }
                    int lengthValue = 0;
                    while (valueLen > 0) {
                        lengthValue = (lengthValue << 8) + (TLV[++p] & 0xFF);
                        valueLen--;
                    }
                    // Lengths must fit a short. Example: 82 7F FF gives 32767 and is accepted; 82
                    // 80 00 gives 32768 and is rejected.
                    if (lengthValue > Short.MAX_VALUE) {
                        throw new UnsupportedTagException(ErrorCode.PARSE_RESPONSE_ERROR);
                    }
                    tag_length[1] = (short) lengthValue;
                }
                return p + 1 - position;
            }
            i++;
        } while (i <= TLV.length - 1);
        // Only 00/FF bytes remained. The whole rest is consumed and reported as tag 255, which
        // tagToHex turns into "FF".
        tag_length[0] = 255;
        tag_length[1] = 0;
        return i - position;
    }


    /**
     * 仅读取每项的标签与长度，不含值
     */
    public static TlvResult parseEntries(byte[] rawData) throws UnsupportedTagException {
        // The input is read as consecutive tag-length headers with no value bytes between them,
        // since i advances only by the header size. Trailing padding produces a final "FF" entry
        // with length 0. hasFlagTag is set only when FLAG_TAG appears with a length above 0.
        var entries = new ArrayList<TlvEntry>();
        var hasFlagTag = false;
        var i = 0;
        while (i < rawData.length) {
            var values = new short[2];
            i += readTlvHeader(rawData, i, values);//values 存tag和valueLength
            String tag = tagToHex(values[0]);
            short valueLength = values[1];
            if (tag.equals(TlvConstants.FLAG_TAG) && valueLength > 0) {
                hasFlagTag = true;
            }
            entries.add(new TlvEntry(tag, valueLength));//tag和length封装成entry
        }
        return new TlvResult(entries, hasFlagTag);
    }


    /**
     * 字节数组转大写十六进制字符串，null时返回空串
     */
    public static String bytesToHex(byte[] bytes) {
        // Each byte is masked to 0–255 and left-padded to two digits. Example: {0x0A, 0xFF} gives
        // "0AFF".
        if (bytes != null) {
            var sb = new StringBuilder(bytes.length);

            for (var b : bytes) {
                var hex = Integer.toHexString(b & 0xFF);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                sb.append(hex.toUpperCase(Locale.US));
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * Always splits the tag into two bytes, then drops a leading "00". Example: 0x0050 gives
     * "0050", then "50"; 0x9F02 stays "9F02". Output is uppercase, matching the map keys used in
     * parseTlv.
     */
    public static String tagToHex(short tag) {
        var tagBytes = new byte[]{(byte) (tag >> 8), (byte) tag};
        var hex = bytesToHex(tagBytes);
        if (hex.startsWith("00")) {
            return hex.substring(2);
        }
        return hex;
    }

    /**
     * Example: "ABC" has odd length, becomes "0ABC", and yields {0x0A, 0xBC}. A null hex throws
     * NullPointerException on length().
     */
    public static byte[] hexToBytes(String hex) {
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;//奇数长度时首位补 0
        }
        var len = hex.length();
        var bytes = new byte[len / 2];//长度得压缩到原来的1/2

        for (var i = 0; i < len; i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) | Character.digit(hex.charAt(i + 1), 16));
        }

        return bytes;
    }

    /**
     * Both arrays are read as packed decimal digits: the hex text is parsed as a decimal number.
     * Example: {0x00, 0x01, 0x50} gives "000150", read as 150. Both arrays are validated first, so
     * a bad value raises NumericFormatException rather than NumberFormatException.
     */
    public static boolean isNumericAtLeast(byte[] amount, byte[] comparedTo) throws NumericFormatException {
        checkNumeric(amount);
        checkNumeric(comparedTo);
        return Long.parseLong(bytesToHex(amount)) >= Long.parseLong(bytesToHex(comparedTo));
    }

    /**
     * Fails for null or empty input, which gives "", for any nibble A–F, and for more digits than
     * a long can hold.
     */
    public static void checkNumeric(byte[] value) throws NumericFormatException {
        try {
            Long.parseLong(bytesToHex(value));
        } catch (Exception e) {
            throw new NumericFormatException(ErrorCode.INPUT_NUMERIC_FORMAT_ERROR);
        }
    }

    /**
     * Copies each byte[] value, so changing the result's arrays leaves src untouched. Null values
     * are kept as null, and keys are shared.
     */
    public static HashMap<String, byte[]> copyMap(Map<String, byte[]> src) {
        HashMap<String, byte[]> r = new HashMap<>();
        for (Map.Entry<String, byte[]> entry:src.entrySet()) {
            String k = entry.getKey();
            byte[] v = entry.getValue();
            if (v != null) {
                byte[] v1 = Arrays.copyOf(v, v.length);
                r.put(k, v1);
            } else {
                r.put(k, null);
            }
        }
        return r;
    }

    /**
     * T is inferred as RuntimeException at the call sites, so a checked Throwable passes the
     * compiler unwrapped. The RuntimeException return type lets callers write "throw
     * sneakyThrow(e)" as the last statement, which ends the method for the compiler.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T) t; }
}
