// Stand-in for the Stripe Terminal SDK type of the same name, for builds and tests on this machine
// (no real card reader or Stripe service); only what the CHK POS app calls.
package com.stripe.stripeterminal.external.callable

import com.stripe.stripeterminal.external.models.Reader
import com.stripe.stripeterminal.external.models.TerminalException

interface ReaderCallback {
    fun onSuccess(reader: Reader)
    fun onFailure(e: TerminalException)
}
