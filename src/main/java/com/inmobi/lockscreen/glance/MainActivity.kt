/*
 * Hosts a web view fragment in the container whose starting URL is taken from the launching
 * intent, and on later intents either reloads that fragment's web view or replaces the fragment.
 * Remote config decides the window bar mode, whether a loaded URL opens a stacked detail page, how
 * long the splash stays up, and which hosts a link may point to. onCreate and onNewIntent both
 * pass their intent through resolveUrl, which falls back to the app home URL whenever a link is
 * not accepted. Window flags are applied before setContentView so the layout is inflated under the
 * chosen mode.
 */
package com.inmobi.lockscreen.glance

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import app.glance.GlanceWebViewFragment
import app.glance.GlanceWebViewFragment2
import app.glance.KEY_URL
import app.ui.BaseActivity
import app.ui.BaseFragment
import app.util.RemoteConfigHelper
import app.util.WriteMode
import javax.inject.Inject

class MainActivity : BaseActivity() {

    @Inject
    lateinit var remoteConfigUtil: RemoteConfigHelper

    /**
     * Adds a detail web fragment for the url on top of the current one with a back stack entry, so
     * back returns to the previous page; nothing opens while the remote flag is off.
     */
    override fun onUrlLoaded(url: String?) {
        val isLaunchDetailsWebPage =
            remoteConfigUtil.getBooleanConfig("launch_detail_web_screen_enable_status")
        if (!isLaunchDetailsWebPage) return
        val fragment = GlanceWebViewFragment()
        val bundle = Bundle()
        bundle.putString(KEY_URL, url)
        fragment.arguments = bundle
        openFragment(fragment, WriteMode.ADD_WITH_STACK, R.id.container)
    }

    override fun onRefresh() {
        val splashImage: ImageView? = findViewById<AppCompatImageView>(R.id.splashImage)
        // Once the splash image is hidden, later refreshes skip scheduling another hide; if the
        // image view is absent, the hide is still posted.
        if (splashImage != null && splashImage.visibility == View.GONE) return
        val handler = Handler(Looper.getMainLooper())
        // The delay in milliseconds comes from remote config, and both splash views are looked up
        // again when the runnable fires.
        handler.postDelayed({
            findViewById<AppCompatImageView>(R.id.splashImage)?.visibility = View.GONE
            findViewById<View>(R.id.splashBackground)?.visibility = View.GONE
        }, remoteConfigUtil.remoteConfig.getLong("splash_screen_timeout"))
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        // The fragment in the container may consume back first; only when it declines does the
        // activity's default back run.
        if (fragment is BaseFragment && fragment.handlesBackPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An unknown or empty mode falls to the empty branch and leaves the window flags
        // unchanged; for example "translucent_bars" makes both the status and navigation bars
        // translucent.
        when (remoteConfigUtil.remoteConfig.getString("setting_ui_launch_mode")) {
            "translucent_nav" -> {
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                )
            }
            "translucent_bars" -> {
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                )
            }
            "fullscreen" -> {
                // hides the status and navigation bars
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            }
            "translucent_status" -> {
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                )
            }
            else -> {
            }
        }
        setContentView(R.layout.activity_main)
        val uri = resolveUrl(intent)
        val fragment = GlanceWebViewFragment2()
        val bundle = Bundle()
        bundle.putString(KEY_URL, uri)
        fragment.arguments = bundle
        // REPLACE leaves no fragment underneath, so the first page has nothing to go back to
        // inside the container.
        openFragment(fragment, WriteMode.REPLACE, R.id.container)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val uri = resolveUrl(intent)
        // An empty URL leaves the current page untouched.
        if (TextUtils.isEmpty(uri)) return
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        // With no fragment in the container the new intent has no effect.
        if (fragment != null) {
            if (fragment is GlanceWebViewFragment2) {
                val webView = fragment.glanceWebView
                // Any in-flight load is stopped before the new URL loads into the same fragment,
                // keeping its back stack position.
                webView.stopLoading()
                webView.loadUrl(uri)
            } else {
                val webFragment = GlanceWebViewFragment2()
                val bundle = Bundle()
                bundle.putString(KEY_URL, uri)
                webFragment.arguments = bundle
                openFragment(webFragment, WriteMode.REPLACE, R.id.container)
            }
        }
    }

    /**
     * Checks, in this order, a VIEW intent with data, a deep-link bundle extra, and then top-level
     * extras, and never returns null. Whenever the link is not accepted, the app home URL is
     * returned.
     */
    fun resolveUrl(intent: Intent?): String {

        if (intent != null && intent.action.equals(Intent.ACTION_VIEW, false) && intent.data != null) {
            val host = Uri.parse(intent.data.toString()).host
            val appBaseUrl = Uri.parse(remoteConfigUtil.remoteConfig.getString("app_home_url"))
            // The host comparison ignores case, so a link whose host matches the app_home_url host
            // is returned unchanged.
            if (host.equals(appBaseUrl.host, true)) {
                return intent.data.toString()
            } else if ((applicationContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                // debuggable builds also accept links to the UAT host
                val baseUAT =
                    Uri.parse(remoteConfigUtil.remoteConfig.getString("app_home_url_uat"))
                if (host.equals(baseUAT.host, true)) {
                    return intent.data.toString()
                }
            }

            // A path-only link is appended to home; for example "/news/1" becomes home +
            // "/news/1".
            if (intent.data.toString().startsWith("/")) {
                return remoteConfigUtil.getAppHomeUrl() + intent.data.toString()
            } else if (intent.data.toString().startsWith("glanceapp://", true)) {
                return remoteConfigUtil.getAppHomeUrl() + "/" + intent.data?.host + intent.data?.path
            } else {
                return remoteConfigUtil.getAppHomeUrl()
            }
        } else if (intent != null && intent.getBundleExtra("bundle_key_for_deep_link") != null) {
            // While notification deep links are disabled, the bundle is ignored and home is used.
            if (!remoteConfigUtil.getBooleanConfig("notification_deep_link_enable_status")) {
                return remoteConfigUtil.getAppHomeUrl()
            }
            val deepLinkUrl = intent.getBundleExtra("bundle_key_for_deep_link")
                ?.getString("deep_link_web_view_url")
            return if (deepLinkUrl != null && isAppHostUrl(deepLinkUrl)) deepLinkUrl
            else remoteConfigUtil.getAppHomeUrl()
        } else if (intent != null && intent.extras != null) {
            val extraUrl = intent.extras!!.getString("deep_link_web_view_url")
            return if (extraUrl != null && isAppHostUrl(extraUrl)) extraUrl
            else remoteConfigUtil.getAppHomeUrl()
        }
        return remoteConfigUtil.getAppHomeUrl()
    }

    private fun isAppHostUrl(url: String): Boolean {
        // A URL without a host, such as a relative path, is never accepted.
        val host = Uri.parse(url).host ?: return false
        val appBaseUrl = Uri.parse(remoteConfigUtil.remoteConfig.getString("app_home_url"))
        if (host.equals(appBaseUrl.host, true)) return true
        if ((applicationContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            val baseUAT = Uri.parse(remoteConfigUtil.remoteConfig.getString("app_home_url_uat"))
            return host.equals(baseUAT.host, true)
        }
        return false
    }
}
