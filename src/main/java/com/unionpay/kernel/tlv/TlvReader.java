/*
 * Checks a region and keeps nothing: the constructor reads each header, makes sure the value fits,
 * and recurses into constructed values, so success means only that no exception was thrown.
 */
package com.unionpay.kernel.tlv;

import com.unionpay.kernel.core.ErrorCode;
import com.unionpay.kernel.exception.TlvException;
import com.unionpay.kernel.exception.UnsupportedTagException;

import java.util.Arrays;

/**
 * 校验 data[offset, offset+length) 中的TLV：逐项读取标签与长度，构造型标签递归读取其内部TLV
 */
public class TlvReader {

    public TlvReader(byte[] data, int offset, int length, int level) throws TlvException, UnsupportedTagException {
        if (data == null || offset < 0 || length < 0 || offset + length > data.length) {
            throw new TlvException(ErrorCode.PARSE_RESPONSE_ERROR);
        }
        // After the copy, every position is relative to the region, so nested readers get
        // zero-based offsets into it.
        byte[] region = Arrays.copyOfRange(data, offset, offset + length);
        int p = 0;
        while (p < region.length) {
            short[] tag_length = new short[2];
            p += TlvParser.readTlvHeader(region, p, tag_length);
            if (tag_length[0] == 0xFF) {//只剩填充字节
                break;
            }
            int valueLen = tag_length[1];
            if (p + valueLen > region.length) {//值超出范围
                throw new TlvException(ErrorCode.PARSE_RESPONSE_ERROR);
            }
            short t1 = (short) ((tag_length[0] >> 8) & 0xFF);
            // A two-byte tag is tested by its first byte and a one-byte tag by itself: 0x9F02
            // gives 0x9F, which is primitive, and 0x70 gives 0x70, which is constructed.
            short t = (t1 == 0) ? tag_length[0] : t1;
            if ((t & 0x20) > 0) {//构造型标签
                new TlvReader(region, p, valueLen, level + 1);
            }
            p += valueLen;
        }
    }
}
