package com.s.bytes

object ByteConverter {
    // Reads a byte as 0..255, so 0x9F becomes 159.
    fun toUnsignedInt(b: Byte): Int = b.toInt() and 0xFF
}
