/*
 * Checks that ThemedFrameLayout paints its background from an AppTheme. The tests cover a colour
 * set in an XML attribute, the theme passing down to nested layouts, corner shapes and
 * translucency, and a state-list drawable that overrides them. Once a theme has been applied, each
 * later property change repaints the background at once.
 */
package com.sdk.theme

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import org.robolectric.RuntimeEnvironment
import com.stripe.cots.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThemedFrameLayoutTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Base1 is red and Base2 is blue; a layout that names no colour is painted with Base1, as the
     * child's red shows.
     */
    private val theme = AppTheme(mapOf(
        ThemeColor.Base1 to ColorStateList.valueOf(Color.RED),
        ThemeColor.Base2 to ColorStateList.valueOf(Color.BLUE),
    ))

    @Test
    fun paintsTheXmlThemeColorAndPassesTheThemeToNestedLayouts() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.stripe_backgroundThemeColor, "Base2").build()
        val layout = ThemedFrameLayout(context, attrs)
        val child = ThemedFrameLayout(context).also(layout::addView)
        // The child was added before this call, and it receives the theme through its parent.
        layout.applyTheme(theme)
        assertEquals(Color.BLUE, (layout.background as ColorDrawable).color)
        assertEquals(Color.RED, (child.background as ColorDrawable).color)
    }

    @Test
    fun translucencyAndCornersFollowTheirPrecedence() {
        val layout = ThemedFrameLayout(context)
        layout.roundTopCorners = true
        // Setting a corner flag paints nothing until a theme is present.
        assertNull(layout.background) // no theme yet
        layout.applyTheme(theme)
        // In GradientDrawable's radii order, index 4 is the bottom-right x radius, which stays 0
        // when only the top corners are round.
        assertEquals(0f, (layout.background as GradientDrawable).cornerRadii!![4])
        layout.roundAllCorners = true
        // With all corners round, no per-corner radii array is set.
        assertNull((layout.background as GradientDrawable).cornerRadii)
        layout.roundAllCorners = false
        layout.roundTopCorners = false
        layout.applyTranslucencyToBackground = true
        // Translucency keeps red's RGB and sets alpha to 50.
        assertEquals(Color.argb(50, 255, 0, 0), (layout.background as ColorDrawable).color)
    }

    @Test
    fun stateListDrawableOverridesColorTranslucencyAndCorners() {
        val layout = ThemedFrameLayout(context)
        val states = StateListDrawable()
        layout.applyTheme(theme)
        layout.backgroundThemeColorStateListDrawable = states
        layout.roundAllCorners = true
        layout.applyTranslucencyToBackground = true
        layout.backgroundThemeColor = ThemeColor.Base2
        // The state list stays the background even though corners, translucency and a colour were
        // set after it.
        assertSame(states, layout.background)
    }
}
