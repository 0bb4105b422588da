package com.sdk.theme

import android.content.Context
import android.util.AttributeSet

internal class ThemeAttributeReader(
    private val context: Context,
    private val attrs: AttributeSet,
) {
    /**
     * The ThemeColor that an enum attribute names, or null when the attribute is not set.
     */
    fun getAppearance(styleable: IntArray, index: Int): ThemeColor? {
        val values = context.obtainStyledAttributes(attrs, styleable)
        try {
            return ThemeColor.entries.getOrNull(values.getInt(index, -1))
        } finally {
            values.recycle()
        }
    }
}
