// Stand-in for the obfuscation runtime's loop counter: a plain holder of the field TtpService uses.
package com.shield.state;

public final class Counter {
    public int Build;
}
