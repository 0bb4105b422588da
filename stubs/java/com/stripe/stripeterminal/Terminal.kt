// Stand-in for the Stripe Terminal SDK's Terminal, for builds and tests on this machine (no real
// card reader or Stripe service); only what the CHK POS app calls. It offers one simulated Tap to
// Pay reader: discovery, connection (with a token from the app's ConnectionTokenProvider), and a
// simulated card for collect/confirm. One discovery runs at a time, until a connect attempt to the
// reader it found has ended or it is canceled; another started meanwhile fails with
// UNEXPECTED_OPERATION. A real phone's NFC reader is not rebuilt: non-simulated
// discovery fails with TAP_TO_PAY_UNSUPPORTED_DEVICE. All callbacks run on one worker thread.
package com.stripe.stripeterminal

import android.content.Context
import android.util.Log
import com.stripe.stripeterminal.external.callable.Callback
import com.stripe.stripeterminal.external.callable.Cancelable
import com.stripe.stripeterminal.external.callable.ConnectionTokenCallback
import com.stripe.stripeterminal.external.callable.ConnectionTokenProvider
import com.stripe.stripeterminal.external.callable.DiscoveryListener
import com.stripe.stripeterminal.external.callable.OfflineListener
import com.stripe.stripeterminal.external.callable.PaymentIntentCallback
import com.stripe.stripeterminal.external.callable.ReaderCallback
import com.stripe.stripeterminal.external.callable.TerminalListener
import com.stripe.stripeterminal.external.models.ConnectionConfiguration
import com.stripe.stripeterminal.external.models.ConnectionStatus
import com.stripe.stripeterminal.external.models.ConnectionTokenException
import com.stripe.stripeterminal.external.models.DiscoveryConfiguration
import com.stripe.stripeterminal.external.models.LocaleConfig
import com.stripe.stripeterminal.external.models.PaymentIntent
import com.stripe.stripeterminal.external.models.PaymentIntentStatus
import com.stripe.stripeterminal.external.models.PaymentStatus
import com.stripe.stripeterminal.external.models.Reader
import com.stripe.stripeterminal.external.models.TapUseCase
import com.stripe.stripeterminal.external.models.TerminalException
import com.stripe.stripeterminal.external.models.TerminalException.TerminalErrorCode
import com.stripe.stripeterminal.log.LogLevel
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class Terminal private constructor(
    private val tokenProvider: ConnectionTokenProvider,
    private val listener: TerminalListener,
    private val logLevel: LogLevel,
) {
    private val worker = Executors.newSingleThreadExecutor { r ->
        Thread(r, "stripe-terminal-standin").apply { isDaemon = true }
    }

    @Volatile
    var connectedReader: Reader? = null
        private set

    // Touched only on the worker thread.
    private var connecting = false
    private var paymentStatus = PaymentStatus.NOT_READY
    private var discovery: Discovery? = null

    fun discoverReaders(config: DiscoveryConfiguration, listener: DiscoveryListener, callback: Callback): Cancelable {
        val op = Discovery(callback)
        worker.execute {
            val simulated = when (config) {
                is DiscoveryConfiguration.TapToPayDiscoveryConfiguration -> config.isSimulated
            }
            val refusal = when {
                discovery?.isCompleted == false -> TerminalErrorCode.UNEXPECTED_OPERATION to "Another discovery is still running"
                !simulated -> TerminalErrorCode.TAP_TO_PAY_UNSUPPORTED_DEVICE to
                    "No Tap to Pay hardware in this stand-in; use a simulated discovery configuration"
                else -> null
            }
            if (refusal != null) {
                if (op.state.compareAndSet(PENDING, DONE)) callback.onFailure(TerminalException(refusal.first, refusal.second))
                return@execute
            }
            if (op.isCompleted) return@execute // canceled
            discovery = op
            log("discovered simulated reader $SIMULATED_SERIAL")
            listener.onUpdateDiscoveredReaders(listOf(Reader(SIMULATED_SERIAL, "Simulated Tap to Pay reader", true)))
        }
        return op
    }

    fun connectReader(reader: Reader, config: ConnectionConfiguration, callback: ReaderCallback) = worker.execute {
        val useCase = when (config) {
            is ConnectionConfiguration.TapToPayConnectionConfiguration -> config.useCase
        }
        val locationId = when (useCase) { is TapUseCase.Pay -> useCase.locationId }
        val refusal = when {
            connectedReader != null -> TerminalErrorCode.ALREADY_CONNECTED_TO_READER to "Already connected to a reader"
            connecting -> TerminalErrorCode.READER_BUSY to "A connection is already in progress"
            !reader.isSimulated -> TerminalErrorCode.TAP_TO_PAY_UNSUPPORTED_DEVICE to "Only the simulated reader can be connected"
            locationId.isBlank() -> TerminalErrorCode.INVALID_REQUIRED_PARAMETER to "TapUseCase.Pay needs a location id"
            else -> null
        }
        if (refusal != null) {
            endDiscovery()
            return@execute callback.onFailure(TerminalException(refusal.first, refusal.second))
        }

        connecting = true
        setConnectionStatus(ConnectionStatus.CONNECTING)
        val answered = AtomicBoolean(false)
        fun fail(message: String, cause: Throwable?) = worker.execute {
            connecting = false
            setConnectionStatus(ConnectionStatus.NOT_CONNECTED)
            endDiscovery()
            callback.onFailure(TerminalException(TerminalErrorCode.CONNECTION_TOKEN_PROVIDER_ERROR, message, cause))
        }
        val tokenCallback = object : ConnectionTokenCallback {
            override fun onSuccess(token: String) {
                if (!answered.compareAndSet(false, true)) return
                if (token.isBlank()) return fail("The connection token provider returned an empty token", null)
                worker.execute {
                    val connected = reader.copy(locationId = locationId)
                    connecting = false
                    connectedReader = connected
                    log("connected to ${connected.serialNumber} at $locationId")
                    setConnectionStatus(ConnectionStatus.CONNECTED)
                    setPaymentStatus(PaymentStatus.READY)
                    endDiscovery()
                    callback.onSuccess(connected)
                }
            }
            override fun onFailure(e: ConnectionTokenException) {
                if (answered.compareAndSet(false, true)) fail("Could not fetch a connection token: ${e.message}", e)
            }
        }
        try {
            tokenProvider.fetchConnectionToken(tokenCallback)
        } catch (t: Throwable) {
            tokenCallback.onFailure(ConnectionTokenException("Connection token provider threw: $t", t))
        }
    }

    /** Builds the PaymentIntent named by a client secret of the form "<id>_secret_<key>". */
    fun retrievePaymentIntent(clientSecret: String, callback: PaymentIntentCallback) = worker.execute {
        val cut = clientSecret.indexOf("_secret_")
        val id = if (cut > 0) clientSecret.substring(0, cut) else ""
        if (!id.startsWith("pi_") || id.length == 3 || clientSecret.length == cut + "_secret_".length) {
            return@execute callback.onFailure(TerminalException(TerminalErrorCode.INVALID_CLIENT_SECRET,
                "Malformed PaymentIntent client secret"))
        }
        // No request is made: the intent is built from the secret alone and is always
        // REQUIRES_PAYMENT_METHOD, whatever its real state, while the SDK retrieves the intent and
        // its current status from Stripe.
        callback.onSuccess(PaymentIntent(id, clientSecret, PaymentIntentStatus.REQUIRES_PAYMENT_METHOD))
    }

    /** The connected simulated reader is presented with a simulated card at once. */
    fun collectPaymentMethod(paymentIntent: PaymentIntent, callback: PaymentIntentCallback) =
        paymentStep(paymentIntent, callback, PaymentIntentStatus.REQUIRES_PAYMENT_METHOD,
            PaymentStatus.WAITING_FOR_INPUT, PaymentIntentStatus.REQUIRES_CONFIRMATION)

    /** Confirms the collected payment; the intent then waits for the backend's capture. */
    fun confirmPaymentIntent(paymentIntent: PaymentIntent, callback: PaymentIntentCallback) =
        paymentStep(paymentIntent, callback, PaymentIntentStatus.REQUIRES_CONFIRMATION,
            PaymentStatus.PROCESSING, PaymentIntentStatus.REQUIRES_CAPTURE)

    private fun paymentStep(
        pi: PaymentIntent, callback: PaymentIntentCallback,
        expected: PaymentIntentStatus, during: PaymentStatus, next: PaymentIntentStatus,
    ) = worker.execute {
        val refusal = when {
            connectedReader == null -> TerminalErrorCode.NOT_CONNECTED_TO_READER to "No reader is connected"
            paymentStatus != PaymentStatus.READY -> TerminalErrorCode.READER_BUSY to "The reader is busy"
            pi.status != expected -> TerminalErrorCode.UNEXPECTED_PAYMENT_INTENT_STATUS to
                "PaymentIntent ${pi.id} is ${pi.status}, expected $expected"
            else -> null
        }
        if (refusal != null) return@execute callback.onFailure(TerminalException(refusal.first, refusal.second))
        // The listener sees this status and then READY back to back, since no card or network wait
        // happens here; the SDK stays in WAITING_FOR_INPUT until a card is tapped.
        setPaymentStatus(during)
        log("PaymentIntent ${pi.id}: $expected -> $next")
        setPaymentStatus(PaymentStatus.READY)
        // Confirm therefore always returns REQUIRES_CAPTURE, whereas the SDK gives SUCCEEDED for
        // an intent that captures automatically.
        callback.onSuccess(pi.copy(status = next))
    }

    private fun endDiscovery() {
        discovery?.let { if (it.state.compareAndSet(PENDING, DONE)) it.discoveryCallback.onSuccess() }
    }

    private fun setConnectionStatus(status: ConnectionStatus) = listener.onConnectionStatusChange(status)

    private fun setPaymentStatus(status: PaymentStatus) {
        if (status == paymentStatus) return
        paymentStatus = status
        listener.onPaymentStatusChange(status)
    }

    private fun log(message: String) {
        if (logLevel >= LogLevel.DEBUG) runCatching { Log.d(TAG, message) }
    }

    /** Discovery handle: cancel succeeds while the discovery runs. */
    private inner class Discovery(val discoveryCallback: Callback) : Cancelable {
        val state = AtomicInteger(PENDING)
        override val isCompleted: Boolean get() = state.get() != PENDING

        override fun cancel(callback: Callback) {
            if (state.compareAndSet(PENDING, CANCELED)) worker.execute {
                discoveryCallback.onFailure(TerminalException(TerminalErrorCode.CANCELED, "Discovery was canceled"))
                callback.onSuccess()
            } else worker.execute {
                callback.onFailure(TerminalException(TerminalErrorCode.CANCEL_FAILED, "Discovery already completed"))
            }
        }
    }

    companion object {
        private const val TAG = "StripeTerminalStandIn"
        private const val SIMULATED_SERIAL = "SIMULATOR"
        private const val PENDING = 0 // discovery states
        private const val DONE = 1
        private const val CANCELED = 2

        @Volatile
        private var instance: Terminal? = null

        @JvmStatic
        fun isInitialized(): Boolean = instance != null

        /** Once per process; a second call throws IllegalStateException. */
        @JvmStatic
        @Synchronized
        fun init(
            context: Context,
            logLevel: LogLevel,
            tokenProvider: ConnectionTokenProvider,
            listener: TerminalListener,
            offlineListener: OfflineListener?,
            localeConfig: LocaleConfig,
        ): Terminal {
            check(instance == null) { "Terminal is already initialized" }
            // context, offlineListener and localeConfig are ignored here, while the SDK uses the
            // context and registers the offline listener for offline payments.
            return Terminal(tokenProvider, listener, logLevel).also { instance = it }
        }

        @JvmStatic
        fun getInstance(): Terminal =
            instance ?: throw IllegalStateException("Terminal.init must be called before getInstance")
    }
}
