// Stand-in for the Stripe Terminal SDK type of the same name, for builds and tests on this machine
// (no real card reader or Stripe service); only what the CHK POS app calls.
package com.stripe.stripeterminal.external.models

/** A card reader; locationId is set once connected. */
data class Reader(
    val serialNumber: String?,
    val label: String?,
    val isSimulated: Boolean,
    val locationId: String? = null,
)
