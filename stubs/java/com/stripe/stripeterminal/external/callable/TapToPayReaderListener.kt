// Stand-in for the Stripe Terminal SDK type of the same name, for builds and tests on this machine
// (no real card reader or Stripe service); only what the CHK POS app calls.
package com.stripe.stripeterminal.external.callable

/** Reader events for Tap to Pay; the stand-in raises none, so nothing needs overriding. */
interface TapToPayReaderListener
