// Obfuscation runtime state holder: the lock, multiplier and index that TagDictionary's decrypt uses.
package com.s.crypto;

public class CipherState {
    public static final Object lock = new Object();
    public static int multiplier;
    public static int index;
}
