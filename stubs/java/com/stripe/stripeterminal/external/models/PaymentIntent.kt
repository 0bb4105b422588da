// Stand-in for the Stripe Terminal SDK type of the same name, for builds and tests on this machine
// (no real card reader or Stripe service); only what the CHK POS app calls.
package com.stripe.stripeterminal.external.models

/** Client-side view of a PaymentIntent; its id is the part of the client secret before "_secret_". */
data class PaymentIntent(
    val id: String?,
    val clientSecret: String?,
    val status: PaymentIntentStatus?,
)
