/*
 * Parses tag-length-value byte buffers into Tlv entries, and finds a tagged value by searching the
 * buffer's hex text. parseTlvs walks the buffer and relies on three helpers. tagSize measures each
 * tag from its first byte and its continuation bits. parseTlvAt cuts out the tag and reads the
 * length with parseLength. boundedValueEnd then clamps the value slice so it never runs past the
 * buffer. decodeRegion and decodeBytes instead find a tag at a byte-aligned hex offset and return
 * the length and value that follow it, while decodeData falls back to decodeString, which builds a
 * string from encodedChars, when that lookup throws.
 */
@file:JvmName("TlvParser")

package com.s.tlv

import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import com.discover.mpos.sdk.core.emv.tlv.Tlv
import com.s.bytes.ByteConverter
import com.s.bytes.HexConverter
import com.s.reflect.MethodCache
import com.s.strings.Cursor
import java.lang.reflect.Method
import kotlin.math.roundToInt

/**
 * Only read, by decodeString, and not reassigned in this file, so each call maps these characters
 * again from the start.
 */
private var encodedChars: CharArray? = charArrayOf()

/**
 * Returns the value bytes that follow the first byte-aligned occurrence of tag, or null when it is
 * absent or decoding fails.
 */
fun decodeBytes(input: ByteArray, tag: String): ByteArray? {
    return decodeData(input, tag)
}

/**
 * Returns a flat list; with depth, the children of a constructed entry appear right after it
 * instead of being skipped.
 */
fun parseTlvs(tlvBytes: ByteArray, depth: Boolean = true, requiresLengthByte: Boolean = true): List<Tlv> {
    val parsed = ArrayList<Tlv>()

    // An empty buffer also counts as all zero and yields an empty list.
    if (isAllZero(tlvBytes)) {
        return parsed
    }

    var position = 0

    while (position < tlvBytes.size) {
        var tagLength = tagSize(tlvBytes, position)

        // Skip a leading 0xFF byte of a multi-byte tag.
        if (tagLength > 1 && tlvBytes[position] == (-1).toByte()) {
            position++
            tagLength--
        }

        // For 6F 03 84 01 AA: the tag is 6F, the length byte 03 gives value bytes 2 to 5, and if
        // 6F is constructed the next pass starts at byte 2, reading 84 01 AA as its child.
        val (tlv, length) = parseTlvAt(tlvBytes, position, tagLength, requiresLengthByte)
        parsed += tlv

        position = when {
            // Moves into the value rather than past it, so the nested entries are parsed next.
            depth && tlv.isConstructed -> position + tagLength + length.bytesForStorage
            else -> tlv.lastByteIndex
        }
    }

    return parsed
}

/**
 * Parses [input] and keeps only the [Tlv]s whose tag is one of [tags].
 * @param input Our tlv data.
 * @param tags Tags we want to keep; all are kept when none are given.
 */
fun filterByTags(input: ByteArray, vararg tags: String): List<Tlv> {
    val tlvs = parseTlvs(input)

    if (tags.isEmpty()) {
        return tlvs
    }

    // The match is an exact string comparison, so wanted tags must use the same hex form
    // HexConverter produces.
    return tlvs.filter { it.tag in tags }
}

fun tagSize(bytes: ByteArray, offset: Int): Int {
    // A first byte whose low five bits are all set, such as 9F, continues into later bytes, and
    // the tag size then comes from their high bits.
    var size = if (hasSubsequentTagBytes(bytes[offset])) {
        // At the buffer's last byte this range is empty, yet the count is still 1, so the size can
        // exceed what remains; parseTlvAt clamps it.
        subsequentTagByteCount(bytes.copyOfRange(offset + 1, bytes.size))
    } else {
        0
    }
    // Adds the first tag byte itself: 9F 02 gives 1 + 1 = 2.
    size++
    return size
}

fun parseTlvAt(bytes: ByteArray, offset: Int, tagLength: Int, requiresLengthByte: Boolean): Pair<Tlv, DataLength> {
    // Clamped so that a tag size running past the buffer cannot make copyOfRange fail.
    val tagEnd = minOf(tagLength + offset, bytes.size)
    val tag = HexConverter.toHex(bytes.copyOfRange(offset, tagEnd))
    val length = parseLength(bytes.copyOfRange(tagEnd, bytes.size), requiresLengthByte)
    val valueStart = tagEnd + length.bytesForStorage
    val valueEnd = boundedValueEnd(valueStart, length.lengthValue, bytes.size)
    // valueEnd is passed as the third constructor argument, and the value's actual size, after
    // clamping, is passed as the fourth.
    return Tlv(tag, bytes.copyOfRange(valueStart, valueEnd), valueEnd, valueEnd - valueStart) to length
}

private fun decodeData(input: ByteArray, tag: String): ByteArray? =
    runCatching {
        decodeRegion(input, tag).dataBytes
    }.onFailure { throwable ->
        try {
            val methodName = arrayOfNulls<Any>(1)
            // decodeString writes a method name into methodName[0], and that no-argument Throwable
            // method is then invoked on the failure.
            decodeString(true, intArrayOf(), "", methodName)
            Throwable::class.java.getMethod(methodName[0] as String).invoke(throwable)
        } catch (e: Throwable) {
            // Any exception from this reflective path is rethrown, unwrapped from its cause; if
            // the call returns normally, getOrNull yields null.
            throw e.cause ?: e
        }
    }.getOrNull()

/**
 * startIndex is a position in the hex text, not a byte index. requireStart demands that the buffer
 * begin with wantedContent.
 */
fun decodeRegion(
    bytes: ByteArray,
    wantedContent: String,
    startIndex: Int = 0,
    requireStart: Boolean = false,
): DataRegion {
    val hex = HexConverter.toHex(bytes)
    val byteIndex = byteIndexOf(hex, wantedContent, startIndex)
    val contentSize = hexByteCount(wantedContent)
    // For 5A 02 12 34 searched for "5A": match at byte 0, the length at byte 1 reads 2, and the
    // value is 12 34.
    if (!lacksRequiredPrefix(requireStart, hex, wantedContent) && !isNotFound(byteIndex)) {
        val lengthStart = byteIndex + contentSize
        // A tag sitting in the last byte has no length after it, so an empty DataRegion is
        // returned.
        if (lengthStart < bytes.size) {
            val length = parseLength(bytes.copyOfRange(lengthStart, bytes.size))
            val valueStart = lengthStart + length.bytesForStorage
            val valueEnd = boundedValueEnd(valueStart, length.lengthValue, bytes.size)
            return DataRegion(bytes.copyOfRange(valueStart, valueEnd), length)
        }
    }
    return DataRegion()
}

/**
 * Reads a length field. With [multiByteLength], a first byte with the high bit set gives
 * the number of following length bytes.
 */
fun parseLength(bytes: ByteArray, multiByteLength: Boolean = true): DataLength {
    var value = 0
    // An empty input gives value 0 with zero storage bytes.
    if (bytes.isEmpty()) {
        return DataLength()
    }
    val first = ByteConverter.toUnsignedInt(bytes[0])
    val longFormBit = first and 0x80
    var storage: Int
    var index: Int
    if (multiByteLength && longFormBit == 128) {
        // The low seven bits count the following bytes, plus one for the first byte: 82 01 00
        // gives storage 3 and value 256.
        storage = (first xor longFormBit) + 1
        index = 1
    } else {
        index = 0
        // Short form: 05 gives value 5 with one byte; with multiByteLength false, 81 gives 129.
        storage = 1
    }
    if (index <= bytes.size && storage <= bytes.size) {
        // The shift starts at the most significant byte, so the bytes are read big-endian.
        var shift = if (storage > 1) {
            storage - 2
        } else {
            0
        }
        while (index < storage) {
            value = value or (ByteConverter.toUnsignedInt(bytes[index]) shl (shift * 8))
            shift--
            index++
        }
    } else {
        // A declared long form longer than the input, such as 82 01, keeps value 0 and consumes
        // the whole input.
        storage = bytes.size
    }
    return DataLength(value, storage)
}

fun subsequentTagByteCount(bytes: ByteArray): Int {
    // Starts at 1 to count the byte that ends the run, the first one without its high bit set.
    var count = 1
    var index = 0
    while (index < bytes.size && hasMoreBit(bytes[index])) {
        count++
        index++
    }
    return count
}

// Decodes a string from [encodedChars] and writes it to out[0].
private fun decodeString(reverse: Boolean, params: IntArray, mask: String?, out: Array<Any?>) {
    // A null mask skips the per-character stage below.
    val maskBytes = mask?.toByteArray(Charsets.ISO_8859_1)
    val cursor = Cursor()
    // params holds, in order, the start and length of the slice, the amount subtracted from each
    // code, and a rotation count.
    val start = params[0]
    val length = params[1]
    val shift = params[2]
    val rotation = params[3]
    var source = encodedChars
    if (source != null) {
        val mapped = CharArray(source.size)
        for (index in source.indices) {
            val original = source[index]
            val mappedChar = try {
                // The mapping method is looked up in MethodCache by id and only resolved when it
                // is not already cached.
                var method: Any? = MethodCache.lookup(-282295170)
                if (method == null) {
                    method = MethodCache.resolve(
                        TextUtils.getOffsetAfter("", 0) + 3554,
                        AndroidCharacter.getMirror('0').code + 14,
                        (52717 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                        2543065,
                        false,
                        "",
                        arrayOf<Class<*>>(Integer.TYPE),
                    )
                }
                (method as Method).invoke(null, original.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            mapped[index] = mappedChar
        }
        source = mapped
    }
    var chars = CharArray(length)
    // Only the slice [start, start + length) of the mapped characters is decoded further.
    System.arraycopy(source, start, chars, 0, length)
    if (maskBytes != null) {
        val decoded = CharArray(length)
        cursor.position = 0
        var previous = '\u0000'
        while (cursor.position < length) {
            // A mask byte of 1 selects one of two two-argument methods; both receive the current
            // character and the previously decoded one.
            if (maskBytes[cursor.position] == 1.toByte()) {
                val index = cursor.position
                val current = chars[cursor.position]
                val result = try {
                    var method: Any? = MethodCache.lookup(-354691983)
                    if (method == null) {
                        method = MethodCache.resolve(
                            (ViewConfiguration.getPressedStateDuration() shr 16) + 77533,
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 30,
                            (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                            97623510,
                            false,
                            "",
                            arrayOf<Class<*>>(Integer.TYPE, Integer.TYPE),
                        )
                    }
                    (method as Method).invoke(null, current.code, previous.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[index] = result
            } else {
                val index = cursor.position
                val current = chars[cursor.position]
                val result = try {
                    var method: Any? = MethodCache.lookup(-1196995322)
                    if (method == null) {
                        val first = 74752 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                        val second = 17 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        method = MethodCache.resolve(
                            first,
                            second,
                            (54478 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).toChar(),
                            1470956705,
                            false,
                            "",
                            arrayOf<Class<*>>(Integer.TYPE, Integer.TYPE),
                        )
                    }
                    (method as Method).invoke(null, current.code, previous.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[index] = result
            }
            // Each step chains on the previous output, so the characters must be decoded in order.
            previous = decoded[cursor.position]
            try {
                var method: Any? = MethodCache.lookup(2114837648)
                if (method == null) {
                    val elapsed = SystemClock.elapsedRealtime()
                    method = MethodCache.resolve(
                        68756 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1),
                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 29,
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                        -1861774025,
                        false,
                        "",
                        arrayOf<Class<*>>(Any::class.java, Any::class.java),
                    )
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        chars = decoded
    }
    if (rotation > 0) {
        val copy = CharArray(length)
        System.arraycopy(chars, 0, copy, 0, length)
        // Rotates left: "abcde" with rotation 2 gives split 3 and becomes "cdeab".
        val split = length - rotation
        System.arraycopy(copy, 0, chars, split, rotation)
        System.arraycopy(copy, rotation, chars, 0, split)
    }
    if (reverse) {
        val reversed = CharArray(length)
        cursor.position = 0
        while (cursor.position < length) {
            reversed[cursor.position] = chars[length - cursor.position - 1]
            cursor.position++
        }
        chars = reversed
    }
    if (shift > 0) {
        cursor.position = 0
        while (cursor.position < length) {
            // Subtracts shift from every character code after rotation and reversal.
            chars[cursor.position] = (chars[cursor.position].code - shift).toChar()
            cursor.position++
        }
    }
    out[0] = String(chars)
}

fun clearBytes(bytes: ByteArray) {
    // Zeroes the array in place, so every holder of the same array sees the change.
    bytes.fill(0)
}

// End of a value starting at [valueStart], kept within a buffer of [size] bytes.
private fun boundedValueEnd(valueStart: Int, lengthValue: Int, size: Int): Int {
    // Both ends are clamped: a start of 2, length 10 and size 5 give an end of 5.
    val start = valueStart.coerceIn(0, size)
    return start + lengthValue.coerceIn(0, size - start)
}

private fun lacksRequiredPrefix(requireStart: Boolean, hex: String, content: String): Boolean {
    // This check is case-sensitive, unlike the search in byteIndexOf.
    return requireStart && !hex.startsWith(content)
}

// Number of bytes described by a hex string.
private fun hexByteCount(hex: String): Int {
    // An odd digit count rounds up: "9F0" counts as 2 bytes.
    return (hex.length / 2.0f).roundToInt()
}

// Byte position of [content] in [hex], or a negative value when it is absent. A match at an odd
// offset straddles two bytes and is passed over.
private fun byteIndexOf(hex: String, content: String, startIndex: Int): Int {
    var index = hex.indexOf(content, startIndex, ignoreCase = true)
    // For "15A0" searching "5A", the match at 1 is skipped and the result is -1; a miss returns
    // -1, which ends the loop.
    while (index % 2 == 1) index = hex.indexOf(content, index + 1, ignoreCase = true)
    return if (index >= 0) (index / 2.0f).roundToInt() else index
}

fun isAllZero(bytes: ByteArray): Boolean {
    for (b in bytes) {
        if (b != 0.toByte()) {
            return false
        }
    }
    return true
}

private fun isNotFound(index: Int): Boolean {
    // Covers the -1 that byteIndexOf returns on a miss.
    return index < 0
}

// High bit set: another tag byte follows.
private fun hasMoreBit(b: Byte): Boolean {
    // Used only for tag bytes after the first, where this bit marks that another byte follows.
    return (b.toInt() and 0x80) == 128
}

// Low five bits all set: the tag continues in the following bytes.
fun hasSubsequentTagBytes(b: Byte): Boolean {
    return (b.toInt() and 0x1f).toByte() == 31.toByte()
}
