/*
 * Drives a container WebView that shows the content, even though this class is itself a WebView.
 * It configures the container and installs a BridgeWebViewClient pointing back at this object.
 * Page events then pass through the overrides here on their way to the outer callback. When each
 * page finishes, the bundled style.css is injected as a style element. pageProgress can replace
 * the 0 progress the client reports.
 */
package app.webview2

import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.os.Build
import android.util.Base64
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import app.bridge.JsBridge
import app.webview.WebViewCallbacks
import com.inmobi.lockscreen.glance.MainActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.InputStream
import java.lang.ref.WeakReference
import java.util.HashMap

class GoldenGateWebView(activity: MainActivity, private val container: WebView, private val callback: WebViewCallbacks) : WebView(activity),

  WebViewCallbacks {

  private val client: BridgeWebViewClient
  /**
   * Progress values keyed by URL. They are read when a page starts and removed when it finishes.
   */
  private val pageProgress = HashMap<String, Int>()
  /**
   * A weak reference, so this view does not keep the activity alive. Each use skips its step when
   * the activity is gone.
   */
  private val activityRef = WeakReference(activity)

  init {
    container.setLayerType(LAYER_TYPE_HARDWARE, null)
    activityRef.get()?.let {
      // A process-wide static setting that enables WebView remote debugging only for debuggable
      // builds.
      WebView.setWebContentsDebuggingEnabled(
          0 != it.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)
    }

    // Passing this routes the container's page events through the overrides below before they
    // reach callback.
    client = BridgeWebViewClient(this)
    container.webViewClient = client
    container.goBackOrForward(2)

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Because the second argument is true, the container's renderer keeps important priority
      // only while the container is visible.
      container.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, true)
    }

    with(container.settings) {
      allowContentAccess = true
      allowFileAccess = true
      loadsImagesAutomatically = true
      javaScriptEnabled = true
      displayZoomControls = false
      domStorageEnabled = true
      builtInZoomControls = false
      setSupportZoom(false)
      javaScriptCanOpenWindowsAutomatically = false
      setSupportMultipleWindows(false)
      mediaPlaybackRequiresUserGesture = false
      loadWithOverviewMode = true
      useWideViewPort = true
      cacheMode = WebSettings.LOAD_DEFAULT
      activityRef.get()?.let {
        setAppCachePath(it.cacheDir.path)
      }
    }
  }

  override fun onPageProgress(view: WebView?, url: String?, progress: Int) {
    // A stored value for the URL wins over the passed progress. Removing the entry means it
    // applies to one finish only. With nothing stored, callback receives the client's 0.
    val pageProgress = this@GoldenGateWebView.pageProgress[url] ?: progress
    this@GoldenGateWebView.pageProgress.remove(url)

    callback.onPageProgress(view, url, pageProgress)
    // inject the bundled stylesheet into the loaded page
    with(context) {
      var inputStream: InputStream? = null

      try {
        // A missing asset is logged to Crashlytics and leaves inputStream null, so injection is
        // skipped.
        inputStream = assets.open("style.css")
      } catch (e: Exception) {
        FirebaseCrashlytics.getInstance().recordException(e)
      }

      try {
        inputStream?.let { stream ->
          val buffer = stream.use { it.readBytes() }
          // NO_WRAP keeps the base64 text on one line so it fits inside the single-quoted JS
          // string. window.atob decodes it in the page.
          val encodedCss = Base64.encodeToString(buffer, Base64.NO_WRAP)
          val javascriptUrl =
            "javascript:(function() {var parent = document.getElementsByTagName('head').item(0);var style = document.createElement('style');style.type = 'text/css';style.innerHTML = window.atob('$encodedCss');parent.appendChild(style)})()"
          // This runs on every finished page, so each finish appends another style element to the
          // page's head.
          container.loadUrl(javascriptUrl)
        }
      } catch (e: Exception) {
        FirebaseCrashlytics.getInstance().recordException(e)
      }
    }
  }

  fun goBackIfPossible(): Boolean {
    // A false result lets the caller fall back to default back handling.
    return if (container.canGoBack()) {
      container.goBack()
      true
    } else {
      false
    }
  }

  override fun loadUrl(url: String) {
    // Loads go to the container, so this wrapper view never shows content itself.
    container.loadUrl(url)
  }

  override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?)
    : Boolean {
    return callback.shouldOverrideUrlLoading(view, request)
  }

  fun setGoldenGateBridge(goldenGateBridgeImpl: JsBridge) {
    // Page scripts see the bridge as window.GoldenGateBridge, starting from the next page load.
    // Only methods annotated @JavascriptInterface can be called.
    container.addJavascriptInterface(goldenGateBridgeImpl, "GoldenGateBridge")
  }

  override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?, progress: Int) {
    val storedProgress = pageProgress[url]
    // A stored progress for the URL is used if present. Otherwise the client's value passes
    // through unchanged.
    callback.onPageStarted(view, url, favicon, storedProgress ?: progress)
  }
}
