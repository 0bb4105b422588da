// Stand-in for the Stripe Terminal SDK type of the same name, for builds and tests on this machine
// (no real card reader or Stripe service); only what the CHK POS app calls.
package com.stripe.stripeterminal.external.models

enum class PaymentStatus { NOT_READY, READY, WAITING_FOR_INPUT, PROCESSING }
