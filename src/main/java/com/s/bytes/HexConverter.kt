package com.s.bytes

object HexConverter {
    // Upper-case hex, two digits a byte: {0x9F, 0x02} becomes "9F02".
    fun toHex(bytes: ByteArray): String {
        val sb = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            sb.append(String.format("%02X", ByteConverter.toUnsignedInt(b)))
        }
        return sb.toString()
    }
}
