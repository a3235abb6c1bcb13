/*
 * Calls the main screen's WebChromeClient directly under Robolectric, playing both the page and
 * the user. It invokes the client's callbacks as the engine would, answers runtime permission
 * dialogs by feeding results back into the activity, and answers started choosers with made-up
 * results. Each test starts with a fresh activity whose start-up notification request is still
 * open. Tests that go on to their own dialogs answer that request first.
 */
package com.normetor.shopspe

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.FileChooserParams
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertArrayEquals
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
class ChromeClientTest {

    /**
     * The grant is made at the application level, which the activity's permission checks read, so
     * it applies to later checks in the same test.
     */
    private fun grant(vararg permissions: String) =
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

    /**
     * JUnit creates a new instance for each test, so every test gets its own resumed activity and
     * shares no state with other tests.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val chrome = activity.engine.webChromeClient

    /**
     * A minimal FileChooserParams with one accept type and a chosen mode, and with no capture,
     * title or file name hint.
     */
    private class Chooser(private val accept: String, private val mode: Int) : FileChooserParams() {
        override fun getMode() = mode
        override fun getAcceptTypes() = arrayOf(accept)
        override fun isCaptureEnabled() = false
        override fun getTitle() = null
        override fun getFilenameHint() = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
    }

    /**
     * Starts as an empty array, not null. That way assertNull after a cancel proves the callback
     * really was called with null.
     */
    private var picked: Array<Uri>? = arrayOf()

    private fun showChooser(accept: String = "image/*", mode: Int = FileChooserParams.MODE_OPEN) {
        val callback = ValueCallback<Array<Uri>> { picked = it }
        // A true result means the app has taken the chooser and now owes the callback an answer.
        assertTrue(chrome.onShowFileChooser(activity.webView, callback, Chooser(accept, mode)))
    }

    /** The page asks for files and the user says no to the camera; returns the chooser that the app started. */
    private fun chooseFile(accept: String = "image/*", mode: Int = FileChooserParams.MODE_OPEN): Intent {
        showChooser(accept, mode)
        // Opening a chooser first asks for the camera. Refusing leads to a chooser without a
        // camera option.
        assertEquals(listOf(Manifest.permission.CAMERA), answerPermissionDialog())
        return shadowOf(activity).nextStartedActivityForResult.intent
    }

    /**
     * Delivers the result as if the started chooser had returned, which routes it to the waiting
     * page callback.
     */
    private fun answer(chooser: Intent, resultCode: Int, data: Intent?) =
        shadowOf(activity).receiveResult(chooser, resultCode, data)

    @Test
    fun `progress reaches the bar and the title reaches the view model`() {
        chrome.onProgressChanged(activity.webView, 42)
        assertEquals(42, activity.view<ProgressBar>(R.id.progressBar).progress)

        chrome.onReceivedTitle(activity.webView, "Cart")
        assertEquals("Cart", ViewModelProvider(activity)[MainViewModel::class.java].pageTitle.value)
    }

    @Test
    fun `a file chooser offers files or images, and the picked files reach the page`() {
        answerPermissionDialog() // the notification dialog of the start
        val images = chooseFile(mode = FileChooserParams.MODE_OPEN_MULTIPLE)
        // The outer chooser wraps the picker in EXTRA_INTENT. The picker's type follows the page's
        // accept type, and its multiple flag follows the chooser mode.
        val gallery = images.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/*", gallery.type)
        assertTrue(gallery.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        // Because the camera was refused, no camera intent is offered beside the picker.
        assertFalse(images.hasExtra(Intent.EXTRA_INITIAL_INTENTS))
        val a = Uri.parse("content://media/1")
        val b = Uri.parse("content://media/2")
        // Several picks come back as ClipData rather than as data, and both reach the page in
        // order.
        answer(images, Activity.RESULT_OK, Intent().apply {
            clipData = ClipData.newRawUri("", a).apply { addItem(ClipData.Item(b)) }
        })
        assertArrayEquals(arrayOf(a, b), picked)

        val files = chooseFile(accept = ".pdf")
        assertEquals("*/*", files.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.type)
        // A single pick arrives in data without ClipData and becomes a one-item array.
        answer(files, Activity.RESULT_OK, Intent().setData(a))
        assertArrayEquals(arrayOf(a), picked)

        // A cancel hands null to the page.
        answer(chooseFile(), Activity.RESULT_CANCELED, null)
        assertNull(picked)
    }

    @Test
    fun `the chooser asks for the camera and then offers it, whose photo reaches the page`() {
        answerPermissionDialog() // the notification dialog of the start
        showChooser()
        // Granting before the answer lets the app's check after the dialog find the camera held,
        // which matches the granted result that is sent.
        grant(Manifest.permission.CAMERA)
        assertEquals(listOf(Manifest.permission.CAMERA), answerPermissionDialog(PackageManager.PERMISSION_GRANTED))
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // With the camera held, exactly one camera capture intent is offered beside the picker.
        val camera = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS, Intent::class.java)!!.single()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        // The capture writes to a content URI under the app's own authority, not to a file path.
        assertEquals("com.normetor.shopspe.fileprovider", photo.authority)

        // The camera returns no data, so RESULT_OK without data is taken as the photo at the
        // prepared URI.
        answer(chooser, Activity.RESULT_OK, null)
        assertArrayEquals(arrayOf(photo), picked)
    }

    /**
     * A page request for camera and microphone from a given origin. It records which resources
     * were granted, or whether it was denied.
     */
    private class Request(private val origin: String = "https://www.storefront.example/") : PermissionRequest() {
        var granted: Array<String>? = null
        var denied = false
        override fun getOrigin(): Uri = Uri.parse(origin)
        override fun getResources() =
            arrayOf(RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE)
        override fun grant(resources: Array<String>) { granted = resources }
        override fun deny() { denied = true }
    }

    @Test
    fun `camera and microphone are granted to the storefront only when the app holds them`() {
        // The app holds neither permission, so the page is denied.
        val before = Request()
        chrome.onPermissionRequest(before)
        assertTrue(before.denied)

        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val after = Request()
        chrome.onPermissionRequest(after)
        // Once both are held, every requested resource is granted together in the order it was
        // asked.
        assertArrayEquals(after.resources, after.granted)

        // Another origin is still denied while the app holds both permissions, and it is granted
        // nothing.
        val frame = Request("https://ads.example/")
        chrome.onPermissionRequest(frame)
        assertTrue(frame.denied)
        assertNull(frame.granted)
    }

    /** The user answers the permission dialog that is up. */
    private fun answerPermissionDialog(answer: Int = PackageManager.PERMISSION_DENIED): List<String> {
        // The latest request is the dialog that is up. Its request code ties the answer back to
        // whoever is waiting for it.
        val asked = shadowOf(activity).lastRequestedPermission
        val answers = IntArray(asked.requestedPermissions.size) { answer }
        // Returns the answer the way the system dialog does: as an activity result carrying the
        // requested names and one result for each name.
        shadowOf(activity).internalCallDispatchActivityResult(
            "@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK,
            Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, answers)
        )
        return asked.requestedPermissions.toList()
    }

    @Test
    fun `a location prompt asks the user when needed and gives the page the answer`() {
        answerPermissionDialog() // the notification dialog of the start
        val answers = mutableListOf<Pair<String?, Boolean>>()
        val callback = GeolocationPermissions.Callback { origin, allow, _ -> answers += origin to allow }
        val origin = "https://www.storefront.example/"

        // Without location held, the page gets no answer until the user answers the dialog.
        chrome.onGeolocationPermissionsShowPrompt(origin, callback)
        assertTrue(answers.isEmpty())
        // Refusing gives the page a denial for this origin.
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in answerPermissionDialog())
        assertEquals(listOf(origin to false), answers)

        // Coarse location alone is enough: the next prompt is answered yes straight away.
        grant(Manifest.permission.ACCESS_COARSE_LOCATION)
        chrome.onGeolocationPermissionsShowPrompt(origin, callback)
        assertEquals(listOf(origin to false, origin to true), answers)
    }

    @Test
    fun `a link that opens a new window loads in the app's WebView`() {
        val transport = activity.webView.WebViewTransport()
        // The message carries the transport the engine would pass. Its main-looper handler is the
        // target that receives it when sent.
        val message = Message.obtain(Handler(Looper.getMainLooper())).apply { obj = transport }
        assertTrue(chrome.onCreateWindow(activity.webView, false, true, message))
        val window = transport.webView

        val promo = "https://www.storefront.example/promo"
        // The new window's client claims the promo URL, and the app's WebView loads it instead.
        assertTrue(shadowOf(window).webViewClient.shouldOverrideUrlLoading(window, request(promo, true)))
        assertEquals(promo, activity.engine.lastLoadedUrl)
    }
}
