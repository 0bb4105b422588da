/*
 * The value bytes found after a searched tag, paired with the length field that sized them.
 */
package com.s.tlv

data class DataRegion(val dataBytes: ByteArray? = null, val dataLength: DataLength? = DataLength())
