// Obfuscation runtime state holder: the index and current char that HexUtil's unscramble uses.
package com.security.cipher;

public class CipherState {
    public int index;
    public char currentChar;
}
