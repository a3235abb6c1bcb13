package com.normetor.shopspe

import android.view.View
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start under Robolectric, its host here (README: mvn -q test -Dtest=Start): the launcher
 * starts the splash, the splash passes to the main screen, and this prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        val splash = launchFromLauncher()
        println("launcher: ${splash.javaClass.simpleName}")
        println("  ${splash.view<TextView>(R.id.tvDomain).text}")
        println("  ${splash.view<TextView>(R.id.tvTagline).text}")

        val main = followSplash(splash)
        fun shown(view: View) = if (view.visibility == View.VISIBLE) "shown" else "hidden"
        println("then: ${main.javaClass.simpleName}")
        println("  WebView asked to load: ${main.engine.lastLoadedUrl}")
        println("  user agent: ${main.webView.settings.userAgentString}")
        println("  progress bar: ${shown(main.view(R.id.progressBar))}")
        println("  WebView: ${shown(main.webView)}")
        println("  offline screen: ${shown(main.view(R.id.offlineLayout))}")
    }
}
