/*
 * Forwards WebChromeClient events to lambdas supplied by the owner, so the client keeps no state
 * of its own. Progress, titles, file choosers and both kinds of permission request are decided by
 * the caller. The file chooser's Boolean result comes straight from the lambda. New-window
 * requests are the only event handled here: each gets a throwaway WebView whose first navigation
 * is redirected into the WebView that asked for the window.
 */
package com.normetor.shopspe.webview

import android.app.Activity
import android.net.Uri
import android.os.Message
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Passes the engine's progress, title, file chooser, camera and microphone, and geolocation calls
 * on to the activity, and opens a new window's URL in the app's own WebView.
 */
class ShopSpeChromeClient(
    private val activity: Activity,
    private val onTitleChanged: (String?) -> Unit,
    private val onProgressChanged: (Int) -> Unit,
    private val onFileChooser: (ValueCallback<Array<Uri>>, FileChooserParams) -> Boolean,
    private val onPermissionRequest: (PermissionRequest) -> Unit,
    private val onGeolocationPermission: (String?, GeolocationPermissions.Callback?) -> Unit
) : WebChromeClient() {

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        onProgressChanged.invoke(newProgress)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        onTitleChanged.invoke(title)
    }

    /**
     * Returning true tells the engine the app will call filePathCallback later. The receiver must
     * then call it, passing null on cancel, or the page cannot open another chooser.
     */
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean = onFileChooser.invoke(filePathCallback, fileChooserParams)

    override fun onPermissionRequest(request: PermissionRequest) {
        onPermissionRequest.invoke(request)
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback?
    ) {
        onGeolocationPermission.invoke(origin, callback)
    }

    override fun onCreateWindow(
        view: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message
    ): Boolean {
        // The new window only catches its first URL, which then loads in the app's WebView
        val window = WebView(activity)
        window.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                windowView: WebView,
                request: WebResourceRequest
            ): Boolean {
                // view is the WebView that requested the window, so the URL loads there. Returning
                // true keeps the throwaway window from loading the URL itself.
                view.loadUrl(request.url.toString())
                return true
            }
        }
        (resultMsg.obj as WebView.WebViewTransport).webView = window
        resultMsg.sendToTarget()
        return true
    }
}
