/*
 * Forwards WebViewClient page events to a WebViewCallbacks receiver, always with progress 0. The
 * receiver decides the effective progress value.
 */
package app.webview2

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.webview.WebViewCallbacks

class BridgeWebViewClient(private val callback: WebViewCallbacks) : WebViewClient() {

  override fun onPageFinished(webView: WebView?, url: String?) {
    // A page finish is reported through onPageProgress, not through a separate finish callback.
    callback.onPageProgress(webView, url, 0)
    super.onPageFinished(webView, url)
  }

  override fun onPageStarted(webView: WebView?, url: String?, bitmap: Bitmap?) {
    callback.onPageStarted(webView, url, bitmap, 0)
    super.onPageStarted(webView, url, bitmap)
  }

  override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?)
    : Boolean {
    // Returning true stops the WebView from loading the URL itself, so the receiver decides every
    // navigation.
    return callback.shouldOverrideUrlLoading(view, request)
  }
}
