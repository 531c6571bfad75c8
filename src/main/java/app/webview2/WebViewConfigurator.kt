/*
 * Applies the same settings as the main web view to a given WebView and attaches a plain
 * WebChromeClient. Page lifecycle is reported to a BridgeCallback: a page start shows the progress
 * bar, and a page finish passes the loaded URL to onShareContentLoaded. All setup happens in init,
 * so constructing the object is enough. The view and callback are kept as public properties.
 */
package app.webview2

import android.graphics.Bitmap
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import app.bridge.BridgeCallback

class WebViewConfigurator(printerView: WebView,
                          goldenGateBridgeCallback: BridgeCallback) {

    val webView = printerView
    val callback = goldenGateBridgeCallback

    init {
        with(printerView.settings) {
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
        }
        printerView.webChromeClient = WebChromeClient()

        // This anonymous client reads callback from the enclosing instance. That property is
        // assigned before init runs, so it is set by the time any event arrives.
        printerView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // A null URL is passed on as an empty string, so the callback always receives a
                // non-null value.
                callback.onShareContentLoaded(url ?: "")
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The base class runs first, then the progress bar is shown on every page start,
                // including redirects.
                callback.showProgressBar()
            }
        }
    }
}
