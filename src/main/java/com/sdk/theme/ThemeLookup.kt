package com.sdk.theme

import android.view.View

/**
 * The theme cached by the nearest ThemedFrameLayout above this view, or null while none has one.
 */
internal fun View.getTheme(): AppTheme? {
    var ancestor = parent
    while (ancestor != null) {
        if (ancestor is ThemedFrameLayout) {
            ancestor.cachedStripeTheme?.let { return it }
        }
        ancestor = ancestor.parent
    }
    return null
}
