/*
 * Hosts the storefront site in a full-screen WebView and connects it to Android. Page events go to
 * MainViewModel, and its loading and offline LiveData drive the progress bar, pull-to-refresh and
 * offline screen. Web requests for files, camera, microphone and location arrive through
 * ShopSpeChromeClient and are answered here, sometimes after asking for an Android runtime
 * permission first. During those round trips the pending fields hold the request until the
 * matching result launcher fires, and the launcher then clears them, so only one file chooser and
 * one location prompt are tracked at a time. onCreate wires the clients, observers and back
 * handler before starting the first load.
 */
package com.normetor.shopspe

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.normetor.shopspe.databinding.ActivityMainBinding
import com.normetor.shopspe.utils.DownloadHandler
import com.normetor.shopspe.utils.NetworkUtils
import com.normetor.shopspe.webview.ShopSpeChromeClient
import com.normetor.shopspe.webview.ShopSpeWebViewClient
import java.io.File

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private val viewModel: MainViewModel by viewModels()

    /**
     * Callback the page is waiting on for chosen files; it must get exactly one onReceiveValue
     * call, with null meaning cancelled, before it is replaced or cleared.
     */
    private var fileUploadCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Content URI that the camera writes its photo to, set as a side effect of createCameraIntent
     * and read back when the chooser returns with no data.
     */
    private var cameraImageUri: Uri? = null
    /**
     * Origin and callback of a geolocation prompt held while the system location dialog is open;
     * both are cleared once it answers.
     */
    private var pendingGeolocationOrigin: String? = null
    private var pendingGeolocationCallback: GeolocationPermissions.Callback? = null
    /**
     * Chooser intent built before camera permission was known, launched by the camera permission
     * result.
     */
    private var pendingChooser: Intent? = null

    // ── Permission launchers ──────────────────────────────────────────

    private val cameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) launchCameraCapture() else pendingChooser?.let { fileChooserLauncher.launch(it) }
        // Runs after launchCameraCapture has read pendingChooser, so clearing it here cannot drop
        // the chooser before use.
        pendingChooser = null
    }

    /**
     * Any single grant counts, so coarse location alone is enough to let the page use geolocation.
     */
    private val locationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { perms ->
        val granted = perms.values.any { it }
        // The false third argument means the page's permission is not remembered, so the next
        // request asks again.
        pendingGeolocationCallback?.invoke(pendingGeolocationOrigin, granted, false)
        pendingGeolocationCallback = null
        pendingGeolocationOrigin = null
    }

    /**
     * Picks the result in this order: several items from clipData, then a single data URI, then
     * the camera file URI. The camera writes to EXTRA_OUTPUT and usually returns no data, which is
     * why it comes last. A cancel or an empty OK result sends null.
     */
    private val fileChooserLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val uris = if (result.resultCode == Activity.RESULT_OK) {
            val clipData = result.data?.clipData
            val singleUri = result.data?.data
            val pending = cameraImageUri
            when {
                clipData != null -> Array(clipData.itemCount) { clipData.getItemAt(it).uri }
                singleUri != null -> arrayOf(singleUri)
                pending != null -> arrayOf(pending)
                else -> null
            }
        } else null
        fileUploadCallback?.onReceiveValue(uris)
        fileUploadCallback = null
        // Cleared on every result, so a stale camera URI is never offered to a later chooser.
        cameraImageUri = null
    }

    // ── Lifecycle ─────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the window draws behind the system bars from the first
        // frame.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Show the system bars with the default behavior
        val insetsController = WindowInsetsControllerCompat(window, window.decorView)
        insetsController.show(WindowInsetsCompat.Type.systemBars())
        insetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_DEFAULT

        // Size the status bar overlay and pad the bottom for the navigation bar
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val statusBar = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            val navBar = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            // Set the status bar overlay view height to match statusBar inset
            val overlay = binding.statusBarOverlay
            // The overlay grows to the status bar's top inset, for example 24dp tall on a device
            // whose status bar is 24dp.
            overlay.layoutParams = overlay.layoutParams.apply { height = statusBar.top }
            // Bottom inset: pad webview area so it never sits under gesture bar
            binding.swipeRefresh.setPadding(0, 0, 0, navBar.bottom)
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }

        setupWebView()
        setupSwipeRefresh()
        setupRetryButton()
        observeViewModel()
        setupBackNavigation()
        requestNotificationPermission()

        // Loaded last, so the clients and observers set up above already see the first
        // onPageStarted.
        binding.webView.loadUrl("https://www.storefront.example/")
    }

    // ── WebView setup ─────────────────────────────────────────────────

    private fun setupWebView() {
        // JavaScript, DOM storage and multiple windows are enabled because the site's scripts,
        // storage and popups rely on them.
        binding.webView.apply {
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                allowFileAccess = true
                allowContentAccess = true
                setSupportMultipleWindows(true)
                javaScriptCanOpenWindowsAutomatically = true
                loadWithOverviewMode = true
                useWideViewPort = true
                builtInZoomControls = true
                displayZoomControls = false
                setSupportZoom(true)
                cacheMode = WebSettings.LOAD_DEFAULT
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                safeBrowsingEnabled = true
                mediaPlaybackRequiresUserGesture = false
                // Append the app tag to the user agent
                userAgentString = userAgentString + " ShopSPe/1.0"
            }

            // Each finished page passes through three steps: the site's bottom navigation is
            // hidden, cookies are flushed to persistent storage, and the Android-only stylesheet
            // is injected. A load error switches the view model to offline.
            webViewClient = ShopSpeWebViewClient(
                onPageStarted = { url -> viewModel.onPageStarted(url) },
                onPageFinished = {
                    viewModel.onPageFinished()
                    // Hide the site's bottom nav
                    binding.webView.evaluateJavascript(
                        "var n=document.getElementById('spe-bottom-nav');" +
                        "if(n){n.style.setProperty('display','none','important');}" +
                        "document.body.style.setProperty('padding-bottom','0px','important');",
                        null
                    )
                    CookieManager.getInstance().flush()
                    // ── Android-only CSS overrides ──
                    binding.webView.evaluateJavascript("""
                        (function(){
                          if(document.getElementById('spe-android-css')) return;
                          var s=document.createElement('style');
                          s.id='spe-android-css';
                          s.textContent=
                            '.nav-links{gap:.55rem!important}' +
                            '.nav-links a{padding:.5rem 1.1rem!important;font-size:.86rem!important}' +
                            '.nav-links .btn-login{padding:.5rem 1.2rem!important}' +
                            '.stats-section{padding:.85rem .75rem .4rem!important}' +
                            '.stats-cards-grid{gap:.4rem!important}' +
                            '.stat-card{min-width:80px!important;padding:.4rem .5rem!important;gap:.35rem!important;border-radius:10px!important}' +
                            '.stat-icon-circle{width:22px!important;height:22px!important;font-size:.6rem!important}' +
                            '.stat-card-num{font-size:.85rem!important}' +
                            '.stat-card-label{font-size:.55rem!important;line-height:1.2!important}' +
                            '.tc-card{flex:0 0 148px!important;min-width:148px!important;padding:.6rem .55rem!important;gap:.38rem!important}' +
                            '.tc-code{font-size:.62rem!important}' +
                            '.tc-name{font-size:.8rem!important}' +
                            '.tc-city{font-size:.65rem!important}' +
                            '.tc-views{font-size:.62rem!important}' +
                            '.tc-recoms{font-size:.62rem!important}' +
                            '.tc-bag-avatar{width:38px!important;height:38px!important}' +
                            '.tc-bag-avatar img{width:38px!important;height:38px!important}' +
                            '.tc-bag-initial{font-size:.68rem!important}' +
                            '.guest-lock-hint{white-space:nowrap!important;font-size:.62rem!important}';
                          document.head.appendChild(s);
                        })();
                    """.trimIndent(), null)
                },
                onError = { viewModel.setOffline(true) }
            )

            // Progress values go straight to the progress bar. File, media and location requests
            // are sent to the handler methods below.
            webChromeClient = ShopSpeChromeClient(
                activity = this@MainActivity,
                onTitleChanged = { title -> viewModel.onTitleChanged(title) },
                onProgressChanged = { progress -> binding.progressBar.progress = progress },
                onFileChooser = { callback, params ->
                    handleFileChooser(callback, params)
                    true
                },
                onPermissionRequest = { request -> handleWebPermission(request) },
                onGeolocationPermission = { origin, cb -> handleGeolocationPermission(origin, cb) }
            )

            // Downloads are passed to DownloadHandler instead of being opened as pages.
            setDownloadListener { url, userAgent, contentDisposition, mimetype, _ ->
                DownloadHandler.download(
                    this@MainActivity, url, userAgent, contentDisposition, mimetype
                )
            }
        }
    }

    // ── Swipe refresh ─────────────────────────────────────────────────

    private fun setupSwipeRefresh() {
        binding.swipeRefresh.apply {
            setColorSchemeResources(R.color.colorPrimary)
            setOnRefreshListener {
                // When there is no connection, no load starts that could end the spinner through
                // isLoading, so it is stopped by hand at the else branch.
                if (NetworkUtils.isConnected(this@MainActivity)) {
                    viewModel.setOffline(false)
                    binding.webView.reload()
                } else {
                    viewModel.setOffline(true)
                    isRefreshing = false
                }
            }
        }
    }

    // ── Retry button ──────────────────────────────────────────────────

    private fun setupRetryButton() {
        binding.btnRetry.setOnClickListener {
            // Does nothing while the device is still disconnected, so the offline screen stays up.
            if (NetworkUtils.isConnected(this)) {
                viewModel.setOffline(false)
                binding.webView.loadUrl("https://www.storefront.example/")
            }
        }
    }

    // ── ViewModel observers ───────────────────────────────────────────

    private fun observeViewModel() {
        viewModel.isLoading.observe(this) { loading ->
            binding.progressBar.visibility = if (loading) View.VISIBLE else View.GONE
            // The end of any load also ends a pull-to-refresh spinner.
            if (!loading) binding.swipeRefresh.isRefreshing = false
        }

        viewModel.isOffline.observe(this) { offline ->
            binding.offlineLayout.visibility = if (offline) View.VISIBLE else View.GONE
            binding.webView.visibility = if (offline) View.GONE else View.VISIBLE
            // Pull-to-refresh is turned off on the offline screen, leaving the retry button as the
            // only way back.
            binding.swipeRefresh.isEnabled = !offline
        }
    }

    // ── Back navigation ───────────────────────────────────────────────

    private fun setupBackNavigation() {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Walks back through the WebView history first. At its start the callback disables
                // itself and dispatches back again, so the default handling, such as finishing the
                // activity, runs.
                if (binding.webView.canGoBack()) {
                    binding.webView.goBack()
                } else {
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        })
    }

    // ── Permissions ───────────────────────────────────────────────────

    private fun requestNotificationPermission() {
        // The POST_NOTIFICATIONS runtime permission exists only from API 33 (TIRAMISU), so older
        // devices skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    /**
     * Registered as a property initializer, so it exists before onCreate runs, which
     * registerForActivityResult requires.
     */
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { /* result is not used */ }

    private fun handleFileChooser(
        callback: ValueCallback<Array<Uri>>,
        params: WebChromeClient.FileChooserParams
    ) {
        // Any earlier chooser still open is answered with null, so its page is not left waiting
        // forever.
        fileUploadCallback?.onReceiveValue(null)
        fileUploadCallback = callback
        val mimeTypes = params.acceptTypes?.joinToString(",") ?: "*/*"
        val allowMultiple = params.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE

        val galleryIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = if (mimeTypes.contains("image")) "image/*" else "*/*"
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)
            addCategory(Intent.CATEGORY_OPENABLE)
        }
        // Returns null unless the camera permission is already granted, so on the first try the
        // chooser is built without the camera.
        val cameraIntent = createCameraIntent()

        val chooser = Intent.createChooser(galleryIntent, "Select File").apply {
            if (cameraIntent != null) {
                putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(cameraIntent))
            }
        }
        // Without camera permission the chooser waits in pendingChooser. The permission result
        // then launches it, with the camera option added only if access was granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // Ask for the camera first; the answer opens the chooser, with the camera if granted
            pendingChooser = chooser
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        } else fileChooserLauncher.launch(chooser)
    }

    /**
     * Builds a capture intent whose output is a timestamped JPEG in the external cache, shared
     * through FileProvider with the authority package name plus .fileprovider. Any exception while
     * creating the URI yields null, and the chooser then opens without the camera.
     */
    private fun createCameraIntent(): Intent? {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) return null
        return try {
            val photoFile = File(externalCacheDir, "camera_${System.currentTimeMillis()}.jpg")
            cameraImageUri = FileProvider.getUriForFile(
                this, "$packageName.fileprovider", photoFile
            )
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
            }
        } catch (_: Exception) { null }
    }

    private fun launchCameraCapture() {
        // If the intent cannot be built, nothing is launched and fileUploadCallback stays pending
        // until the next chooser answers it with null.
        val intent = createCameraIntent() ?: return
        fileChooserLauncher.launch(
            pendingChooser?.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(intent)) ?: intent
        )
    }

    /**
     * Grants only when every requested camera or microphone resource already has its Android
     * permission; it never asks for one. For example, video plus audio with only CAMERA granted is
     * denied. A request with no mapped resources grants, because all on an empty list is true.
     */
    private fun handleWebPermission(request: PermissionRequest) {
        // Only the storefront itself, not another site or a frame it embeds, gets the camera or microphone
        if (request.origin.scheme != "https" || request.origin.host != "www.storefront.example") {
            request.deny()
            return
        }
        val needed = request.resources.mapNotNull { res ->
            when (res) {
                PermissionRequest.RESOURCE_VIDEO_CAPTURE -> Manifest.permission.CAMERA
                PermissionRequest.RESOURCE_AUDIO_CAPTURE -> Manifest.permission.RECORD_AUDIO
                else -> null
            }
        }
        val allGranted = needed.all {
            ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
        }
        // On success, every requested resource is granted, including kinds the mapping above
        // skipped.
        if (allGranted) request.grant(request.resources) else request.deny()
    }

    private fun handleGeolocationPermission(
        origin: String?,
        callback: GeolocationPermissions.Callback?
    ) {
        // If either fine or coarse location is already granted, the page is answered at once.
        // Otherwise the request is held in the pending fields until the system dialog returns.
        val fine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        val coarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
        if (fine != PackageManager.PERMISSION_GRANTED && coarse != PackageManager.PERMISSION_GRANTED) {
            pendingGeolocationOrigin = origin
            pendingGeolocationCallback = callback
            locationPermissionLauncher.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            )
        } else {
            callback?.invoke(origin, true, false)
        }
    }

    /**
     * Passes lifecycle changes to the WebView so it pauses and resumes its processing together
     * with the activity.
     */
    override fun onResume() { super.onResume(); binding.webView.onResume() }
    override fun onPause()  { super.onPause();  binding.webView.onPause()  }

    override fun onDestroy() {
        // Loading is stopped and the WebView destroyed before super.onDestroy, while the binding
        // is still usable.
        binding.webView.apply { stopLoading(); destroy() }
        super.onDestroy()
    }
}
