// Obfuscation runtime state holder: the index that TapToPay's reconstructString reads and sets.
package com.guard.state;

public class CipherIndex {
    public int index;
}
