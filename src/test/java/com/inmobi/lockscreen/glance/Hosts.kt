/*
 * Gives the tests and the start command one set of moves for driving the app under Robolectric:
 * launching MainActivity, reaching its home WebView and the bridge the page sees, setting
 * remote-config values, cutting and restoring the network, installing other apps and delivering
 * pushes. Work the app posts to the main looper runs only when idle() is called, so the helpers
 * idle before the caller looks at results. For work done off the main thread, such as image
 * downloads, `await` also polls with real sleeps.
 */
package com.inmobi.lockscreen.glance

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.webkit.WebView
import app.bridge.JsBridge
import com.google.firebase.messaging.RemoteMessage
import com.inmobi.lockscreen.glance.services.GlancePushMessagingService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import javax.imageio.ImageIO

/* What the tests and the start command play: the launcher, the network, the page's JavaScript, the config server. */

const val HOME = "http://127.0.0.1:8080"

/**
 * The cast holds only because the manifest names GlanceApplication, and Robolectric builds a fresh
 * instance for each test, so state set through it does not carry over between tests.
 */
val app: GlanceApplication get() = RuntimeEnvironment.getApplication() as GlanceApplication

/** The launcher starts MainActivity, as the app's manifest declares it. */
fun launch(intent: Intent = Intent(Intent.ACTION_MAIN)): ActivityController<MainActivity> =
    Robolectric.buildActivity(MainActivity::class.java, intent.setClass(app, MainActivity::class.java)).setup()

/**
 * Valid only after setup() has set the content view, since the view is looked up on each access.
 */
val MainActivity.homeWebView: WebView get() = findViewById(R.id.webContainer)

/** The bridge the home web screen attached, as the page's JavaScript sees it. */
val MainActivity.bridge: JsBridge get() = shadowOf(homeWebView).getJavascriptInterface("GoldenGateBridge") as JsBridge

/** The config server's activated value for a key. */
fun activateConfig(key: String, value: String) {
    // A value written here wins for every later read of the key in this test, with no fetch step;
    // other tests start from a new application and see the defaults again.
    app.notificationChannelFactory.remoteConfigUtil.remoteConfig.h.c[key] = value
}

val connectivity: ConnectivityManager
    get() = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

/** The device loses its network, telling every registered callback; returns what brings it back. */
fun loseNetwork(): () -> Unit {
    // The Network and NetworkInfo are captured before the info is cleared, so the restore lambda
    // can hand back the same objects.
    val network = connectivity.activeNetwork!!
    val info = connectivity.activeNetworkInfo
    // Code that reads activeNetworkInfo now sees no connection, while onLost reaches the code that
    // registered callbacks.
    shadowOf(connectivity).setActiveNetworkInfo(null)
    shadowOf(connectivity).networkCallbacks.forEach { it.onLost(network) }
    // Runs what the callbacks posted to the main thread before the caller checks how the app
    // reacted.
    idle()
    return {
        shadowOf(connectivity).setActiveNetworkInfo(info)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(network) }
        idle()
    }
}

/**
 * Runs only tasks already due on the paused main looper; delayed tasks wait until idleFor moves
 * the clock.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Another app on the device; with a scheme, it opens VIEW links of that scheme. */
fun installApp(packageName: String, scheme: String? = null) {
    val packages = shadowOf(app.packageManager)
    packages.installPackage(PackageInfo().apply { this.packageName = packageName })
    // Without a scheme, the package is only installed and resolves no intents.
    if (scheme == null) return
    val component = ComponentName(packageName, "$packageName.Main")
    packages.addActivityIfNotPresent(component)
    packages.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
        // The DEFAULT category is required because an implicit startActivity intent carries it, so
        // a filter without it would never match.
        addCategory(Intent.CATEGORY_DEFAULT)
        addDataScheme(scheme)
    })
}

/** Waits up to millis for what probe finds, running the main looper meanwhile: the app works off it too. */
fun <T : Any> await(millis: Long = 10_000, probe: () -> T?): T? {
    val deadline = System.nanoTime() + millis * 1_000_000
    while (true) {
        // The probe runs at least once even with millis 0, which is how the share tests check that
        // nothing was started.
        idle()
        probe()?.let { return it }
        if (System.nanoTime() > deadline) return null
        // The real 20 ms sleep gives background threads time to finish, but it does not advance
        // the looper's clock.
        Thread.sleep(20)
    }
}

/** The next activity the app starts. */
fun MainActivity.awaitStartedActivity(millis: Long = 10_000): Intent? = await(millis) { shadowOf(this).nextStartedActivity }

/** A web server on this machine with one image, /pic.png; other paths answer 404. */
fun imageServer(): HttpServer {
    val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
    // Port 0 lets the system pick a free port, which callers read back from server.address.port.
    val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
    server.createContext("/") {
        // A length of -1 means no body, so the 404 goes out empty.
        if (it.requestURI.path == "/pic.png") it.sendResponseHeaders(200, png.size.toLong()) else it.sendResponseHeaders(404, -1)
        it.responseBody.use { body -> if (it.responseCode == 200) body.write(png) }
    }
    // Callers must stop(0) the server, as the tests do in finally, or the port stays bound.
    return server.apply { start() }
}

val notifications: NotificationManager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

/** The push server delivers a message to the service the manifest declares; returns what the app posted. */
fun deliverPush(data: Map<String, String>): Notification? {
    // Cleared first so that singleOrNull sees only what this delivery posts; a leftover
    // notification would make it return null.
    notifications.cancelAll()
    Robolectric.buildService(GlancePushMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(data))
    // Awaited because posting can follow an image download off the main thread; returns null if
    // nothing, or more than one notification, appears within 10 s.
    return await { shadowOf(notifications).allNotifications.singleOrNull() }
}
