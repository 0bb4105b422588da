// Obfuscation runtime class whose data is missing: cachedMethod finds nothing and resolveMethod fails.
package com.guard.reflect;

public class MethodResolver {
    public static Object cachedMethod(int id) {
        return null;
    }

    public static Object resolveMethod(int first, int second, char key, int seed, boolean flag, String name, Class[] parameterTypes) {
        throw new IllegalStateException("obfuscation runtime data missing");
    }
}
