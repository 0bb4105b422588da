/*
 * Maps view states to Android state sets; a negative attribute matches when that state is off, and
 * Default's empty set matches anything.
 */
package com.sdk.theme

sealed class ViewState(
    val stateSet: IntArray,
) {
    internal object Disabled : ViewState(intArrayOf(-android.R.attr.state_enabled))
    internal object Enabled : ViewState(intArrayOf(android.R.attr.state_enabled))
    object Pressed : ViewState(intArrayOf(android.R.attr.state_pressed))
    internal object Checked : ViewState(intArrayOf(android.R.attr.state_checked))
    internal object Unchecked : ViewState(intArrayOf(-android.R.attr.state_checked))
    internal object Default : ViewState(intArrayOf())
}
