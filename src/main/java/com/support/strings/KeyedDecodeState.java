// Obfuscation runtime state holder: the position and value that JCBKernelCallback's decryptKeyed uses.
package com.support.strings;

public class KeyedDecodeState {
    public int position;
    public char value;
}
