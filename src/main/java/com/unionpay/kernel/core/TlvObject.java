package com.unionpay.kernel.core;

/**
 * TLV实体的基类：直接继承它的类按字段上的 TlvTag 逐个标签解析
 */
public class TlvObject {
}
