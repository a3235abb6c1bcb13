/*
 * Drives the main screen's WebViewClient, retry button and pull to refresh under Robolectric. It
 * then checks what the user sees and what the engine was asked to do: the progress bar, the
 * offline screen, the WebView's visibility, and the loads, reloads and scripts. Connectivity is
 * switched through ConnectivityManager's shadow, so the app's own check sees the device as online
 * or offline.
 */
package com.normetor.shopspe

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebViewClient
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class PageLoadingTest {

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val client = activity.engine.webViewClient
    private val progressBar = activity.view<View>(R.id.progressBar)
    private val offline = activity.view<View>(R.id.offlineLayout)
    private val swipeRefresh = activity.view<SwipeRefreshLayout>(R.id.swipeRefresh)
    private val home = "https://www.storefront.example/"

    /**
     * Reports a host lookup failure for url. When mainFrame is true the failure is for the page
     * itself, otherwise for one of its resources.
     */
    private fun failLoading(url: String, mainFrame: Boolean) =
        client.onReceivedError(activity.webView, request(url, mainFrame), object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        })

    /**
     * The active network gets internet capability in both cases. The connected flag only toggles
     * whether the default network counts as active.
     */
    private fun setConnected(connected: Boolean) {
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
        shadowOf(connectivity).setDefaultNetworkActive(connected)
    }

    /**
     * Reproduces the end of a pull gesture: the spinner shows and the layout's own refresh
     * listener runs.
     */
    private fun pullToRefresh() {
        swipeRefresh.isRefreshing = true
        // SwipeRefreshLayout has no getter for its listener, so the private field is read by
        // reflection. This helper depends on that field's name.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
            .apply { isAccessible = true }.get(swipeRefresh) as SwipeRefreshLayout.OnRefreshListener
        listener.onRefresh()
    }

    @Test
    fun `progress shows while a page loads, then the page is fitted to the app`() {
        client.onPageStarted(activity.webView, home, null)
        assertEquals(View.VISIBLE, progressBar.visibility)

        // Set by hand so the test can show that finishing the page stops the spinner.
        swipeRefresh.isRefreshing = true
        client.onPageFinished(activity.webView, home)
        assertEquals(View.GONE, progressBar.visibility)
        assertFalse(swipeRefresh.isRefreshing)
        // Finishing a page runs a script in it. The check only needs a marker that the injected
        // script contains.
        assertTrue(activity.engine.lastEvaluatedJavascript.contains("spe-android-css"))
    }

    @Test
    fun `a failed page shows the offline screen, a failed image of the page does not`() {
        failLoading("https://www.storefront.example/logo.png", mainFrame = false)
        assertEquals(View.GONE, offline.visibility)
        assertEquals(View.VISIBLE, activity.webView.visibility)

        failLoading(home, mainFrame = true)
        assertEquals(View.VISIBLE, offline.visibility)
        assertEquals(View.GONE, activity.webView.visibility)
        // Refresh is disabled while offline, so a pull cannot start a reload of the failed page.
        assertFalse(swipeRefresh.isEnabled)
    }

    @Test
    fun `retry loads the home page again only with a connection`() {
        // A page other than home is loaded first, so the URL after a retry shows which page the
        // retry loads.
        activity.webView.loadUrl("https://www.storefront.example/cart")
        failLoading("https://www.storefront.example/cart", mainFrame = true)

        setConnected(false)
        activity.view<View>(R.id.btnRetry).performClick()
        assertEquals(View.VISIBLE, offline.visibility)
        // Without a connection, retry keeps the offline screen up and loads nothing, so the last
        // load is still the cart.
        assertEquals("https://www.storefront.example/cart", activity.engine.lastLoadedUrl)

        setConnected(true)
        activity.view<View>(R.id.btnRetry).performClick()
        assertEquals(View.GONE, offline.visibility)
        // With a connection, retry hides the offline screen and loads home, not the page that
        // failed.
        assertEquals(home, activity.engine.lastLoadedUrl)
    }

    @Test
    fun `pull to refresh reloads with a connection, and goes offline without one`() {
        setConnected(true)
        pullToRefresh()
        assertEquals(1, activity.engine.reloadInvocations)
        assertEquals(View.GONE, offline.visibility)

        setConnected(false)
        pullToRefresh()
        // The count is still one: offline, the pull skips the reload, shows the offline screen and
        // stops the spinner it started.
        assertEquals(1, activity.engine.reloadInvocations)
        assertEquals(View.VISIBLE, offline.visibility)
        assertFalse(swipeRefresh.isRefreshing)
    }
}
