package com.sdk.theme

/**
 * A view that paints itself from an AppTheme.
 */
internal interface ThemeApplicable {
    fun applyTheme(theme: AppTheme)
}
