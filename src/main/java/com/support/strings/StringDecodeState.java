// Obfuscation runtime state holder for JCBKernelCallback's decryptString; init fails without its data.
package com.support.strings;

public class StringDecodeState {
    public int index;
    public int offset;

    public static char[] init(long seed, char[] input, int key) {
        throw new IllegalStateException("obfuscation runtime data missing");
    }
}
