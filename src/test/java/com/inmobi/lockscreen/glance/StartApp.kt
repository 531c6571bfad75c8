/*
 * Prints what a user would face at launch: the fragment in the container, the URL the home WebView
 * loaded and whether the splash shows. It then finishes the page and advances the paused main
 * clock by the configured splash timeout to print the splash state again. Optionally, it delivers
 * a push and prints the posted notification's channel, texts, style, picture and what tapping it
 * opens.
 */
package com.inmobi.lockscreen.glance

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.core.app.NotificationCompat
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start command (see README), not a test: the default test run leaves it out. It starts the
 * app under Robolectric as the launcher would, with -Dlink=<deep link>, -Doffline=true (no network)
 * and -Dpush="title=..&content=.." (a message the push server delivers), and prints what it shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        // Must come before launch so the activity sees no network from its first check.
        if (System.getProperty("offline") == "true") shadowOf(connectivity).setActiveNetworkInfo(null)
        val link = System.getProperty("link")
        // An empty -Dlink counts as absent and gives a plain launcher start.
        val activity = launch(if (link.isNullOrEmpty()) Intent(Intent.ACTION_MAIN) else Intent(Intent.ACTION_VIEW, Uri.parse(link))).get()
        val web = shadowOf(activity.homeWebView)
        fun splash() = if (activity.findViewById<View>(R.id.splashImage).visibility == View.VISIBLE) "shown" else "hidden"
        println("screen shown: ${activity.supportFragmentManager.findFragmentById(R.id.container)?.javaClass?.simpleName}")
        println("web view loaded: ${web.lastLoadedUrl}")
        println("splash: ${splash()}")
        web.webViewClient.onPageFinished(activity.homeWebView, web.lastLoadedUrl) // the engine finishes the page
        // The splash is hidden after this remote-config delay, so moving the paused clock exactly
        // that far shows whether the hide has run.
        val timeout = activity.remoteConfigUtil.remoteConfig.getLong("splash_screen_timeout")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(timeout))
        println("page finished, ${timeout} ms later the splash is ${splash()}")
        System.getProperty("push")?.let { push(it) }
    }

    private fun push(message: String) {
        // For example, "title=Hi&content=Story" becomes {title=Hi, content=Story}; empty pieces
        // are dropped, a piece without "=" maps to an empty value, and a repeated key keeps its
        // last value.
        val data = message.split("&").filter { it.isNotEmpty() }
            .associate { it.substringBefore("=") to it.substringAfter("=", "") }
        // If no notification is posted, or more than one, the run prints that and stops here.
        val posted = deliverPush(data) ?: return println("no notification posted")
        val extras = posted.extras
        println("notification posted on channel ${posted.channelId}: ${extras.getString(NotificationCompat.EXTRA_TITLE)} / ${extras.getString(NotificationCompat.EXTRA_TEXT)}")
        println("style: ${extras.getString(NotificationCompat.EXTRA_TEMPLATE) ?: "none"}, picture: ${extras.get(NotificationCompat.EXTRA_PICTURE) != null}")
        val tap = shadowOf(posted.contentIntent).savedIntent
        println("tap opens ${tap.component?.shortClassName} with ${tap.getBundleExtra("bundle_key_for_deep_link")?.getString("deep_link_web_view_url")}")
    }
}
