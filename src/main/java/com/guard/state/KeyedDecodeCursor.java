// Obfuscation runtime state holder: the index and key that TransactionOutcomeMap's decode uses.
package com.guard.state;

public class KeyedDecodeCursor {
    public int index;
    public int key;
}
