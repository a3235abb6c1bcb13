package com.normetor.shopspe

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

// The host's part under Robolectric: the launcher, the passing of time, and the WebView engine.

/** Starts the activity that the manifest names as launcher, as the launcher would. */
fun launchFromLauncher(): Activity {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val launcher = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(launcher, intent).setup().get()
}

/** Lets the splash's time pass and starts the activity it asked for. */
fun followSplash(splash: Activity): MainActivity {
    shadowOf(Looper.getMainLooper()).runToEndOfTasks()
    val next = shadowOf(splash).nextStartedActivity
    return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
}

fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!
val Activity.webView: WebView get() = view(R.id.webView)
val Activity.engine: ShadowWebView get() = shadowOf(webView)

/** A request as the engine describes it to the clients. */
fun request(url: String, mainFrame: Boolean) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = mainFrame
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
