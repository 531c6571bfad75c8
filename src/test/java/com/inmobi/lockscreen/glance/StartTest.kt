/*
 * Checks a plain launch: the web fragment fills the container, the home WebView loads the local
 * home URL with the bridge attached, a stylesheet is injected when the page finishes and the
 * splash hides only after a delay. It also checks the window flags each remote-config launch mode
 * sets before the content appears, and that the activity's lifecycleScope is cached and cancelled
 * on destroy.
 */
package com.inmobi.lockscreen.glance

import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import app.bridge.JsBridge
import app.glance.GlanceWebViewFragment2
import app.lifecycle.scope.lifecycleScope
import kotlinx.coroutines.isActive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startShowsHomeScreenWithBridgeAndHidesSplashAfterPageFinishes() {
        assertTrue(RuntimeEnvironment.getApplication() is GlanceApplication)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.container)
        assertTrue(fragment is GlanceWebViewFragment2)
        val webView = activity.findViewById<WebView>(R.id.webContainer)
        val shadow = shadowOf(webView)
        assertEquals("http://127.0.0.1:8080", shadow.lastLoadedUrl)
        assertTrue(shadow.getJavascriptInterface("GoldenGateBridge") is JsBridge)

        // the engine reports the page finished: the stylesheet goes in, the splash hides later
        shadow.webViewClient.onPageFinished(webView, shadow.lastLoadedUrl)
        // The stylesheet goes in through loadUrl with a javascript: URL, which replaces
        // lastLoadedUrl.
        assertTrue(shadow.lastLoadedUrl.startsWith("javascript:"))
        val splash = activity.findViewById<View>(R.id.splashImage)
        // The splash is still up right after the page finishes, because it hides only after a
        // delay.
        assertEquals(View.VISIBLE, splash.visibility)
        // 1500 ms of looper time must cover the configured splash delay; a longer default timeout
        // would leave the splash visible here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals(View.GONE, splash.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.splashBackground).visibility)
    }

    @Test
    fun launchModeSetsTheWindowBeforeTheContent() {
        val status = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        val navigation = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        // Each pair is a launch mode and the translucent flags it must leave set; an unknown mode
        // sets neither.
        for ((mode, flags) in listOf("translucent_nav" to navigation, "translucent_bars" to (status or navigation),
                "translucent_status" to status, "unknown" to 0)) {
            activateConfig("setting_ui_launch_mode", mode)
            // Masked to the two translucent bits so other window flags do not matter; the mode
            // string serves as the failure message.
            assertEquals(mode, flags, launch().get().window.attributes.flags and (status or navigation))
        }
        // The fullscreen mode works through the decor view's system UI flags instead of window
        // flags.
        activateConfig("setting_ui_launch_mode", "fullscreen")
        val fullScreen = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        assertEquals(fullScreen, launch().get().window.decorView.systemUiVisibility and fullScreen)
    }

    @Test
    fun lifecycleScopeIsOnePerLifecycleAndEndsWithIt() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val scope = activity.lifecycleScope
        // Reading it twice gives the same scope, so it is kept per lifecycle rather than created
        // on each access.
        assertSame(scope, activity.lifecycleScope)
        controller.destroy()
        assertEquals(Lifecycle.State.DESTROYED, activity.lifecycle.currentState)
        // Destroying the activity must cancel the scope's job.
        assertFalse(scope.isActive)
    }
}
