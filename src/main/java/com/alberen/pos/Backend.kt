/*
 * Wraps the app's HTTP calls to the backend in blocking helpers, which the shown callers run on
 * background threads. Payment endpoints go through post under BASE, and each returns a parsed
 * JSONObject. POS endpoints go through posCall under POS_BASE, send a bearer token when one is
 * given, and return raw text that each wrapper parses or passes on. Both helpers open one
 * connection per call and disconnect in finally. Both throw a RuntimeException carrying the path,
 * status and body on any non-2xx reply.
 */
package com.alberen.pos

import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

object Backend {
    // The system property chkpos.backend points the app at another backend host, such as the
    // POS backend replacement on this machine.
    private val HOST = System.getProperty("chkpos.backend") ?: "https://pos-backend.example"
    /**
     * Payment routes sit under /posapi on the chosen host, and post appends paths such as
     * /location to this value.
     */
    val BASE = "$HOST/posapi"

    /**
     * Every request is a POST with a JSON body. A null body is sent as "{}", so endpoints that
     * take no input still receive an object.
     */
    private fun post(path: String, body: JSONObject?): JSONObject {
        val conn = URL("$BASE$path").openConnection() as HttpURLConnection
        try {
            conn.apply {
                requestMethod = "POST"
                connectTimeout = 15000
                readTimeout = 30000
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
            }
            OutputStreamWriter(conn.outputStream).use { w ->
                w.write(body?.toString() ?: "{}")
                w.flush()
            }
            val code = conn.responseCode
            // Error replies are read from errorStream so their text can go into the exception
            // message below.
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            val text = BufferedReader(InputStreamReader(stream)).use { it.readText() }
            if (code !in 200..299) throw RuntimeException("Backend $path HTTP $code: $text")
            // A 2xx reply that is not a JSON object makes the JSONObject constructor throw instead
            // of returning.
            return JSONObject(text)
        } finally {
            conn.disconnect()
        }
    }

    /**
     * ChkTokenProvider calls this on its own executor. It throws if the reply has no "secret"
     * field.
     */
    fun connectionToken(): String =
        post("/connection_token", null).getString("secret")

    /**
     * The amount is sent as whole cents, so 12.34 dollars is passed as 1234.
     */
    fun createPaymentIntent(amountCents: Int, currency: String, merchant: String, goods: String): JSONObject =
        post("/create_payment_intent", JSONObject().apply {
            put("amount", amountCents)
            put("currency", currency)
            put("merchant", merchant)
            put("goods", goods)
        })

    // Capture a PaymentIntent server-side.
    fun capture(paymentIntentId: String): JSONObject =
        post("/capture_payment_intent", JSONObject().apply {
            put("id", paymentIntentId)
        })

    // Looks up the merchant's location id.
    fun locationId(): String = post("/location", null).getString("id")

    // ---- POS endpoints ----------
    // Each POS path carries its own /pos segment.
    val POS_BASE = HOST

    /**
     * Unlike post, only the POST method writes a body; a GET never sets doOutput and sends
     * nothing. The raw body is returned so that HTML replies can be passed through unparsed.
     */
    private fun posCall(method: String, path: String, token: String?, body: JSONObject?): String {
        val conn = URL("$POS_BASE$path").openConnection() as HttpURLConnection
        try {
            conn.apply {
                requestMethod = method
                connectTimeout = 15000
                readTimeout = 30000
                setRequestProperty("Content-Type", "application/json")
                // Login passes a null token, so it is the only call here sent without an
                // Authorization header.
                if (token != null) setRequestProperty("Authorization", "Bearer $token")
            }
            if (method == "POST") {
                conn.doOutput = true
                OutputStreamWriter(conn.outputStream).use { it.write(body?.toString() ?: "{}"); it.flush() }
            }
            val code = conn.responseCode
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            val text = BufferedReader(InputStreamReader(stream)).use { it.readText() }
            if (code !in 200..299) throw RuntimeException("POS $path HTTP $code: $text")
            return text
        } finally {
            conn.disconnect()
        }
    }

    /**
     * The caller reads "token" and "staff" from this reply; the token is then passed to every
     * other POS call.
     */
    fun posLogin(loginEmail: String, password: String): JSONObject =
        JSONObject(posCall("POST", "/pos/login", null, JSONObject().apply {
            put("loginEmail", loginEmail); put("password", password)
        }))

    fun posProducts(token: String): JSONArray =
        JSONObject(posCall("GET", "/pos/products", token, null)).getJSONArray("products")

    fun posQuote(token: String, body: JSONObject): JSONObject =
        JSONObject(posCall("POST", "/pos/quote", token, body))

    fun posCheckout(token: String, body: JSONObject): JSONObject =
        JSONObject(posCall("POST", "/pos/checkout", token, body))

    fun posReceiptEmail(token: String, orderId: String, email: String): JSONObject =
        JSONObject(posCall("POST", "/pos/receipt/email", token, JSONObject().apply {
            put("orderId", orderId)
            // An empty address leaves the email key out, so the request carries only the order id.
            if (email.isNotEmpty()) put("email", email)
        }))

    fun posReceiptSms(token: String, orderId: String, phone: String): JSONObject =
        JSONObject(posCall("POST", "/pos/receipt/sms", token, JSONObject().apply {
            put("orderId", orderId)
            if (phone.isNotEmpty()) put("phone", phone)
        }))

    /**
     * Returns the receipt as HTML text, not JSON, which is why no JSONObject wrapper is used.
     */
    fun posReceiptViewHtml(token: String, orderId: String): String =
        posCall("POST", "/pos/receipt/view", token, JSONObject().apply { put("orderId", orderId) })
}
