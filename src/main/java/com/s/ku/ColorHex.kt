/*
 * Formats a ColorStateList's default color as #RRGGBB hex, discarding alpha.
 */
@file:JvmName("ColorHex")

package com.s.ku

import android.content.res.ColorStateList

fun toHex(colorStateList: ColorStateList): String {
    val color = colorStateList.defaultColor
    return String.format("#%06X", 0xFFFFFF and color)
}
