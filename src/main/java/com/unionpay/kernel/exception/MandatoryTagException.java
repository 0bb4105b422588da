/*
 * KernelException subtype for a separate catch; the code passed is stored unchanged.
 */
package com.unionpay.kernel.exception;

import com.unionpay.kernel.core.ErrorCode;

public class MandatoryTagException extends KernelException {
    public MandatoryTagException(ErrorCode errorCode) {
        super(errorCode);
    }
}
