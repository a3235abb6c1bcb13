package com.normetor.shopspe.webview

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/** Reports a page's start, its finish, and a failure to load the page itself. */
class ShopSpeWebViewClient(
    private val onPageStarted: (String?) -> Unit,
    private val onPageFinished: () -> Unit,
    private val onError: () -> Unit
) : WebViewClient() {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        onPageStarted.invoke(url)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        onPageFinished.invoke()
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        // A failed image or script of the page is not the page failing
        if (request?.isForMainFrame == true) onError()
    }
}
