// Stand-in for the obfuscation runtime's member lookup; its data is missing from this build.
package com.shield.reflect;

public final class MemberCache {
    public static Object get(int key) {
        return null;
    }

    public static Object resolve(int code, int size, char key, int id, boolean flag, String name,
            Class<?>[] parameterTypes) {
        throw new IllegalStateException("obfuscation runtime data missing");
    }
}
