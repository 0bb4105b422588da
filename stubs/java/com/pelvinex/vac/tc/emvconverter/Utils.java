// Stand-in for the VAC thin client's hex/TLV helpers; what ContactlessKernel calls plus the stand-in's own TLV reading.
package com.pelvinex.vac.tc.emvconverter;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;

public class Utils {

    /** Tag as upper-case hex without a leading 00 byte: (short) 0x9F02 gives "9F02", 0x009C gives "9C". */
    public static String shortToString(short tag) {
        String hex = getHexString(new byte[]{(byte) (tag >> 8), (byte) tag});
        return hex.startsWith("00") ? hex.substring(2) : hex;
    }

    /** Drops leading '0' characters, keeping at least one character. */
    public static String trimLeadingZero(String s) {
        return s.replaceFirst("^0+(?=.)", "");
    }

    /** Upper-case hex of the bytes, or null for null. */
    public static String getHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** Tag bytes, length (one byte below 128, else 81 xx or 82 xx xx) and value. */
    public static byte[] toTlv(String tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i + 1 < tag.length(); i += 2) {
            out.write(Integer.parseInt(tag.substring(i, i + 2), 16));
        }
        int n = value.length;
        if (n >= 0x100) {
            out.write(0x82);
            out.write(n >> 8);
        } else if (n >= 0x80) {
            out.write(0x81);
        }
        out.write(n & 0xFF);
        out.write(value, 0, n);
        return out.toByteArray();
    }

    /**
     * Puts each TLV of data[from, to) into map (tag hex to value), also those nested in
     * constructed tags; stops at the first one that does not fit.
     */
    public static void putTlvs(byte[] data, int from, int to, HashMap<String, byte[]> map) {
        int p = from;
        while (p < to) {
            int tagStart = p;
            if ((data[p++] & 0x1F) == 0x1F) {
                while (p < to && (data[p++] & 0x80) != 0) {
                }
            }
            if (p >= to) {
                return;
            }
            String tag = getHexString(Arrays.copyOfRange(data, tagStart, p));
            int len = data[p++] & 0xFF;
            if ((len & 0x80) != 0) {
                int count = len & 0x7F;
                len = 0;
                while (count-- > 0 && p < to) {
                    len = (len << 8) | (data[p++] & 0xFF);
                }
            }
            if (len > to - p) {
                return;
            }
            map.put(tag, Arrays.copyOfRange(data, p, p + len));
            if ((data[tagStart] & 0x20) != 0) {
                putTlvs(data, p, p + len, map);
            }
            p += len;
        }
    }
}
