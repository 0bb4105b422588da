/*
 * Codes a KernelException carries; its message is the code's name.
 */
package com.unionpay.kernel.core;

/**
 * 内核错误码
 */
public enum ErrorCode {
    PARSE_RESPONSE_ERROR,
    PARSE_UNSUPPORTED_TAG,
    MANDATORY_TAG_MISSING,
    INPUT_NUMERIC_FORMAT_ERROR
}
