package com.inmobi.lockscreen.glance

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.webkit.WebView
import app.bridge.JsBridge
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/* What the tests and the start command play: the launcher, the network, the page's JavaScript, the config server. */

const val HOME = "http://localhost:8080"

val app: GlanceApplication get() = RuntimeEnvironment.getApplication() as GlanceApplication

/** The launcher starts MainActivity, as the app's manifest declares it. */
fun launch(intent: Intent = Intent(Intent.ACTION_MAIN)): ActivityController<MainActivity> =
    Robolectric.buildActivity(MainActivity::class.java, intent.setClass(app, MainActivity::class.java)).setup()

val MainActivity.homeWebView: WebView get() = findViewById(R.id.webContainer)

/** The bridge the home web screen attached, as the page's JavaScript sees it. */
val MainActivity.bridge: JsBridge get() = shadowOf(homeWebView).getJavascriptInterface("GoldenGateBridge") as JsBridge

/** The config server's activated value for a key. */
fun activateConfig(key: String, value: String) {
    app.notificationChannelFactory.remoteConfigUtil.remoteConfig.h.c[key] = value
}

val connectivity: ConnectivityManager
    get() = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

/** The device loses its network, telling every registered callback; returns what brings it back. */
fun loseNetwork(): () -> Unit {
    val network = connectivity.activeNetwork!!
    val info = connectivity.activeNetworkInfo
    shadowOf(connectivity).setActiveNetworkInfo(null)
    shadowOf(connectivity).networkCallbacks.forEach { it.onLost(network) }
    idle()
    return {
        shadowOf(connectivity).setActiveNetworkInfo(info)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(network) }
        idle()
    }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()
