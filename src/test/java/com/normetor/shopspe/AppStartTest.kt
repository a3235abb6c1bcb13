/*
 * Checks the app's start and the main screen's shell under Robolectric. The launcher's splash
 * leads to the storefront load, and back walks the WebView history before leaving. Notifications
 * are requested only when not already held. The WebView and the window insets follow the
 * activity's lifecycle. Assertions read engine state through ShadowWebView, which records loads
 * and method calls instead of running a browser.
 */
package com.normetor.shopspe

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun `launcher shows the splash, then the main screen asks for the storefront`() {
        val splash = launchFromLauncher()
        assertTrue(splash is SplashActivity)
        assertEquals("www.storefront.example", splash.view<TextView>(R.id.tvDomain).text)

        val main = followSplash(splash)
        assertTrue(splash.isFinishing)
        assertEquals("https://www.storefront.example/", main.engine.lastLoadedUrl)
        // The main screen appends its marker to the default user agent rather than replacing it,
        // so only the ending is checked.
        assertTrue(main.webView.settings.userAgentString.endsWith(" ShopSPe/1.0"))
    }

    @Test
    fun `back goes back in the page history, and leaves the app on the first page`() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.engine.setCanGoBack(true)
        activity.onBackPressedDispatcher.onBackPressed()
        // With history available, back is passed to the WebView once and the activity stays open.
        assertEquals(1, activity.engine.goBackInvocations)
        assertFalse(activity.isFinishing)

        activity.engine.setCanGoBack(false)
        activity.onBackPressedDispatcher.onBackPressed()
        // The count is still one: with no history, back no longer reaches goBack and instead
        // closes the activity.
        assertEquals(1, activity.engine.goBackInvocations)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun `notification permission is asked at start only when not held`() {
        val asked = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(
            listOf(Manifest.permission.POST_NOTIFICATIONS),
            shadowOf(asked).lastRequestedPermission.requestedPermissions.toList()
        )

        // The grant is made on the application, so the second activity's start finds the
        // permission held and records no request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val held = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNull(shadowOf(held).lastRequestedPermission)
    }

    @Test
    fun `the WebView follows the screen's lifecycle and the content keeps clear of the system bars`() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        controller.pause()
        assertTrue(activity.engine.wasOnPauseCalled())
        controller.resume()
        assertTrue(activity.engine.wasOnResumeCalled())

        // Top and bottom use different sizes to show which bar feeds which view. The status bar's
        // 48 sets the overlay's height, and the navigation bar's 32 becomes the refresh layout's
        // bottom padding.
        val insets = WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.statusBars(), Insets.of(0, 48, 0, 0))
            .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(0, 0, 0, 32))
            .build()
        val overlay = activity.view<View>(R.id.statusBarOverlay)
        ViewCompat.dispatchApplyWindowInsets(overlay.parent as View, insets)
        assertEquals(48, overlay.layoutParams.height)
        assertEquals(32, activity.view<SwipeRefreshLayout>(R.id.swipeRefresh).paddingBottom)

        // Drives the activity through to destroy, after which its WebView must have been destroyed
        // as well.
        controller.pause().stop().destroy()
        assertTrue(activity.engine.wasDestroyCalled())
    }
}
