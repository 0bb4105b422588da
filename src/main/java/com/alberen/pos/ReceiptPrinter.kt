package com.alberen.pos

import android.content.Context
import android.print.PrintAttributes
import android.print.PrintManager
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Prints receipt HTML through Android's print framework: a WebView lays the page out, and once it
 * has loaded, its print adapter is handed to the PrintManager, which opens the system print dialog.
 */
object ReceiptPrinter {
    // Held until the page has loaded, so the WebView is not collected before printing starts.
    private var pending: WebView? = null

    fun print(context: Context, html: String, jobName: String) {
        val webView = WebView(context)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
                printManager.print(jobName, view.createPrintDocumentAdapter(jobName), PrintAttributes.Builder().build())
                pending = null
            }
        }
        pending = webView
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }
}
