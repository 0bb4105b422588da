// Stand-in for the Discover mPOS SDK's Tlv, for builds and tests on this machine; only what com.s.tlv uses.
package com.discover.mpos.sdk.core.emv.tlv

/** One parsed TLV: hex [tag], its [value], the index just past the value, and the value's [length]. */
class Tlv(val tag: String, val value: ByteArray, val lastByteIndex: Int, val length: Int) {
    // Constructed when bit 0x20 of the first tag byte is set, e.g. "6F" or "A5".
    val isConstructed: Boolean
        get() = tag.length >= 2 && (tag.substring(0, 2).toInt(16) and 0x20) != 0
}
