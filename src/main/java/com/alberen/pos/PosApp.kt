package com.alberen.pos

import android.app.Application
import com.stripe.stripeterminal.TerminalApplicationDelegate
import com.stripe.stripeterminal.taptopay.TapToPay

class PosApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Skip app initialization when running inside the Tap to Pay process.
        if (TapToPay.isInTapToPayProcess()) return
        TerminalApplicationDelegate.onCreate(this)
    }
}
