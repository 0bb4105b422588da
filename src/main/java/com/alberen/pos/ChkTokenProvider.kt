/*
 * Supplies Stripe Terminal with connection tokens by fetching them from Backend on a private
 * single-thread executor, so the blocking HTTP call runs off the caller's thread. Each request
 * reports through the callback once. On success it passes the secret, and on any exception it
 * passes a ConnectionTokenException wrapping it.
 */
package com.alberen.pos

import com.stripe.stripeterminal.external.callable.ConnectionTokenCallback
import com.stripe.stripeterminal.external.callable.ConnectionTokenProvider
import com.stripe.stripeterminal.external.models.ConnectionTokenException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ChkTokenProvider : ConnectionTokenProvider {
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    override fun fetchConnectionToken(callback: ConnectionTokenCallback) {
        executor.execute {
            try {
                callback.onSuccess(Backend.connectionToken())
            } catch (e: Exception) {
                callback.onFailure(ConnectionTokenException("Failed to fetch connection token", e))
            }
        }
    }
}
