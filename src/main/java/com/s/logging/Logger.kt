// Obfuscation runtime class whose data is missing: only the companion that callers reach.
package com.s.logging

class Logger {
    companion object
}
