package com.pelvinex.app.ttpkernel;

/**
 * Kernel version reported in getKernelData: major, minor, patch.
 */
public class Version {

    private static final byte[] VERSION = {0x01, 0x00, 0x00};

    public static byte[] getVersion() {
        return VERSION.clone();
    }
}
