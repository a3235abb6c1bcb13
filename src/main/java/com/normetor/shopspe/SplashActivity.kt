/*
 * Shows the splash layout, then posts a delayed task to the main looper. That task starts the main
 * screen and finishes the splash, so pressing back on the main screen does not return here.
 */
package com.normetor.shopspe

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.normetor.shopspe.databinding.ActivitySplashBinding

/** The launcher: shows the logo card, domain and tagline, then opens MainActivity. */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ActivitySplashBinding.inflate(layoutInflater).root)

        Handler(Looper.getMainLooper()).postDelayed({
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }, SPLASH_DURATION_MS)
    }

    companion object {
        /**
         * This is in milliseconds. Tests get past it by draining the main looper instead of
         * waiting.
         */
        private const val SPLASH_DURATION_MS = 1500L
    }
}
