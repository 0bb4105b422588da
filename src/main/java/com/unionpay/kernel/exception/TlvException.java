/*
 * Thrown by TlvReader with PARSE_RESPONSE_ERROR for bad bounds or overlong values.
 */
package com.unionpay.kernel.exception;

import com.unionpay.kernel.core.ErrorCode;

public class TlvException extends KernelException {
    public TlvException(ErrorCode errorCode) {
        super(errorCode);
    }
}
