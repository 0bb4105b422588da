/*
 * KernelException subtype for a separate catch; the code passed is stored unchanged.
 */
package com.unionpay.kernel.exception;

import com.unionpay.kernel.core.ErrorCode;

public class NumericFormatException extends KernelException {
    public NumericFormatException(ErrorCode errorCode) {
        super(errorCode);
    }
}
