/*
 * Listed in the throws clause of TlvReader's constructor; it takes any ErrorCode.
 */
package com.unionpay.kernel.exception;

import com.unionpay.kernel.core.ErrorCode;

public class UnsupportedTagException extends KernelException {
    public UnsupportedTagException(ErrorCode errorCode) {
        super(errorCode);
    }
}
