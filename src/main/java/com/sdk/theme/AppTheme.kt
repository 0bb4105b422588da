package com.sdk.theme

import android.content.res.ColorStateList
import androidx.core.graphics.ColorUtils

/**
 * The colours of a theme. A ThemeColor missing from [colors] does not resolve.
 */
class AppTheme(private val colors: Map<ThemeColor, ColorStateList>) {
    fun resolveColor(color: ThemeColor): ColorStateList? = colors[color]
}

/**
 * The default colour of this list with its alpha replaced by [alpha] (0 to 255).
 */
internal fun ColorStateList.tintWithAlpha(alpha: Int): Int = ColorUtils.setAlphaComponent(defaultColor, alpha)
