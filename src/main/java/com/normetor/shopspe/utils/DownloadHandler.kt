/*
 * Turns a download that the WebView hands over into a system DownloadManager request. The system
 * then fetches the file outside the app and posts a notification when it completes.
 */
package com.normetor.shopspe.utils

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.URLUtil

object DownloadHandler {

    /** Queues a page's download with the system DownloadManager, saved in the public Downloads folder. */
    fun download(
        context: Context,
        url: String,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?
    ) {
        // Prefers the name in contentDisposition and otherwise takes it from the URL. For example,
        // attachment; filename="invoice-7.pdf" gives invoice-7.pdf, and .../files/catalog.pdf with
        // no disposition gives catalog.pdf.
        val fileName = URLUtil.guessFileName(url, contentDisposition, mimetype)
        val request = DownloadManager.Request(Uri.parse(url)).apply {
            setMimeType(mimetype)
            // DownloadManager does not share the WebView's session, so the page's cookies for this
            // URL are copied into the request. When there are no cookies, no Cookie header is
            // added.
            CookieManager.getInstance().getCookie(url)?.let { addRequestHeader("Cookie", it) }
            addRequestHeader("User-Agent", userAgent)
            setTitle(fileName)
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        }
        (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }
}
