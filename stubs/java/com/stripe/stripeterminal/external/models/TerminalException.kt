// Stand-in for the Stripe Terminal SDK type of the same name, for builds and tests on this machine
// (no real card reader or Stripe service); only what the CHK POS app calls.
package com.stripe.stripeterminal.external.models

class TerminalException(
    val errorCode: TerminalErrorCode,
    val errorMessage: String,
    cause: Throwable? = null,
) : Exception("$errorCode: $errorMessage", cause) {
    enum class TerminalErrorCode {
        TAP_TO_PAY_UNSUPPORTED_DEVICE,
        CONNECTION_TOKEN_PROVIDER_ERROR,
        ALREADY_CONNECTED_TO_READER,
        NOT_CONNECTED_TO_READER,
        INVALID_REQUIRED_PARAMETER,
        INVALID_CLIENT_SECRET,
        UNEXPECTED_PAYMENT_INTENT_STATUS,
        READER_BUSY,
        CANCELED,
        CANCEL_FAILED,
        UNEXPECTED_OPERATION,
    }
}
