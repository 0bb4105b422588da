/*
 * Reports whether the running Android process name ends with a suffix that is rebuilt at runtime
 * instead of being stored as text. isInTapToPayProcess gets the process name from
 * getCurrentProcessName. It derives a length, an offset and a key character from platform calls
 * and passes them to reconstructString. That method turns entries of charCodeKey into characters
 * through three reflectively invoked static methods, using longKey, the key character and a
 * CipherIndex whose index drives both of its loops. The counter and parity fields are companion
 * state written on every call, and nothing here synchronizes them.
 */
package com.stripe.stripeterminal.taptopay

import android.app.Application
import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.guard.state.CipherIndex
import com.guard.reflect.MethodResolver

import java.lang.reflect.Method

/**
 * Holds no instance state; its single public entry point is the static isInTapToPayProcess in the
 * companion.
 */
class TapToPay {
    companion object {

        /**
         * Updated once per pass of the first loop in reconstructString; its value plus 11 picks
         * the branch of the next pass, and it keeps its value between calls.
         */
        private var decodeCounter: Int = 0
        private var decodeParity: Int = 1
        private var flowParity: Int = 1
        private var flowCounter: Int = 0
        /**
         * Source table for the rebuilt characters; reconstructString reads one entry per character
         * at offset plus or minus the position, so those indexes must stay within its 15 entries.
         */
        private var charCodeKey: CharArray = charArrayOf(
            '\u01bb', '\u3472', '\u6af5', '\ua173', '\ud7e8', '\u0a71', '\u40e4', '\u7775',
            '\uade0', '\ue071', '\u16f5', '\u4d6e', '\u83f1', '\ub660', '\uecf8'
        )
        /**
         * Passed unchanged to every "f" call as the third argument, next to each character value
         * and its position.
         */
        private var longKey: Long = 560364555812937118L

        @JvmStatic
        fun isInTapToPayProcess(): Boolean {
            // runCatching turns any throwable raised here, including failures rethrown from the
            // reflective decoding, into a false result instead of letting it propagate.
            return runCatching {
                var currentProcessName = getCurrentProcessName()
                // A missing process name is replaced by an empty string so the suffix check still
                // runs instead of failing on null.
                if (currentProcessName == null) {
                    flowParity = (flowCounter + 57) % 128
                    currentProcessName = ""
                }
                // length, offset and readableKey come from platform calls with fixed arguments;
                // together with charCodeKey they decide which characters reconstructString
                // rebuilds.
                val length = 15 - TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f)
                val offset = AudioTrack.getMaxVolume().compareTo(0.0f) - 1
                val readableKey = (TextUtils.indexOf("", "", 0, 0) + 10655).toChar()
                // intern returns the pooled instance of the rebuilt suffix; the result is true
                // only when the process name ends with it.
                currentProcessName.endsWith(reconstructString(length, offset, readableKey).intern())
            }.getOrElse {
                flowParity = (flowCounter + 79) % 128
                false
            }
        }

        /**
         * On API 28 and later the name comes from Application.getProcessName; older releases fall
         * back to reflection on ActivityThread.currentProcessName.
         */
        private fun getCurrentProcessName(): String? {
            flowParity = (flowCounter + 93) % 128
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val branch = flowCounter + 115
                flowParity = branch % 128
                val processName: String
                if (branch % 2 == 0) {
                    processName = Application.getProcessName()
                    @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                    val quotient = 64 / 0
                } else {
                    processName = Application.getProcessName()
                }
                return processName
            }
            // invoke receives null because currentProcessName is static; any failure to find or
            // call the method yields null.
            return try {
                Class.forName("android.app.ActivityThread")
                    .getDeclaredMethod("currentProcessName")
                    .invoke(null) as String?
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Decodes [length] characters of [charCodeKey] from [offset] through reflectively
         * resolved cipher steps keyed by [longKey] and [readableKey].
         */
        private fun reconstructString(length: Int, offset: Int, readableKey: Char): String {
            // A new CipherIndex per call keeps the index from carrying over between decodings,
            // unlike the companion counters.
            val state = CipherIndex()
            // Holds one Long per output character; only its low 16 bits survive the conversion to
            // Char at the end.
            val charBuffer = LongArray(length)
            state.index = 0
            // Each pass picks a branch by the parity of decodeCounter + 11. For example,
            // decodeCounter 54 gives step 65, which is odd, so the else branch runs, and
            // decodeCounter then becomes (65 + 43) % 128 = 108.
            while (state.index < length) {
                val step = decodeCounter + 11
                decodeParity = step % 128
                // Both branches call the same three method ids with the same argument types. They
                // differ only in reading charCodeKey at offset minus position or at offset plus
                // position, and in the platform expressions given to resolveMethod.
                if (step % 2 == 0) {
                    val position = state.index
                    val iv = charCodeKey[offset - position]
                    val charValue = try {
                        // The method comes from MethodResolver.cachedMethod and, only when that
                        // returns null, from resolveMethod with the same name and parameter types.
                        val method = MethodResolver.cachedMethod(-2024492370)
                            ?: MethodResolver.resolveMethod(
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 71199,
                                TextUtils.indexOf("", "") + 31,
                                (1 - SystemClock.elapsedRealtimeNanos().compareTo(0L)).toChar(),
                                1751055113, false, "i", arrayOf<Class<*>>(Int::class.java)
                            )
                        (method as Method).invoke(null, iv.code) as Long
                    } catch (e: Throwable) {
                        // Reflective invoke wraps errors from the invoked method in
                        // InvocationTargetException; rethrowing the cause surfaces the original
                        // exception, which runCatching in isInTapToPayProcess then catches.
                        throw e.cause ?: e
                    }
                    // The character value is combined with the position, longKey and the code of
                    // readableKey, so the same table entry can give different output at different
                    // positions.
                    val mixedValue = try {
                        val method = MethodResolver.cachedMethod(-1842410373)
                            ?: MethodResolver.resolveMethod(
                                TextUtils.getCapsMode("", 0, 0) + 68268,
                                23 - ExpandableListView.getPackedPositionType(0L),
                                View.resolveSizeAndState(0, 0, 0).toChar(),
                                2099594716, false, "f",
                                arrayOf<Class<*>>(Long::class.java, Long::class.java, Long::class.java, Int::class.java)
                            )
                        (method as Method).invoke(null, charValue, position.toLong(), longKey, readableKey.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    charBuffer[position] = mixedValue
                    // state is passed as both arguments; nothing else in this loop assigns
                    // state.index, so the loop's progress rests on this call.
                    try {
                        val method = MethodResolver.cachedMethod(-929240317)
                            ?: MethodResolver.resolveMethod(
                                67123 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                17 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
                                (-1 - ImageFormat.getBitsPerPixel(0)).toChar(),
                                664183460, false, "h", arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val position = state.index
                    val iv = charCodeKey[offset + position]
                    val charValue = try {
                        val method = MethodResolver.cachedMethod(-2024492370)
                            ?: MethodResolver.resolveMethod(
                                71199 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 31,
                                (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                                1751055113, false, "i", arrayOf<Class<*>>(Int::class.java)
                            )
                        (method as Method).invoke(null, iv.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val mixedValue = try {
                        val method = MethodResolver.cachedMethod(-1842410373)
                            ?: MethodResolver.resolveMethod(
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 68268,
                                23 - Color.argb(0, 0, 0, 0),
                                View.getDefaultSize(0, 0).toChar(),
                                2099594716, false, "f",
                                arrayOf<Class<*>>(Long::class.java, Long::class.java, Long::class.java, Int::class.java)
                            )
                        (method as Method).invoke(null, charValue, position.toLong(), longKey, readableKey.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    charBuffer[position] = mixedValue
                    try {
                        val method = MethodResolver.cachedMethod(-929240317)
                            ?: MethodResolver.resolveMethod(
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 67123,
                                TextUtils.indexOf("", '0', 0) + 17,
                                (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                                664183460, false, "h", arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Written after either branch, so the next pass and the next call of
                // reconstructString start from the new value.
                decodeCounter = (decodeParity + 43) % 128
            }
            val result = CharArray(length)
            // Reset to 0 because the first loop leaves the index at length.
            state.index = 0
            while (state.index < length) {
                // Each stored Long becomes a Char by keeping its low 16 bits. As in the first
                // loop, state.index is changed only through the reflective call below, so the loop
                // ends only once the index reaches length after that call.
                result[state.index] = charBuffer[state.index].toInt().toChar()
                try {
                    val method = MethodResolver.cachedMethod(-929240317)
                        ?: MethodResolver.resolveMethod(
                            TextUtils.lastIndexOf("", '0', 0) + 67124,
                            Color.red(0) + 16,
                            TextUtils.getOffsetBefore("", 0).toChar(),
                            664183460, false, "h", arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Builds a new String from the rebuilt characters; its length equals the length
            // argument.
            return String(result)
        }
    }
}
