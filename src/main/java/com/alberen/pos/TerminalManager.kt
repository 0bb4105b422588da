/*
 * Runs a Stripe Terminal Tap to Pay payment on this phone and reports progress as text to one
 * optional status sink. initAndConnect must run first: it stores the application context,
 * initializes the SDK once and starts discovery, and the first reader it finds is connected on the
 * io worker. charge refuses to start until the SDK reports a connected reader; without one it
 * starts reconnecting and fails at once. A charge chains backend PaymentIntent creation, SDK
 * retrieve, collect and confirm, then backend capture, and a failure at any step ends the chain
 * through onError.
 */
package com.alberen.pos

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log

import com.stripe.stripeterminal.Terminal
import com.stripe.stripeterminal.external.callable.Callback
import com.stripe.stripeterminal.external.callable.Cancelable
import com.stripe.stripeterminal.external.callable.DiscoveryListener
import com.stripe.stripeterminal.external.callable.PaymentIntentCallback
import com.stripe.stripeterminal.external.callable.ReaderCallback
import com.stripe.stripeterminal.external.callable.TapToPayReaderListener
import com.stripe.stripeterminal.external.callable.TerminalListener
import com.stripe.stripeterminal.external.models.ConnectionConfiguration
import com.stripe.stripeterminal.external.models.ConnectionStatus
import com.stripe.stripeterminal.external.models.DiscoveryConfiguration
import com.stripe.stripeterminal.external.models.LocaleConfig
import com.stripe.stripeterminal.external.models.PaymentIntent
import com.stripe.stripeterminal.external.models.PaymentStatus
import com.stripe.stripeterminal.external.models.Reader
import com.stripe.stripeterminal.external.models.TapUseCase
import com.stripe.stripeterminal.external.models.TerminalException
import com.stripe.stripeterminal.log.LogLevel

import java.util.concurrent.Executors

/**
 * Drives the native Stripe Tap to Pay flow:
 *   init -> discover this phone -> connect -> fetch PI via backend -> retrieve ->
 *   collect (presents card) -> confirm -> capture via backend -> PAID.
 */
object TerminalManager {

    /**
     * Set by initAndConnect; ensureConnected cannot recover while it is still null.
     */
    private var appCtx: Context? = null
    /**
     * One worker thread, so backend work such as connect lookups, charges and captures runs one
     * task at a time in submission order.
     */
    private val io = Executors.newSingleThreadExecutor()
    /**
     * Handle from the latest discoverReaders call; ensureConnected reads its isCompleted to avoid
     * starting a second discovery.
     */
    private var discoverCancelable: Cancelable? = null
    /**
     * Written only when a connection succeeds; isConnected checks the SDK's own connectedReader
     * instead of this field.
     */
    internal var connectedReader: Reader? = null
    private var onStatus: ((String) -> Unit)? = null

    fun setStatusSink(sink: (String) -> Unit) { onStatus = sink }
    /**
     * Compares by identity, so a screen that unregisters late cannot remove a sink registered
     * after its own.
     */
    fun clearStatusSink(sink: (String) -> Unit) { if (onStatus === sink) onStatus = null }
    /**
     * Every message goes to the log even when no sink is set.
     */
    private fun status(s: String) { Log.i("ChkPos", s); onStatus?.invoke(s) }

    /**
     * Only logs SDK connection and payment status changes; all user-facing text comes from status
     * calls.
     */
    private val terminalListener = object : TerminalListener {
        override fun onConnectionStatusChange(status: ConnectionStatus) {
            Log.i("ChkPos", "conn=$status")
        }
        override fun onPaymentStatusChange(status: PaymentStatus) {
            Log.i("ChkPos", "pay=$status")
        }
    }

    /** Initializes the Terminal SDK if needed and starts reader discovery. */
    fun initAndConnect(context: Context) {
        appCtx = context.applicationContext
        try {
            // Init is guarded because the SDK is initialized once per process, while this method
            // can run again through ensureConnected.
            if (!Terminal.isInitialized()) {
                Terminal.init(
                    appCtx!!,
                    LogLevel.VERBOSE,
                    ChkTokenProvider(),
                    terminalListener,
                    null,
                    LocaleConfig.CardLanguagePreferenceIfAvailable
                )
            }
            status("Discovering reader...")
            discover(appCtx!!)
        } catch (t: Throwable) {
            // Any failure, from init or from starting discovery, only becomes a status message and
            // is not retried here.
            status("Init failed: ${t.message ?: t.toString()}")
        }
    }

    fun isConnectedPublic(): Boolean = isConnected()

    /**
     * Debuggable builds discover a simulated reader; other builds discover the real one.
     */
    private fun isDebuggable(ctx: Context): Boolean =
        (ctx.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    private fun discover(ctx: Context) {
        val config = DiscoveryConfiguration.TapToPayDiscoveryConfiguration(
            isSimulated = isDebuggable(ctx)
        )
        discoverCancelable = Terminal.getInstance().discoverReaders(
            config,
            object : DiscoveryListener {
                override fun onUpdateDiscoveredReaders(readers: List<Reader>) {
                    // An empty update is ignored; otherwise the first listed reader is the one
                    // connected.
                    val reader = readers.firstOrNull() ?: return
                    status("Reader found, connecting...")
                    connect(reader)
                }
            },
            object : Callback {
                override fun onSuccess() { Log.i("ChkPos", "discovery started") }
                override fun onFailure(e: TerminalException) {
                    status("Device not supported for Tap to Pay: ${e.errorCode}. " +
                        "Needs a Stripe-supported phone (Pixel 6+, Galaxy S22+/recent A-M).")
                }
            }
        )
    }

    /**
     * Overrides nothing, so every reader event gets the interface's default handling.
     */
    private val readerListener = object : TapToPayReaderListener {}

    private fun connect(reader: Reader) {
        // Runs on the worker so the Backend location lookup does not block the caller.
        io.execute {
            try {
                val locationId = Backend.locationId()
                val config = ConnectionConfiguration.TapToPayConnectionConfiguration(
                    TapUseCase.Pay(locationId),
                    true,
                    readerListener
                )
                Terminal.getInstance().connectReader(reader, config, object : ReaderCallback {
                    override fun onSuccess(reader: Reader) {
                        connectedReader = reader
                        status("Reader ready - tap a card")
                    }
                    override fun onFailure(e: TerminalException) {
                        status("Connect failed: ${e.errorCode}")
                    }
                })
            } catch (e: Exception) {
                status("Connect error: ${e.message ?: e.toString()}")
            }
        }
    }

    /**
     * True only when the SDK is initialized and itself holds a reader.
     */
    private fun isConnected(): Boolean =
        Terminal.isInitialized() && Terminal.getInstance().connectedReader != null

    /** Re-establish a reader connection if we aren't connected. */
    private fun ensureConnected() {
        val ctx = appCtx ?: run { status("Not initialized - reopen the app"); return }
        if (!Terminal.isInitialized()) initAndConnect(ctx)
        // A discovery still running (it ends once its reader has connected) is left to finish,
        // as the SDK runs one discovery at a time.
        else if (Terminal.getInstance().connectedReader == null && discoverCancelable?.isCompleted != false) {
            status("Discovering reader...")
            discover(ctx)
        }
    }

    /**
     * Returns at once and reports the outcome only through onPaid or onError.
     */
    fun charge(amountCents: Int, merchant: String, goods: String,
               onPaid: (String) -> Unit = {}, onError: (String) -> Unit = {}) {
        // Only (re)connect if there is no reader.
        if (!isConnected()) {
            status("Reader not connected yet - connecting. Try again in a few seconds.")
            ensureConnected()
            // The charge is not queued, so the caller must call charge again once the reader is
            // ready.
            onError("Reader not connected yet")
            return
        }
        io.execute {
            try {
                status("Creating payment...")
                // The amount is in cents with the currency fixed to cad, so 1250 requests a 12.50
                // CAD charge.
                val json = Backend.createPaymentIntent(amountCents, "cad", merchant, goods)
                // getString throws when the key is absent, which lands in the catch below as a
                // Charge error.
                val secret = json.getString("client_secret")
                Terminal.getInstance().retrievePaymentIntent(secret, object : PaymentIntentCallback {
                    override fun onSuccess(paymentIntent: PaymentIntent) {
                        collect(paymentIntent, onPaid, onError)
                    }
                    override fun onFailure(e: TerminalException) {
                        val m = "Retrieve failed: ${e.errorCode}"
                        status(m); onError(m)
                    }
                })
            } catch (e: Exception) {
                val m = "Charge error: ${e.message ?: e.toString()}"
                status(m); onError(m)
            }
        }
    }

    private fun collect(paymentIntent: PaymentIntent,
                        onPaid: (String) -> Unit, onError: (String) -> Unit) {
        status("Present card...")
        // Waits for the customer to present a card to the phone.
        Terminal.getInstance().collectPaymentMethod(paymentIntent, object : PaymentIntentCallback {
            override fun onSuccess(collected: PaymentIntent) {
                confirm(collected, onPaid, onError)
            }
            override fun onFailure(e: TerminalException) {
                val m = "Collect failed: ${e.errorCode}"
                status(m); onError(m)
            }
        })
    }

    private fun confirm(paymentIntent: PaymentIntent,
                        onPaid: (String) -> Unit, onError: (String) -> Unit) {
        status("Processing...")
        Terminal.getInstance().confirmPaymentIntent(paymentIntent, object : PaymentIntentCallback {
            override fun onSuccess(confirmed: PaymentIntent) {
                // A missing id becomes an empty string, which captureOnBackend rejects through
                // onError without calling the backend.
                val id = confirmed.id ?: ""
                captureOnBackend(id, onPaid, onError)
            }
            override fun onFailure(e: TerminalException) {
                val m = "Confirm failed: ${e.errorCode}"
                status(m); onError(m)
            }
        })
    }

    private fun captureOnBackend(paymentIntentId: String, onPaid: (String) -> Unit, onError: (String) -> Unit) {
        // Capture runs on the worker, so onPaid and onError are called on that worker thread and
        // UI callers must switch threads themselves.
        io.execute {
            try {
                if (paymentIntentId.isEmpty()) {
                    status("No PaymentIntent id to capture"); onError("No PaymentIntent id to capture"); return@execute
                }
                val cap = Backend.capture(paymentIntentId)
                // optString and optInt fall back to empty or zero when the response lacks a field,
                // so this message does not throw.
                status("Captured: ${cap.optString("status")} (${cap.optInt("amount")} ${cap.optString("currency")})")
                // onPaid receives the PaymentIntent id, only after Backend.capture returns without
                // throwing.
                onPaid(paymentIntentId)
            } catch (e: Exception) {
                val m = "Capture error: ${e.message ?: e.toString()}"
                status(m); onError(m)
            }
        }
    }
}
