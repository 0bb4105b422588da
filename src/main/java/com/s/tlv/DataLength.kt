/*
 * A parsed length field: the decoded value and how many bytes the field itself took up.
 */
package com.s.tlv

data class DataLength(val lengthValue: Int = 0, val bytesForStorage: Int = 0)
