/*
 * Checks that toHex writes a ColorStateList as "#RRGGBB" from its default colour alone.
 */
package com.s.ku

import android.content.res.ColorStateList
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ColorHexTest {
    @Test
    fun hexDropsAlphaAndUsesOnlyTheDefaultColour() {
        val colors = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()),
            intArrayOf(0xFF00FF00.toInt(), 0x80FF0000.toInt()),
        )
        // The default colour 0x80FF0000 loses its 0x80 alpha, and the pressed-state green plays no
        // part.
        assertEquals("#FF0000", toHex(colors))
    }
}
