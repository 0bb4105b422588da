// Obfuscation runtime class whose data is missing: lookup finds nothing and resolve fails.
package com.security.runtime;

public class MethodRegistry {
    public static Object lookup(int id) {
        return null;
    }

    public static Object resolve(int first, int second, char key, int seed, boolean flag, String name, Class[] parameterTypes) {
        throw new IllegalStateException("obfuscation runtime data missing");
    }
}
