/*
 * Checks TlvParser, which fills TlvObject subclasses from TLV bytes through fields marked with
 * TlvTag. The fixture classes set the target shapes, parse maps bytes onto Fci, and codeOf expects
 * an exception type and returns its ErrorCode. Further tests read tag-and-length lists, check
 * numeric values, and pass a value into a field of the wrong type.
 */
package com.unionpay.kernel.tlv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.unionpay.kernel.annotation.TlvTag;
import com.unionpay.kernel.core.ErrorCode;
import com.unionpay.kernel.core.TlvConstants;
import com.unionpay.kernel.core.TlvObject;
import com.unionpay.kernel.exception.KernelException;
import com.unionpay.kernel.exception.MandatoryTagException;
import com.unionpay.kernel.exception.NumericFormatException;
import com.unionpay.kernel.exception.TlvException;
import com.unionpay.kernel.exception.UnsupportedTagException;

import org.junit.Test;

import java.util.HashMap;

public class UnionPayTlvParserTest {

    public static class Fci extends TlvObject {
        /**
         * Tag 84 is mandatory, so data without it fails with MANDATORY_TAG_MISSING.
         */
        @TlvTag(tag = (short) 0x84, mandatory = true)
        public byte[] dfName;
        @TlvTag(tag = (short) 0xA5)
        public Proprietary proprietary;
        /**
         * Tags with no annotated field go into this map, keyed by tag hex and holding their raw
         * value bytes.
         */
        public HashMap<String, byte[]> customTag;
    }

    public static class Proprietary extends TlvObject {
        @TlvTag(tag = (short) 0x9F38)
        public byte[] pdol;
    }

    /**
     * Declares 84 as a String, although the parser produces byte arrays for it, so parsing into
     * this class fails.
     */
    public static class WrongType extends TlvObject {
        @TlvTag(tag = (short) 0x84)
        public String dfName;
    }

    private static byte[] hex(String s) {
        return TlvParser.hexToBytes(s);
    }

    private static Fci parse(String data) {
        return TlvParser.parseTlv(hex(data), Fci.class, null, true);
    }

    private static ErrorCode codeOf(Class<? extends KernelException> type, String data) {
        return assertThrows(type, () -> parse(data)).getErrorCode();
    }

    @Test
    public void parseTlv_fillsFieldsNestedEntitiesAndCustomTags() {
        // 84 with a long-form length, A5 holding 9F38, and the undeclared constructed E1.
        Fci fci = parse("848102A001" + "A5059F38021122" + "E1035A0111");
        // 81 02 is a long-form length of 2, so the value is A001.
        assertArrayEquals(hex("A001"), fci.dfName);
        // A5 05 holds 9F38 02 1122, which fills the nested Proprietary object's pdol.
        assertArrayEquals(hex("1122"), fci.proprietary.pdol);
        // The undeclared constructed E1 is stored whole under "E1", with its inner 5A bytes left
        // unparsed.
        assertArrayEquals(hex("5A0111"), fci.customTag.get("E1"));
    }

    @Test
    public void parseTlv_rejectsMissingRepeatedOrOverlongTags() {
        assertEquals(ErrorCode.MANDATORY_TAG_MISSING, codeOf(MandatoryTagException.class, "A5059F38021122"));
        // The same tag 84 appearing twice is rejected.
        assertEquals(ErrorCode.PARSE_RESPONSE_ERROR, codeOf(TlvException.class, "8402A0018402A002"));
        // 84 announces 5 bytes but only 2 follow.
        assertEquals(ErrorCode.PARSE_RESPONSE_ERROR, codeOf(TlvException.class, "8405A001"));
        // The constructed E1 announces a 5-byte 5A inside a 3-byte value.
        assertEquals(ErrorCode.PARSE_RESPONSE_ERROR, codeOf(TlvException.class, "8402A001E1035A0511"));
    }

    @Test
    public void parseEntries_readsHeadersAndRejectsThreeByteTags() throws Exception {
        // A tag-and-length list (as in a DOL): no values follow the lengths.
        TlvResult result = TlvParser.parseEntries(hex("9F0206" + TlvConstants.FLAG_TAG + "01"));
        assertEquals("9F02", result.getEntries().get(0).getTag());
        assertEquals(6, result.getEntries().get(0).getLength());
        // The flag tag with length 01 sets hasFlagTag; with 00, as the next line shows, it does
        // not.
        assertTrue(result.hasFlagTag());
        assertFalse(TlvParser.parseEntries(hex("9F0206" + TlvConstants.FLAG_TAG + "00")).hasFlagTag());
        UnsupportedTagException e = assertThrows(UnsupportedTagException.class,
                () -> TlvParser.parseEntries(hex("9F810101")));
        assertEquals(ErrorCode.PARSE_UNSUPPORTED_TAG, e.getErrorCode());
    }

    @Test
    public void numericChecks_acceptOnlyDecimalDigits() throws Exception {
        // The values are read as decimal digits, so 001000 (1000) is at least 0500 (500).
        assertTrue(TlvParser.isNumericAtLeast(hex("001000"), hex("0500")));
        // The nibble A is not a decimal digit.
        NumericFormatException e = assertThrows(NumericFormatException.class, () -> TlvParser.checkNumeric(hex("1A")));
        assertEquals(ErrorCode.INPUT_NUMERIC_FORMAT_ERROR, e.getErrorCode());
    }

    @Test
    public void otherFailures_stopAtTheHiddenMethodName() {
        // A non-kernel error (byte[] into a String field) goes to the encoded Exception method name,
        // whose decoding fails on its empty key table before any reflective call.
        assertThrows(ArrayIndexOutOfBoundsException.class,
                () -> TlvParser.parseTlv(hex("8402A001"), WrongType.class, null, false));
    }
}
