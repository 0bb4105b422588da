/*
 * Read at runtime by reflection, hence RUNTIME retention, and allowed on fields only.
 */
package com.unionpay.kernel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段对应的TLV标签，例如 tag = (short) 0x9F02
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TlvTag {
    /**
     * 0x9F02 is 40706, past a short's 32767, hence the cast; such tags are stored as negative
     * values.
     */
    short tag();

    /** 必选标签，解析后仍为空时报 MANDATORY_TAG_MISSING */
    boolean mandatory() default false;
}
