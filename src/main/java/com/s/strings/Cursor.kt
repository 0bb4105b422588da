// Obfuscation runtime state holder: the position that the decode loops read and set.
package com.s.strings

class Cursor {
    var position: Int = 0
}
