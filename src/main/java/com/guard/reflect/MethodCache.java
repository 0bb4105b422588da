// Obfuscation runtime class whose data is missing: get finds nothing and resolve fails.
package com.guard.reflect;

public class MethodCache {
    public static Object get(int id) {
        return null;
    }

    public static Object resolve(int first, int second, char key, int seed, boolean flag, String name, Class[] parameterTypes) {
        throw new IllegalStateException("obfuscation runtime data missing");
    }
}
