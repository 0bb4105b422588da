// Stand-in for the Stripe Terminal SDK type of the same name, for builds and tests on this machine
// (no real card reader or Stripe service); only what the CHK POS app calls.
package com.stripe.stripeterminal.external.callable

/** Handle to an operation that may still be stopped; cancel reports through callback. */
interface Cancelable {
    val isCompleted: Boolean
    fun cancel(callback: Callback)
}
