// Stand-in for the Stripe Terminal SDK type of the same name, for builds and tests on this machine
// (no real card reader or Stripe service); only what the CHK POS app calls.
package com.stripe.stripeterminal.external.models

sealed class DiscoveryConfiguration {
    /** Discover this phone as a Tap to Pay reader; isSimulated gives a simulated one. */
    data class TapToPayDiscoveryConfiguration(val isSimulated: Boolean = false) : DiscoveryConfiguration()
}
