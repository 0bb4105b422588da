// Obfuscation runtime class whose data is missing: the lookup finds nothing and As fails.
package com.guard.loader;

public class Billing {
    public static Object Billing(int id) {
        return null;
    }

    public static Object As(int first, int second, char key, int seed, boolean flag, String name, Class[] parameterTypes) {
        throw new IllegalStateException("obfuscation runtime data missing");
    }
}
