// Stand-in for the Stripe Terminal SDK type of the same name, for builds and tests on this machine
// (no real card reader or Stripe service); only what the CHK POS app calls.
package com.stripe.stripeterminal

import android.app.Application

/** Called from Application.onCreate; the stand-in only remembers the application. */
object TerminalApplicationDelegate {
    @Volatile
    internal var application: Application? = null
        private set

    @JvmStatic
    fun onCreate(application: Application) {
        this.application = application
    }
}
