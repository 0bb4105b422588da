// Stand-in for the Stripe Terminal SDK type of the same name, for builds and tests on this machine
// (no real card reader or Stripe service); only what the CHK POS app calls.
package com.stripe.stripeterminal.external.models

sealed class TapUseCase {
    /** Take payments, registered at the given Stripe location. */
    data class Pay(val locationId: String) : TapUseCase()
}
