package com.unionpay.kernel.core;

public class TlvConstants {
    /** 标志标签（取值为假设的私有标签），值非空时 parseEntries 置 hasFlagTag */
    public static final String FLAG_TAG = "DF70";
}
