/*
 * Defines the contract a WebView host implements to hear about page start, page progress and URL
 * interception. GlanceWebViewFragment implements it and hands itself to GoldenGateWebView. Every
 * callback takes a nullable WebView, so implementers must not assume one is present.
 */
package app.webview

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView

/**
 * Implementers decide through shouldOverrideUrlLoading whether a URL loads normally. Returning
 * false lets it load, which is what GlanceWebViewFragment does for every request.
 */
interface WebViewCallbacks {
    /**
     * Notify fragment about page loading
     *
     * @param view     WebView itself
     * @param url      loading page
     * @param progress loading progress
     */
    fun onPageProgress(view: WebView?, url: String?, progress: Int)

    /**
     * Intercept some URLs
     *
     * @param view view
     * @return true is standard loading should not occur
     */
    fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean

    /**
     * Notify fragment about page started
     *
     * @param view     WebView itself
     * @param url      loading page
     * @param favicon  favicon
     * @param progress loading progress
     */
    fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?, progress: Int)
}
