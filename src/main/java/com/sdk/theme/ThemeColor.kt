package com.sdk.theme

/**
 * Colour slots of an AppTheme. The enum of attr stripe_backgroundThemeColor uses these names,
 * with the ordinals as values.
 */
enum class ThemeColor { Base1, Base2, Base3, Accent }
