// Obfuscation runtime class whose data is missing: lookup finds nothing and resolve fails.
package com.s.reflect

object MethodCache {
    fun lookup(id: Int): Any? = null

    fun resolve(
        first: Int,
        second: Int,
        key: Char,
        seed: Int,
        flag: Boolean,
        name: String,
        parameterTypes: Array<Class<*>>,
    ): Any = throw IllegalStateException("obfuscation runtime data missing")
}
