/*
 * One entry of a TlvResult; length is a short, so lengths above 32767 cannot be held.
 */
package com.unionpay.kernel.tlv;

/**
 * 一项TLV的标签与值长度
 */
public class TlvEntry {
    private final String tag;
    private final short length;

    public TlvEntry(String tag, short length) {
        this.tag = tag;
        this.length = length;
    }

    public String getTag() {
        return tag;
    }

    public short getLength() {
        return length;
    }
}
