// Obfuscation runtime state holder: the index that ContactlessKernel's decodeString reads and sets.
package com.guard.state;

public class DecodeCursor {
    public int index;
}
