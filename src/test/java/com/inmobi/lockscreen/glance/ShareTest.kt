/*
 * Calls the JavaScript bridge's shareContent with JSON payloads and checks the share the app
 * starts in each case: plain text aimed at a package, a screenshot drawn from a second "printer"
 * WebView, a downloaded image, and cases that share nothing. Every share arrives wrapped in a
 * chooser, which sent() unwraps. Images are written as whatsappshare.png in the external cache and
 * go out as FileProvider content URIs.
 */
package com.inmobi.lockscreen.glance

import android.content.Intent
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.core.content.FileProvider
import com.google.gson.JsonSyntaxException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    /**
     * The prefix a shared image's Uri must carry, which shows it came from the app's FileProvider
     * rather than a file: path.
     */
    private val provider = "content://com.inmobi.lockscreen.glance.provider/"

    /**
     * Waits up to 10 s for the next started activity and throws if none comes; it also fails
     * unless that activity is a chooser.
     */
    private fun MainActivity.sent(): Intent {
        val chooser = awaitStartedActivity()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Before
    fun forgetFileProviderRoots() {
        // FileProvider keeps the roots it read in a static cache; each test has new directories
        ReflectionHelpers.getStaticField<MutableMap<*, *>>(FileProvider::class.java, "sCache").clear()
    }

    private fun MainActivity.progress() = findViewById<View>(R.id.progressBar).visibility

    @Test
    fun shareTextTargetsTheGivenApp() {
        val activity = launch().get()
        // The url is appended to the message after a newline, and packageName makes the SEND
        // intent explicit to that app.
        activity.bridge.shareContent("""{"title":"Read","message":"Big news","url":"$HOME/story","packageName":"com.whatsapp"}""")
        val send = activity.sent()
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/*", send.type)
        assertEquals("Big news\n$HOME/story", send.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("com.whatsapp", send.`package`)
        // An empty packageName leaves the target open, so the chooser offers every app.
        activity.bridge.shareContent("""{"message":"Plain","packageName":""}""")
        assertNull(activity.sent().`package`)
    }

    @Test
    fun shareScreenshotDrawsThePrinterPage() {
        val activity = launch().get()
        activity.bridge.shareContent("""{"screenShot":"$HOME/card","message":"Look"}""")
        val printer = activity.findViewById<WebView>(R.id.printerWebContainer)
        val engine = shadowOf(printer)
        assertEquals("$HOME/card", engine.lastLoadedUrl)
        assertSame(activity.bridge, engine.getJavascriptInterface("GoldenGateBridge"))
        // Robolectric's WebView never loads a page itself, so the client's callbacks are called by
        // hand; onPageStarted must show the progress bar.
        engine.webViewClient.onPageStarted(printer, "$HOME/card", null)
        assertEquals(View.VISIBLE, activity.progress())
        // the engine sets a WebView's frame (Robolectric's leaves it 0 x 0): the page's size
        ReflectionHelpers.setField(printer, "mRight", 320)
        ReflectionHelpers.setField(printer, "mBottom", 480)
        // Records the thread of the child's onDraw, which runs only when the printer view is drawn
        // onto the screenshot canvas.
        var drawnOn: Thread? = null
        printer.addView(object : View(activity) {
            override fun onDraw(canvas: Canvas) { drawnOn = Thread.currentThread() }
        }.apply { layout(0, 0, 10, 10) })
        // Finishing the page is what triggers the capture, the file write and the share.
        engine.webViewClient.onPageFinished(printer, "$HOME/card")
        val send = activity.sent()
        // a WebView is drawn on the main thread only
        assertSame(Looper.getMainLooper().thread, drawnOn)
        assertEquals("image/*", send.type)
        assertEquals("Look", send.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().startsWith(provider))
        assertTrue(File(activity.externalCacheDir, "whatsappshare.png").length() > 0)
        assertEquals(View.GONE, activity.progress())
    }

    @Test
    fun shareImageDownloadsItAndAFailingUrlSharesNothing() {
        val server = imageServer()
        try {
            val activity = launch().get()
            activity.bridge.shareContent("""{"imageUrl":"http://localhost:${server.address.port}/pic.png","message":"Pic"}""")
            val send = activity.sent()
            assertEquals("image/*", send.type)
            assertTrue(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().startsWith(provider))
            assertTrue(File(activity.externalCacheDir, "whatsappshare.png").length() > 0)

            // The failing URL answers 404. Awaiting GONE first makes sure the download has ended,
            // so the zero-wait check that follows can rely on nothing having been started.
            activity.bridge.shareContent("""{"imageUrl":"http://localhost:${server.address.port}/missing.png"}""")
            assertEquals(View.GONE, await { activity.progress().takeIf { it == View.GONE } })
            assertNull(activity.awaitStartedActivity(0))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun malformedJsonOrFlagOffSharesNothing() {
        val activity = launch().get()
        // the engine hands a bridge method's exception to the page's JavaScript
        assertThrows(JsonSyntaxException::class.java) { activity.bridge.shareContent("{oops") }
        // With the remote flag off, even a valid payload must start nothing within 200 ms.
        activateConfig("content_share_enable_status", "false")
        activity.bridge.shareContent("""{"message":"Off"}""")
        assertNull(activity.awaitStartedActivity(200))
    }
}
