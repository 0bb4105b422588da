/*
 * Paints a FrameLayout background from an AppTheme and passes that theme down to every descendant
 * that implements ThemeApplicable. The background and corner settings are properties whose setters
 * repaint at once if a theme is available. They use the theme cached by applyTheme first and
 * getTheme otherwise. applyBackground uses an explicit state-list drawable if one is set.
 * Otherwise it tints the resolved theme color opaque or translucent and draws it on a rounded or
 * plain background.
 */
package com.sdk.theme

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.graphics.drawable.StateListDrawable
import androidx.core.content.ContextCompat
import androidx.core.view.children
import com.stripe.cots.R

/**
 * FrameLayout that paints its background from the theme and passes the theme on to its children.
 */
internal class ThemedFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), ThemeApplicable {

    /**
     * Holds the last theme passed to applyTheme; setters use it before getTheme when they repaint.
     */
    var cachedStripeTheme: AppTheme? = null
        internal set

    var roundTopCorners: Boolean = false
        set(value) {
            // Repaints only when the value really changes; roundAllCorners takes precedence over
            // this flag in applyBackground.
            if (field != value) {
                field = value
                resolveTheme()?.let { applyBackground(it) }
            }
        }

    var roundAllCorners: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                resolveTheme()?.let { applyBackground(it) }
            }
        }

    var applyTranslucencyToBackground: Boolean = false
        set(value) {
            field = value
            resolveTheme()?.let { applyBackground(it) }
        }

    var backgroundThemeColorStateListDrawable: StateListDrawable? = null
        set(value) {
            field = value
            resolveTheme()?.let { applyBackground(it) }
        }

    var backgroundThemeColor: ThemeColor? = null
        set(value) {
            field = value
            resolveTheme()?.let { applyBackground(it) }
        }

    init {
        if (attrs != null) {
            // Reads the background color attribute from XML; assigning it runs the setter, which
            // repaints if a theme can be resolved.
            val newBackgroundThemeColor =
                ThemeAttributeReader(context, attrs)
                    .getAppearance(
                        R.styleable.StripeThemeLayout,
                        R.styleable.StripeThemeLayout_stripe_backgroundThemeColor
                    )
            backgroundThemeColor = newBackgroundThemeColor
        }
    }

    private fun resolveTheme() = cachedStripeTheme ?: getTheme()

    override fun applyTheme(theme: AppTheme) {
        cachedStripeTheme = theme
        applyBackground(theme)
    }

    private fun applyBackground(theme: AppTheme) {
        // A set drawable takes priority over the theme color and ignores the corner flags and
        // translucency.
        val drawable = backgroundThemeColorStateListDrawable
        if (drawable != null) {
            setBackground(drawable)
        } else {
            // Falls back to Base1 when no color is set; if the theme resolves no color, the
            // background stays unchanged but children still get the theme.
            val color = backgroundThemeColor ?: ThemeColor.Base1
            theme.resolveColor(color)?.let { colorStateList ->
                // Alpha 50 for a translucent background, 255 for an opaque one
                val alphaColor = colorStateList.tintWithAlpha(
                    if (applyTranslucencyToBackground) 50 else 255
                )
                if (roundAllCorners) {
                    ContextCompat.getDrawable(context, R.drawable.rounded_corners_all_background)
                        ?.apply {
                            setTint(alphaColor)
                        }?.let {
                            setBackground(it)
                        }
                } else if (roundTopCorners) {
                    ContextCompat.getDrawable(context, R.drawable.rounded_corners_background)?.apply {
                        setTint(alphaColor)
                    }?.let {
                        setBackground(it)
                    }
                } else {
                    setBackgroundColor(alphaColor)
                }
            }
        }

        // Apply theme to children that are `ThemeApplicable`
        children.applyToChildren(theme)
    }

    /**
     * Recurses into every nested ViewGroup, so ThemeApplicable views at any depth receive the
     * theme, even inside containers that are not themed themselves.
     */
    private fun Sequence<View>.applyToChildren(theme: AppTheme) {
        forEach {
            (it as? ThemeApplicable)?.apply {
                applyTheme(theme)
            }
            (it as? ViewGroup)?.children?.applyToChildren(theme)
        }
    }
}
