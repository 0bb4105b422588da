/*
 * Runs the whole point-of-sale flow as one Compose activity: sign in, browse the catalog, build a
 * cart, get a quote, take payment by tap or cash, then email, text or print a receipt. App holds
 * all session state, including the token, products, cart, customer fields and order result. It
 * switches among the screen composables through a Screen value, passing state down and taking
 * callbacks up. Network work runs on one shared background thread via bg, and results come back
 * through ui before any state is written. Card payment goes through TerminalManager, whose status
 * text reaches the checkout screen through the activity's statusState.
 */
package com.alberen.pos

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

// Background executor + main-thread handler.
private val bgExec: ExecutorService = Executors.newSingleThreadExecutor()
/**
 * Bound to the main looper, so work posted by ui runs on the UI thread, where Compose state is
 * written.
 */
private val mainHandler = Handler(Looper.getMainLooper())

/**
 * bgExec has a single thread, so background jobs run one at a time in submission order. For
 * example, tapping email and then print sends the two requests one after the other.
 */
private fun bg(work: () -> Unit) { bgExec.execute { work() } }
private fun ui(work: () -> Unit) { mainHandler.post { work() } }

/**
 * Formats to two decimals with the default locale, so 3.5 becomes $3.50.
 */
private fun money(n: Double): String = "$" + "%.2f".format(n)

// CHK POS dark palette.
internal val ChkPosDark = darkColorScheme(
    primary = Color(0xFF7E14FF),          // purple accent
    onPrimary = Color(0xFFFFFFFF),
    secondary = Color(0xFFF59E0B),        // amber secondary
    onSecondary = Color(0xFF17130A),
    background = Color(0xFF0A0A0F),
    onBackground = Color(0xFFF3F5F8),
    surface = Color(0xFF14141C),
    onSurface = Color(0xFFF3F5F8)
)

/**
 * Builds Product objects from the products array. Missing strings become empty, a missing price
 * becomes 0.0, and a missing variations array gives an empty list, which CatalogScreen shows as a
 * single Add button.
 */
private fun parseProducts(arr: JSONArray): List<Product> {
    val out = ArrayList<Product>()
    for (i in 0 until arr.length()) {
        val o = arr.getJSONObject(i)
        val vars = ArrayList<Variation>()
        val va = o.optJSONArray("variations")
        if (va != null) for (j in 0 until va.length()) {
            val v = va.getJSONObject(j)
            vars.add(Variation(v.optString("id"), v.optString("title"), v.optDouble("price", 0.0)))
        }
        out.add(
            Product(
                o.optString("id"),
                o.optString("title"),
                o.optString("category"),
                o.optDouble("price", 0.0),
                vars
            )
        )
    }
    return out
}

/**
 * Owns the session state through remember, so the state lasts only as long as this composition.
 * Screens receive values and report changes through lambdas that write back here.
 */
@Composable
fun App(statusState: MutableState<String>) {
    var screen by remember { mutableStateOf(Screen.LOGIN) }
    var token by remember { mutableStateOf("") }
    var merchantName by remember { mutableStateOf("") }
    var products by remember { mutableStateOf(listOf<Product>()) }
    // A snapshot state list, so adding, replacing or clearing elements recomposes every screen
    // that reads the cart.
    val cart = remember { mutableStateListOf<CartLine>() }
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf("") }
    var orderId by remember { mutableStateOf("") }
    var orderTotal by remember { mutableStateOf(0.0) }
    var customerName by remember { mutableStateOf("") }
    var customerEmail by remember { mutableStateOf("") }
    var customerPhone by remember { mutableStateOf("") }

    Surface(modifier = Modifier.fillMaxSize()) {
        when (screen) {
            // The same background job logs in and then fetches products with the new token. State
            // is set only after both steps succeed, so a failure at either step keeps the login
            // screen and shows the error text.
            Screen.LOGIN -> LoginScreen(busy, message) { email, pw ->
                busy = true; message = "Signing in..."
                bg {
                    try {
                        val login = Backend.posLogin(email, pw)
                        val newToken = login.getString("token")
                        val staff = login.getJSONObject("staff")
                        val name = staff.optString("name", "")
                        val items = parseProducts(Backend.posProducts(newToken))
                        ui {
                            token = newToken; merchantName = "Demo Merchant"; products = items
                            busy = false; message = ""; screen = Screen.CATALOG
                        }
                    } catch (e: Exception) {
                        ui { busy = false; message = "Login failed: " + (e.message ?: "") }
                    }
                }
            }
            // A product and variation pair identifies a cart line, and a product without
            // variations matches on a null variationId. Adding the same pair again raises its
            // quantity; for example, two taps on one variation give one line with qty 2.
            Screen.CATALOG -> CatalogScreen(products, cart.size, message, { prod, variation ->
                val title = prod.title + (if (variation != null) " - " + variation.title else "")
                val price = (if (variation != null) variation.price else prod.price)
                val vid = variation?.id
                val idx = cart.indexOfFirst { it.productId == prod.id && it.variationId == vid }
                // The line is copied and reassigned instead of changing qty in place, so the state
                // list sees a new element and recomposes.
                if (idx >= 0) cart[idx] = cart[idx].copy(qty = cart[idx].qty + 1)
                else cart.add(CartLine(prod.id, vid, title, price, 1))
                message = title + " added"
            }) { screen = Screen.CART }

            Screen.CART -> CartScreen(cart, message, onBack = { screen = Screen.CATALOG }) {
                // An empty cart does not move on to checkout.
                if (cart.isNotEmpty()) screen = Screen.CHECKOUT
            }
            // The amount passed to the pay callback is the server quote fetched by CheckoutScreen,
            // not the local subtotal.
            Screen.CHECKOUT -> CheckoutScreen(cart, token, statusState.value, busy,
                customerName, customerEmail, customerPhone,
                { customerName = it }, { customerEmail = it }, { customerPhone = it },
                { screen = Screen.CART }
            ) { amountDollars, method ->
                busy = true
                // Cash goes straight to checkout with status "succeeded"; the card reader is not
                // involved.
                if (method == "cash") {
                    bg {
                        try {
                            // Each line sends productId and quantity, plus variationId only when
                            // present. Prices are not sent, and the order total is read back from
                            // the reply.
                            val items = JSONArray(); for (l in cart) items.put(JSONObject().apply {
                                put("productId", l.productId); if (l.variationId != null) put("variationId", l.variationId); put("quantity", l.qty)
                            })
                            val cb = JSONObject().put("items", items)
                            cb.put("customer", JSONObject().put("name", customerName).put("email", customerEmail).put("phone", customerPhone))
                            cb.put("fulfillment", JSONObject().put("type", "pickup"))
                            cb.put("payment", JSONObject().put("method", "cash").put("status", "succeeded"))
                            val res = Backend.posCheckout(token, cb)
                            // If the reply has no total, the quoted amount is used. The cart is
                            // cleared only on success; on failure only busy is reset, so the cart
                            // and screen stay for another try.
                            ui { orderId = res.optString("orderId"); orderTotal = res.optDouble("total", amountDollars); busy = false; cart.clear(); screen = Screen.RECEIPT }
                        } catch (e: Exception) { ui { busy = false } }
                    }
                } else {
                    // Dollars are converted to cents with rounding, so 11.2999 becomes 1130 rather
                    // than 1129. Checkout is recorded only after the first callback supplies a
                    // PaymentIntent id; the second callback only clears busy.
                    TerminalManager.charge(Math.round(amountDollars * 100).toInt(), "Demo Merchant", "POS sale",
                        { piId -> bg {
                            try {
                                val items = JSONArray(); for (l in cart) items.put(JSONObject().apply {
                                    put("productId", l.productId); if (l.variationId != null) put("variationId", l.variationId); put("quantity", l.qty)
                                })
                                val cb = JSONObject().put("items", items)
                                cb.put("customer", JSONObject().put("name", customerName).put("email", customerEmail).put("phone", customerPhone))
                                cb.put("fulfillment", JSONObject().put("type", "pickup"))
                                // The PaymentIntent id from the reader flow is sent with the
                                // order, which links it to the card payment.
                                cb.put("payment", JSONObject().put("method", "stripe").put("stripePaymentIntentId", piId).put("status", "succeeded"))
                                val res = Backend.posCheckout(token, cb)
                                ui { orderId = res.optString("orderId"); orderTotal = res.optDouble("total", amountDollars); busy = false; cart.clear(); screen = Screen.RECEIPT }
                            } catch (e: Exception) { ui { busy = false } }
                        } },
                        { ui { busy = false } }
                    )
                }
            }
            // New sale clears the order id, customer fields and note, then returns to the catalog.
            // The cart was already cleared at checkout.
            Screen.RECEIPT -> ReceiptScreen(orderId, orderTotal, merchantName, customerEmail, customerPhone, token, message, { message = it }) {
                orderId = ""; customerName = ""; customerEmail = ""; customerPhone = ""; message = ""; screen = Screen.CATALOG
            }
        }
    }
}

/**
 * The email is trimmed before it is sent, but the password is passed exactly as typed.
 */
@Composable
fun LoginScreen(busy: Boolean, note: String, onLogin: (String, String) -> Unit) {
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    Column(modifier = Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Image(painter = painterResource(R.drawable.chkpos_logo), contentDescription = "CHK POS", modifier = Modifier.width(240.dp), contentScale = ContentScale.Fit)
        Spacer(Modifier.height(6.dp))
        Text(text = "Point of Sale", fontSize = 16.sp)
        Spacer(Modifier.height(24.dp))
        OutlinedTextField(value = email, onValueChange = { email = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Email") })
        Spacer(Modifier.height(10.dp))
        OutlinedTextField(value = password, onValueChange = { password = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Password") }, visualTransformation = PasswordVisualTransformation())
        Spacer(Modifier.height(18.dp))
        Button(onClick = { onLogin(email.trim(), password) }, modifier = Modifier.fillMaxWidth(), enabled = !busy) { Text(if (busy) "..." else "Sign in") }
        if (note.isNotEmpty()) { Spacer(Modifier.height(12.dp)); Text(note) }
    }
}

/**
 * Holds no state of its own. It shows the products and reports taps through onAdd and onViewCart.
 */
@Composable
fun CatalogScreen(products: List<Product>, cartCount: Int, note: String, onAdd: (Product, Variation?) -> Unit, onViewCart: () -> Unit) {
    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text(text = "Catalog", fontSize = 24.sp)
            // Disabled while the cart is empty.
            Button(onClick = onViewCart, enabled = cartCount > 0) { Text("Cart (" + cartCount + ")") }
        }
        if (note.isNotEmpty()) Text(note)
        Spacer(Modifier.height(8.dp))
        LazyColumn(modifier = Modifier.fillMaxWidth()) {
            items(products) { p ->
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(10.dp)) {
                        Text(p.title, fontSize = 16.sp)
                        Text(money(p.price), fontSize = 12.sp)
                        // A product without variations gets one Add button. Otherwise each
                        // variation gets its own button showing its own price, and the product
                        // price above is only displayed.
                        if (p.variations.isEmpty()) {
                            Button(onClick = { onAdd(p, null) }, modifier = Modifier.fillMaxWidth()) { Text("Add") }
                        } else {
                            Row {
                                p.variations.forEach { v ->
                                    OutlinedButton(onClick = { onAdd(p, v) }, modifier = Modifier.padding(3.dp)) { Text(v.title + " " + money(v.price)) }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The subtotal is recomputed from the cart on every recomposition and excludes tax. For example,
 * lines of 2 × 4.50 and 1 × 3.00 give 12.00.
 */
@Composable
fun CartScreen(cart: List<CartLine>, note: String, onBack: () -> Unit, onCheckout: () -> Unit) {
    var subtotal = 0.0; for (l in cart) subtotal += l.unitPrice * l.qty
    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Text(text = "Cart", fontSize = 24.sp)
        Spacer(Modifier.height(8.dp))
        // The fixed height makes a long cart scroll inside the list, so the subtotal and buttons
        // stay below it on screen.
        LazyColumn(modifier = Modifier.fillMaxWidth().height(380.dp)) {
            items(cart) { l ->
                Row(modifier = Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(l.label, modifier = Modifier.weight(1f))
                    Text("  " + l.qty + "  ")
                    Text("   " + money(l.unitPrice * l.qty))
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        Text("Subtotal " + money(subtotal) + " (tax added at checkout)")
        Spacer(Modifier.height(12.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            OutlinedButton(onClick = onBack) { Text("Back") }
            // This button is always enabled; App ignores the tap while the cart is empty.
            Button(onClick = onCheckout) { Text("Checkout") }
        }
    }
}

/**
 * Requests one quote per visit and enables Tap and Cash only when the quoted total is above zero.
 */
@Composable
fun CheckoutScreen(
    cart: List<CartLine>, token: String, status: String, busy: Boolean,
    custName: String, custEmail: String, custPhone: String,
    onName: (String) -> Unit, onEmail: (String) -> Unit, onPhone: (String) -> Unit,
    onBack: () -> Unit, onPay: (Double, String) -> Unit
) {
    var total by remember { mutableStateOf(0.0) }
    var tax by remember { mutableStateOf(0.0) }
    var quoted by remember { mutableStateOf(false) }
    // coming-soon tender buttons store their message here
    var note by remember { mutableStateOf("") }
    // quoted is set before the request starts, so recompositions during the request do not send it
    // again. Leaving the screen drops this remembered state, so coming back sends a new quote.
    if (!quoted) {
        quoted = true
        bg {
            try {
                val items = JSONArray(); for (l in cart) items.put(JSONObject().apply {
                    put("productId", l.productId); if (l.variationId != null) put("variationId", l.variationId); put("quantity", l.qty)
                })
                val res = Backend.posQuote(token, JSONObject().put("items", items))
                // If the quote fails, total stays 0, which keeps both pay buttons disabled.
                ui { total = res.optDouble("total", 0.0); tax = res.optDouble("tax", 0.0) }
            } catch (e: Exception) { /* keep total 0 */ }
        }
    }
    Column(modifier = Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState())) {
        Text(text = "Checkout", fontSize = 24.sp)
        Spacer(Modifier.height(8.dp))
        Text("Tax " + money(tax) + "    Total " + money(total) + " CAD", fontSize = 18.sp)
        Spacer(Modifier.height(12.dp))
        OutlinedTextField(value = custName, onValueChange = onName, modifier = Modifier.fillMaxWidth(), label = { Text("Customer name") })
        OutlinedTextField(value = custEmail, onValueChange = onEmail, modifier = Modifier.fillMaxWidth(), label = { Text("Email") })
        OutlinedTextField(value = custPhone, onValueChange = onPhone, modifier = Modifier.fillMaxWidth(), label = { Text("Phone") })
        Spacer(Modifier.height(10.dp))
        // Status text from TerminalManager, such as the location permission message set by the
        // activity.
        Text(status)
        Spacer(Modifier.height(12.dp))
        Text(text = "Payment type", fontSize = 14.sp)
        Spacer(Modifier.height(6.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // The total > 0 check is repeated in onClick as well as in enabled.
            Button(onClick = { if (total > 0) onPay(total, "tap") }, enabled = (!busy && total > 0), modifier = Modifier.weight(1f)) {
                Text(if (busy) "..." else "Tap " + money(total))
            }
            Button(onClick = { if (total > 0) onPay(total, "cash") }, enabled = (!busy && total > 0), modifier = Modifier.weight(1f)) {
                Text("Cash")
            }
        }
        Spacer(Modifier.height(8.dp))
        // Tender buttons that are not available yet.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // These tender buttons only set the note and never call onPay.
            OutlinedButton(onClick = { note = "Credit card tender is coming - use Tap or Cash for now." }, enabled = !busy, modifier = Modifier.weight(1f)) {
                Text("Credit card (soon)")
            }
            OutlinedButton(onClick = { note = "CHK payment is coming - use Tap or Cash for now." }, enabled = !busy, modifier = Modifier.weight(1f)) {
                Text("CHK (soon)")
            }
            OutlinedButton(onClick = { note = "CASH-CHK is coming - use Tap or Cash for now." }, enabled = !busy, modifier = Modifier.weight(1f)) {
                Text("CASH-CHK (soon)")
            }
        }
        if (note.isNotEmpty()) { Spacer(Modifier.height(8.dp)); Text(text = note, fontSize = 13.sp) }
        Spacer(Modifier.height(14.dp))
        OutlinedButton(onClick = onBack, enabled = !busy) { Text("Back") }
    }
}

/**
 * Each receipt action sets a progress note, then runs its request on the background thread. When
 * it finishes, it reports success or the error message through setNote, which writes App's
 * message.
 */
@Composable
fun ReceiptScreen(
    orderId: String, total: Double, merchantName: String, email: String, phone: String, token: String,
    note: String, setNote: (String) -> Unit, onDone: () -> Unit
) {
    // The context is captured during composition because the print call happens later inside a ui
    // callback.
    val ctx = LocalContext.current
    Column(modifier = Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text = "Paid " + money(total) + " CAD", fontSize = 26.sp)
        Spacer(Modifier.height(8.dp))
        Text("Receipt?")
        Spacer(Modifier.height(16.dp))
        Button(onClick = {
            setNote("Emailing..."); bg {
                // posReceiptEmail leaves an empty customer email out of the request; the same
                // happens for an empty phone number in the SMS call.
                try { Backend.posReceiptEmail(token, orderId, email); ui { setNote("Email sent") } }
                catch (e: Exception) { ui { setNote("Email failed: " + (e.message ?: "")) } }
            }
        }, modifier = Modifier.fillMaxWidth()) { Text("Email receipt") }
        Spacer(Modifier.height(10.dp))
        Button(onClick = {
            setNote("Texting..."); bg {
                try { Backend.posReceiptSms(token, orderId, phone); ui { setNote("SMS sent") } }
                catch (e: Exception) { ui { setNote("SMS failed: " + (e.message ?: "")) } }
            }
        }, modifier = Modifier.fillMaxWidth()) { Text("Text receipt to phone") }
        // Print: fetch the receipt HTML, then print it.
        Spacer(Modifier.height(10.dp))
        Button(onClick = {
            setNote("Preparing print...")
            bg {
                try {
                    val html = Backend.posReceiptViewHtml(token, orderId)
                    // Printing starts on the main thread once the HTML has arrived.
                    ui {
                        ReceiptPrinter.print(ctx, html, "Receipt-" + orderId)
                        setNote("Opening printer...")
                    }
                } catch (e: Exception) { ui { setNote("Print failed: " + (e.message ?: "")) } }
            }
        }, modifier = Modifier.fillMaxWidth()) { Text("Print receipt") }
        Spacer(Modifier.height(18.dp))
        OutlinedButton(onClick = onDone, modifier = Modifier.fillMaxWidth()) { Text("New sale") }
        if (note.isNotEmpty()) { Spacer(Modifier.height(12.dp)); Text(note) }
    }
}

class MainActivity : ComponentActivity() {
    /**
     * Owned by the activity and passed into App, so status updates from TerminalManager reach the
     * checkout screen.
     */
    private val statusState = mutableStateOf("Ready")
    /**
     * Writes through runOnUiThread, so a caller on any thread updates the state on the main
     * thread.
     */
    private val statusSink: (String) -> Unit = { s -> runOnUiThread { statusState.value = s } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before either initAndConnect call in this class, so status messages from
        // connecting reach statusState.
        TerminalManager.setStatusSink(statusSink)

        // Terminal setup waits for fine location permission. When it is missing,
        // onRequestPermissionsResult decides whether setup runs.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                1001
            )
        } else {
            TerminalManager.initAndConnect(this)
        }

        setContent {
            MaterialTheme(colorScheme = ChkPosDark) {
                App(statusState)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 1001 matches the request code used in onCreate. A denied or cancelled request, which
        // gives empty results, shows the permission message instead.
        if (requestCode == 1001 &&
            grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            TerminalManager.initAndConnect(this)
        } else {
            statusState.value = "Location permission required for Tap to Pay"
        }
    }

    override fun onDestroy() {
        // The TerminalManager singleton outlives this activity, so it must not keep its sink.
        TerminalManager.clearStatusSink(statusSink)
        super.onDestroy()
    }
}
