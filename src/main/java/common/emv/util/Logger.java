// Obfuscation runtime class whose data is missing: logging is reported as off.
package common.emv.util;

public class Logger {
    public static boolean isLogEnable() {
        return false;
    }
}
