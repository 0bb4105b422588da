// Obfuscation runtime state holder: the counter that the decode loops read and set.
package com.guard.state;

public class Terminal {
    public int Connect;
}
