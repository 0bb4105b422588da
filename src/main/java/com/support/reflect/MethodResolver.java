// Obfuscation runtime class whose data is missing: cached finds nothing and resolve fails.
package com.support.reflect;

public class MethodResolver {
    public static Object cached(int id) {
        return null;
    }

    public static Object resolve(int first, int second, char key, int seed, boolean flag, String name, Class[] parameterTypes) {
        throw new IllegalStateException("obfuscation runtime data missing");
    }
}
