package com.pelvinex.app.ttpkernel;

/**
 * Final outcome of a contactless transaction.
 */
public enum TtpOutcome {
    COMPLETED,
    ABORTED,
    DECLINED,
    SELECTAGAIN,
    TRYNEXT
}
