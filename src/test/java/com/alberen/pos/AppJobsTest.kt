package com.alberen.pos

import android.webkit.WebView
import com.stripe.stripeterminal.Terminal
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The POS jobs, driven through MainActivity's screens against the POS backend replacement. */
@RunWith(RobolectricTestRunner::class)
class AppJobsTest {
    private lateinit var screen: ScreenDriver

    @Before
    fun launch() {
        screen = ScreenDriver.launch()
    }

    private fun signIn(password: String = "demo1234") {
        screen.type("Email", " owner@demo.test ")
        screen.type("Password", password)
        screen.click("Sign in")
    }

    /** Signs in, puts 2 Tea and 1 medium Coffee in the cart and goes to checkout: 7.50 + 13% tax. */
    private fun toCheckout() {
        signIn()
        screen.waitFor("Catalog")
        screen.click("Add"); screen.click("Add"); screen.click("Medium $3.00")
        screen.click("Cart (2)")
        screen.click("Checkout")
        screen.waitFor("Total $8.48 CAD")
    }

    @Test
    fun signInShowsTheCatalogAndAWrongPasswordIsRefused() {
        signIn("wrong")
        assertTrue(screen.waitFor("Login failed: ").any { it.contains("HTTP 401") })
        signIn()
        val shown = screen.waitFor("Catalog")
        assertTrue(shown.containsAll(listOf("Tea", "Coffee", "Small $2.50", "Cart (0)")))
        assertFalse(screen.isEnabled("Cart (0)"))
    }

    @Test
    fun catalogAddsLinesAndTheSameItemOnlyBumpsItsQuantity() {
        signIn()
        screen.waitFor("Catalog")
        screen.click("Add"); screen.click("Add"); screen.click("Medium $3.00")
        assertTrue(screen.screen().containsAll(listOf("Cart (2)", "Coffee - Medium added")))
        screen.click("Cart (2)")
        val cart = screen.screen()
        assertTrue(cart.containsAll(listOf("Tea", "  2  ", "   $4.50", "Coffee - Medium", "Subtotal $7.50 (tax added at checkout)")))
        screen.click("Back")
        screen.waitFor("Catalog")
    }

    @Test
    fun checkoutShowsTheQuoteAndTheComingSoonTenders() {
        toCheckout()
        assertTrue(screen.screen().contains("Tax $0.98    Total $8.48 CAD"))
        screen.click("CHK (soon)")
        screen.waitFor("CHK payment is coming - use Tap or Cash for now.")
        screen.click("Back")
        screen.waitFor("Subtotal $7.50 (tax added at checkout)")
    }

    @Test
    fun cashPaymentPostsTheOrderAndTheReceiptSendsPrintsAndStartsANewSale() {
        toCheckout()
        screen.type("Email", "ann@demo.test")
        screen.click("Cash")
        screen.waitFor("Paid $8.48 CAD")
        screen.click("Email receipt")
        screen.waitFor("Email sent")
        // No phone was typed at checkout, so the backend has nowhere to send the text.
        screen.click("Text receipt to phone")
        assertTrue(screen.waitFor("SMS failed: ").any { it.contains("HTTP 400") })
        screen.click("Print receipt")
        screen.waitFor("Opening printer...")
        // The receipt HTML from the backend is laid out for the print framework.
        val printing = ReceiptPrinter::class.java.getDeclaredField("pending").apply { isAccessible = true }.get(ReceiptPrinter) as WebView
        assertTrue(shadowOf(printing).lastLoadDataWithBaseURL.data.contains("8.48"))
        screen.click("New sale")
        assertTrue(screen.waitFor("Catalog").contains("Cart (0)"))
    }

    @Test
    fun tapPaymentChargesThroughTheReaderAndPostsTheOrder() {
        toCheckout()
        // Launched again in the same process, the app finds the reader it connected before.
        screen.waitFor("Reader ready - tap a card", "Connect failed: ALREADY_CONNECTED_TO_READER")
        screen.click("Tap $8.48")
        screen.waitFor("Paid $8.48 CAD")
    }

    @Test
    fun tapWithNoReaderSaysSoAndConnectsForTheNextTry() {
        toCheckout()
        // As in a new process: the Terminal SDK not yet set up, so no reader is connected.
        Terminal::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        screen.click("Tap $8.48")
        screen.waitFor("Reader ready - tap a card")
        val statuses = ShadowLog.getLogsForTag("ChkPos").map { it.msg }
        assertTrue(statuses.contains("Reader not connected yet - connecting. Try again in a few seconds."))
        screen.click("Tap $8.48")
        screen.waitFor("Paid $8.48 CAD")
    }
}
