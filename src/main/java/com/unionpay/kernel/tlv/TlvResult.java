/*
 * Returned by parseEntries; the entries list is kept as passed, not copied, so later changes to
 * that list show through getEntries.
 */
package com.unionpay.kernel.tlv;

import java.util.List;

/**
 * parseEntries 的结果：各项标签与长度，以及是否含非空的标志标签
 */
public class TlvResult {
    private final List<TlvEntry> entries;
    private final boolean hasFlagTag;

    public TlvResult(List<TlvEntry> entries, boolean hasFlagTag) {
        this.entries = entries;
        this.hasFlagTag = hasFlagTag;
    }

    public List<TlvEntry> getEntries() {
        return entries;
    }

    public boolean hasFlagTag() {
        return hasFlagTag;
    }
}
