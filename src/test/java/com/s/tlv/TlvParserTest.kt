/*
 * Runs parseTlvs, parseLength, filterByTags, decodeBytes and decodeRegion on byte arrays written
 * as hex. The sample fci nests two tags inside the constructed 6F.
 */
package com.s.tlv

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class TlvParserTest {
    /**
     * Each pair of characters becomes one byte, so "9F38" gives 0x9F, 0x38.
     */
    private fun hex(s: String) = s.chunked(2).map { it.toInt(16).toByte() }.toByteArray()

    // 6F template holding 84 and the two-byte tag 9F38.
    private val fci = hex("6F0A" + "8402A001" + "9F38039F0206")

    @Test
    fun parseTlvs_descendsIntoConstructedTags() {
        val tlvs = parseTlvs(fci)
        // Because 6F is constructed, the parser also returns its children, in order, after the 6F
        // entry itself.
        assertEquals(listOf("6F", "84", "9F38"), tlvs.map { it.tag })
        assertArrayEquals(hex("9F0206"), tlvs[2].value)
        // With depth = false, only the top-level 6F is returned.
        assertEquals(listOf("6F"), parseTlvs(fci, depth = false).map { it.tag })
        assertEquals(listOf("84"), filterByTags(fci, "84").map { it.tag })
    }

    @Test
    fun parseLength_readsLongFormOnlyWhenAsked() {
        // 82 means two length bytes follow; 01 00 gives 256, and the length field takes 3 bytes in
        // all.
        assertEquals(DataLength(256, 3), parseLength(hex("820100")))
        // When long form is off, 0x81 is taken as the length itself, in one byte.
        assertEquals(DataLength(0x81, 1), parseLength(hex("8103"), multiByteLength = false))
        val tlv = parseTlvs(hex("5A8103112233")).single()
        assertArrayEquals(hex("112233"), tlv.value)
        // Tag 5A sits at index 0 and the length bytes at 1 and 2, so the value fills indexes 3 to
        // 5 and the index just past it is 6.
        assertEquals(6, tlv.lastByteIndex)
    }

    @Test
    fun truncatedData_isCutAtTheBufferEnd() {
        // 5A announces 5 bytes but only 2 follow, so the value and its length stop at the end of
        // the buffer.
        val shortValue = parseTlvs(hex("5A051122")).single()
        assertArrayEquals(hex("1122"), shortValue.value)
        assertEquals(2, shortValue.length)
        // Two length bytes announced, one present: no value is read.
        assertEquals(0, parseTlvs(hex("5A8201")).single().value.size)
        // A buffer of four zero bytes yields no entries.
        assertTrue(parseTlvs(ByteArray(4)).isEmpty())
    }

    @Test
    fun decodeBytes_findsTheTagsValue() {
        assertArrayEquals(hex("9F0206"), decodeBytes(fci, "9F38"))
        assertNull(decodeBytes(fci, "5F2D"))
        // With requireStart, 84 must come first; in fci the 6F comes first, so no data is
        // returned.
        assertNull(decodeRegion(fci, "84", requireStart = true).dataBytes)
        // "9F38" first shows across the bytes A9 F3 81, half a byte off; the tag 9F38 follows them.
        assertArrayEquals(hex("1122"), decodeRegion(hex("8403A9F381" + "9F38021122"), "9F38").dataBytes)
    }
}
