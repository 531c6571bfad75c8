/*
 * Robolectric tests that drive the home fragment's bridge methods through the launched
 * MainActivity. They check the effects on shadows: preferences, telephony, the package manager,
 * Firebase Analytics log lines, window flags and started activities. activateConfig switches
 * remote config values, and idle() is called after bridge calls that launch coroutines, before the
 * window is checked.
 */
package com.inmobi.lockscreen.glance

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.telephony.TelephonyManager
import android.view.View
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.net.Uri
import app.util.UpdateResultListener
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    @Test
    fun queries() {
        val activity = launch().get()
        val bridge = activity.bridge
        assertEquals("", bridge.getGpId())
        app.preferenceManager.putString("device_gpid", "gp-1")
        app.preferenceManager.putString("referrer_available", "utm_source=ad")
        assertEquals("gp-1", bridge.getGpId())
        assertEquals("utm_source=ad", bridge.getInstallReferrer())
        assertEquals(listOf(Build.DEVICE, Build.MANUFACTURER, Build.MODEL),
            listOf(bridge.getDeviceCodeName(), bridge.getDeviceManufacturer(), bridge.getDeviceModelName()))
        val telephony = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        telephony.setNetworkOperatorName("Carrier")
        telephony.setNetworkCountryIso("in")
        assertEquals("Carrier", bridge.getDeviceOperatorName())
        assertEquals("in", bridge.getDeviceOperatorCountry())
        assertEquals("com.inmobi.lockscreen.glance", bridge.getApplicationPackageName())
        assertEquals(40102, bridge.getAppVersion())
        installApp("com.example.installed")
        assertTrue(bridge.isAppInstalled("com.example.installed"))
        assertFalse(bridge.isAppInstalled("com.example.absent"))
        assertFalse(bridge.isAppInstalled(""))
        assertFalse(bridge.isInstantApp())
        assertEquals("control", bridge.getExperimentId())
    }

    @Test
    fun applicationSignature() {
        val bridge = launch().get().bridge
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .signatures = arrayOf(Signature(byteArrayOf(1, 2, 3)))
        val digest = MessageDigest.getInstance("SHA-256").digest(byteArrayOf(1, 2, 3))
        assertEquals(digest.joinToString(":") { "%02x".format(it) }, bridge.getApplicationSignature("SHA-256"))
        // An unknown algorithm throws inside getApplicationSignature; the exception is caught and
        // the result is an empty string.
        assertEquals("", bridge.getApplicationSignature("NO-SUCH-DIGEST"))
    }

    @Test
    fun analyticsWindowAndInstall() {
        val activity = launch().get()
        val bridge = activity.bridge
        ShadowLog.clear()
        // rank is logged as 2.0 because logEvent stores every number as a double.
        bridge.logEvent("story_open", """{"story":"s1","rank":2}""")
        bridge.setUserProperty("tier", "gold")
        // The null value is dropped, so only two log lines appear.
        bridge.setUserProperty("ignored", null)
        val logged = ShadowLog.getLogsForTag(FirebaseAnalytics.TAG).map { it.msg }
        assertEquals(2, logged.size)
        assertTrue(logged[0], logged[0].startsWith("event story_open") && "story=s1" in logged[0] && "rank=2.0" in logged[0])
        assertEquals("user property tier=gold", logged[1])

        bridge.requestFullScreen(true)
        idle()
        val fullScreen = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        // Only the fullscreen and hide-navigation bits are compared, since the sticky immersive
        // bit is set as well.
        assertEquals(fullScreen, activity.window.decorView.systemUiVisibility and fullScreen)
        bridge.requestFullScreen(false)
        idle()
        // Turning full screen off writes zero, so the whole value is compared.
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, activity.window.decorView.systemUiVisibility)

        val translucent = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        bridge.requestTranslucentBars(true)
        idle()
        assertEquals(translucent, activity.window.attributes.flags and translucent)
        bridge.requestTranslucentBars(false)
        idle()
        assertEquals(0, activity.window.attributes.flags and translucent)

        bridge.requestAppInstall()
        // Nothing starts because the app under test is not an instant app.
        assertNull(activity.awaitStartedActivity(0))
    }

    @Test
    fun linksToOtherApps() {
        val activity = launch().get()
        val bridge = activity.bridge
        bridge.launchExternalBrowser("https://news.example/a")
        assertNull("no browser resolves", activity.awaitStartedActivity(0))
        installApp("com.example.browser", "https")
        bridge.launchExternalBrowser("")
        assertNull(activity.awaitStartedActivity(0))
        bridge.launchExternalBrowser("https://news.example/a")
        assertEquals("https://news.example/a", activity.awaitStartedActivity(0)!!.dataString)
        activateConfig("launch_external_browser_enable_status", "false")
        bridge.launchExternalBrowser("https://news.example/a")
        assertNull(activity.awaitStartedActivity(0))

        // The market link resolves to nothing at first, so the https fallback opens through the
        // browser installed above. Once a market handler exists, the original link wins.
        bridge.launchUrlIfPackageNotAvailable("market://details?id=x", "https://store.example/x")
        assertEquals("https://store.example/x", activity.awaitStartedActivity(0)!!.dataString)
        installApp("com.example.market", "market")
        bridge.launchUrlIfPackageNotAvailable("market://details?id=x", "https://store.example/x")
        assertEquals("market://details?id=x", activity.awaitStartedActivity(0)!!.dataString)

        // the engine asks the page's client before following a link
        val web = activity.homeWebView
        val client = shadowOf(web).webViewClient
        fun request(url: String) = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // A plain web URL matches WEB_URL, so the page loads it.
        assertFalse(client.shouldOverrideUrlLoading(web, request("$HOME/next")))
        // A whatsapp: link is always intercepted, but an activity starts only once WhatsApp is
        // installed.
        assertTrue(client.shouldOverrideUrlLoading(web, request("whatsapp://send?text=hi")))
        assertNull("WhatsApp is not installed", activity.awaitStartedActivity(0))
        installApp("com.whatsapp")
        assertTrue(client.shouldOverrideUrlLoading(web, request("whatsapp://send?text=hi")))
        assertEquals("whatsapp://send?text=hi", activity.awaitStartedActivity(0)!!.dataString)
    }

    @Test
    fun updateFlowStartsOnlyWhenAnUpdateIsAvailable() {
        val activity = launch().get()
        activity.bridge.requestUpdate() // no Play Store on this device: nothing happens
        assertNull(activity.awaitStartedActivity(200))

        val playStore = FakeAppUpdateManager(activity)
        playStore.setUpdateNotAvailable()
        playStore.appUpdateInfo.addOnSuccessListener(UpdateResultListener(playStore, activity))
        idle()
        assertFalse(playStore.isImmediateFlowVisible)
        playStore.setUpdateAvailable(40200, AppUpdateType.IMMEDIATE)
        playStore.appUpdateInfo.addOnSuccessListener(UpdateResultListener(playStore, activity))
        idle()
        assertTrue(playStore.isImmediateFlowVisible)
    }
}
