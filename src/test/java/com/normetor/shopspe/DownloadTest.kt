/*
 * Fires the WebView's download listener as a page would. It then reads each queued DownloadManager
 * request back through Robolectric's shadow and checks the URL, type, headers, notification and
 * destination.
 */
package com.normetor.shopspe

import android.app.DownloadManager
import android.content.Context
import android.os.Environment
import android.util.Pair
import android.webkit.CookieManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DownloadTest {

    @Test
    fun `a download from a page is queued with its cookie, user agent and a guessed file name`() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val downloads = shadowOf(activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // The cookie is set on the storefront's root, so requests for deeper paths on the same
        // host send it.
        CookieManager.getInstance().setCookie("https://www.storefront.example/", "session=abc")

        fun download(url: String, disposition: String?, mimetype: String): String {
            activity.engine.downloadListener.onDownloadStart(url, "Agent/1", disposition, mimetype, 2048)
            // Reads the newest recorded request, which is the one this call just queued.
            val request = shadowOf(downloads.getRequest(downloads.requestCount - 1L))
            assertEquals(url, request.uri.toString())
            assertEquals(mimetype, request.mimeType)
            assertTrue(request.requestHeaders.contains(Pair("Cookie", "session=abc")))
            assertTrue(request.requestHeaders.contains(Pair("User-Agent", "Agent/1")))
            assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, request.notificationVisibility)
            // The destination's last segment is the guessed file name, and it must sit in the
            // public Downloads directory.
            val file = request.destination.lastPathSegment!!
            assertTrue(request.destination.path!!.endsWith("${Environment.DIRECTORY_DOWNLOADS}/$file"))
            return file
        }

        // The disposition's file name wins over the URL, whose path ends in download.
        assertEquals("invoice-7.pdf", download(
            "https://www.storefront.example/orders/7/download", "attachment; filename=\"invoice-7.pdf\"", "application/pdf"
        ))
        // Without a disposition, the name comes from the URL's last path segment, as checked for
        // this URL.
        assertEquals("catalog.pdf", download("https://www.storefront.example/files/catalog.pdf", null, "application/pdf"))
    }
}
