/*
 * Checks how ViewState sets match in a ColorStateList: Disabled matches a state set that lacks
 * state_enabled, and the empty Default set matches any state.
 */
package com.sdk.theme

import android.content.res.ColorStateList
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewStateTest {
    @Test
    fun negativeIdMatchesAnAbsentStateAndTheEmptySetMatchesAnyState() {
        val colors = ColorStateList(
            arrayOf(ViewState.Disabled.stateSet, ViewState.Default.stateSet),
            intArrayOf(1, 2),
        )
        // The first entry that matches wins, so the empty state gives Disabled's 1.
        assertEquals(1, colors.getColorForState(intArrayOf(), 0))
        // state_enabled fails Disabled's negative id, so Default supplies 2.
        assertEquals(2, colors.getColorForState(intArrayOf(android.R.attr.state_enabled), 0))
    }
}
