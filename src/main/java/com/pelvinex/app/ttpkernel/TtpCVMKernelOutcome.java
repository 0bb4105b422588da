package com.pelvinex.app.ttpkernel;

/**
 * Cardholder verification asked for by the kernel; getValue is the byte written into the result
 * TLV.
 */
public enum TtpCVMKernelOutcome {
    CVM_NOT_REQUIRED((byte) 0x00),
    SIGNATURE((byte) 0x01),
    ONLINE_PIN((byte) 0x02),
    CVM_DECLINED((byte) 0x03);

    private final byte value;

    TtpCVMKernelOutcome(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
