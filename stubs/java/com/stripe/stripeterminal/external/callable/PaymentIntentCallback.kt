// Stand-in for the Stripe Terminal SDK type of the same name, for builds and tests on this machine
// (no real card reader or Stripe service); only what the CHK POS app calls.
package com.stripe.stripeterminal.external.callable

import com.stripe.stripeterminal.external.models.PaymentIntent
import com.stripe.stripeterminal.external.models.TerminalException

interface PaymentIntentCallback {
    fun onSuccess(paymentIntent: PaymentIntent)
    fun onFailure(e: TerminalException)
}
