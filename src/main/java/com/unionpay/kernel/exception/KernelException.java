/*
 * Base exception of the kernel; callers tell failures apart through getErrorCode.
 */
package com.unionpay.kernel.exception;

import com.unionpay.kernel.core.ErrorCode;

/**
 * 内核异常基类，携带错误码
 */
public class KernelException extends Exception {
    private final ErrorCode errorCode;

    public KernelException(ErrorCode errorCode) {
        // The message is the code's name, for example PARSE_RESPONSE_ERROR; a null code gives the
        // message "null".
        super(String.valueOf(errorCode));
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
