// Stand-in for the obfuscation runtime class of the same name; its data is missing from this build.
package com.shield.config;

public final class Build {
    public static final class Source {
        public static int Connect() {
            throw new IllegalStateException("obfuscation runtime data missing");
        }
    }
}
