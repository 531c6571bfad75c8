/*
 * Robolectric tests of how MainActivity chooses and reloads the home web page: the offline start,
 * network loss and return, deep links, back handling and the detail screen. Each test reads the
 * last URL loaded into homeWebView through its shadow, with HOME as the expected home URL.
 */
package com.inmobi.lockscreen.glance

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import app.glance.GlanceWebViewFragment
import app.glance.GlanceWebViewFragment2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.webkit.WebView

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    private val offlinePage = "file:///android_asset/no_internet.html"
    private fun MainActivity.loaded() = shadowOf(homeWebView).lastLoadedUrl

    @Test
    fun noNetworkAtStartLoadsTheOfflinePage() {
        // With no active network, the fragment starts on the offline page.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertEquals(offlinePage, launch().get().loaded())
    }

    @Test
    fun networkLostLoadsOfflinePageAndRegainedReloadsHome() {
        val activity = launch().get()
        val reconnect = loseNetwork()
        assertEquals(offlinePage, activity.loaded())
        // Retrying while still offline leaves the offline page in place.
        activity.bridge.retryConnection()
        idle()
        assertEquals(offlinePage, activity.loaded())
        reconnect()
        assertEquals(HOME, activity.loaded())
        // Even after the page has moved on, a retry with a network reloads the home URL.
        activity.homeWebView.loadUrl("$HOME/page") // the page moves on; retry reloads home when up
        activity.bridge.retryConnection()
        assertEquals(HOME, activity.loaded())
    }

    @Test
    fun deepLinksAtStartAndOnNewIntent() {
        val controller = launch(Intent(Intent.ACTION_VIEW, Uri.parse("glanceapp://news/today")))
        val activity = controller.get()
        assertEquals("$HOME/news/today", activity.loaded())
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("$HOME/sports")))
        assertEquals("$HOME/sports", activity.loaded())
        activateConfig("app_home_url", "")
        controller.newIntent(Intent(Intent.ACTION_MAIN))
        assertEquals("$HOME/sports", activity.loaded())
    }

    @Test
    fun resolveUrlBranches() {
        val activity = launch().get()
        fun view(link: String) = activity.resolveUrl(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        fun notification(link: String) = activity.resolveUrl(Intent().putExtra("bundle_key_for_deep_link",
            Bundle().apply { putString("deep_link_web_view_url", link) }))
        // Release-build rules: links on HOME are kept, and a bare path or a glanceapp link in any
        // letter case becomes a path under HOME. Other hosts, including the UAT host, fall back to
        // HOME.
        assertEquals("$HOME/a?b=1", view("$HOME/a?b=1"))
        assertEquals("$HOME/news", view("/news"))
        assertEquals("$HOME/news/today", view("GLANCEAPP://news/today"))
        assertEquals(HOME, view("https://elsewhere.example/a"))
        assertEquals(HOME, view("http://127.0.0.2:8080/uat"))
        // A notification link is honoured only when it points under HOME; an empty or foreign link
        // gives HOME.
        assertEquals("$HOME/story", notification("$HOME/story"))
        assertEquals(HOME, notification("https://elsewhere.example/story"))
        assertEquals(HOME, notification(""))
        assertEquals("$HOME/plain", activity.resolveUrl(Intent().putExtra("deep_link_web_view_url", "$HOME/plain")))
        // The plain extra must be a full HOME URL; a bare path is not expanded.
        assertEquals(HOME, activity.resolveUrl(Intent().putExtra("deep_link_web_view_url", "/plain")))
        assertEquals(HOME, activity.resolveUrl(null))
        // With notification deep links disabled, even a HOME link is ignored.
        activateConfig("notification_deep_link_enable_status", "false")
        assertEquals(HOME, notification("$HOME/story"))

        // a debuggable build also takes the UAT host, and its home is the UAT home
        activity.applicationInfo.flags = activity.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        assertEquals("http://127.0.0.2:8080/uat", view("http://127.0.0.2:8080/uat"))
        assertEquals("http://127.0.0.2:8080/x", activity.resolveUrl(Intent().putExtra("deep_link_web_view_url", "http://127.0.0.2:8080/x")))
        assertEquals("http://127.0.0.2:8080", view("https://elsewhere.example/a"))
    }

    @Test
    fun backGoesBackInWebHistoryFirst() {
        val activity = launch().get()
        val web = shadowOf(activity.homeWebView)
        web.pushEntryToHistory(HOME)
        web.pushEntryToHistory("$HOME/next")
        activity.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun detailScreenOpensOnTheBackStackAndBackReturnsHome() {
        val activity = launch().get()
        activity.bridge.launchDetailWebViewScreen("")
        activateConfig("launch_detail_web_screen_enable_status", "false")
        activity.bridge.launchDetailWebViewScreen("$HOME/story")
        idle()
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
        activateConfig("launch_detail_web_screen_enable_status", "true")
        activity.bridge.launchDetailWebViewScreen("$HOME/story")
        idle()
        val detail = activity.supportFragmentManager.findFragmentById(R.id.container) as GlanceWebViewFragment
        val detailWeb = shadowOf(detail.requireView().findViewById<WebView>(R.id.webContainer))
        assertEquals("$HOME/story", detailWeb.lastLoadedUrl)
        detailWeb.pushEntryToHistory("$HOME/story")
        detailWeb.pushEntryToHistory("$HOME/story/2")
        activity.onBackPressed()
        assertEquals(1, detailWeb.goBackInvocations)
        activity.onBackPressed()
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is GlanceWebViewFragment2)
        assertFalse(activity.isFinishing)
    }
}
