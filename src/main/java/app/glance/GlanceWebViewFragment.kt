/*
 * Hosts one WebView wrapped in GoldenGateWebView. It loads the URL passed under KEY_URL, routes
 * back presses into web history and receives the page callbacks. The host activity must be
 * MainActivity, or the cast in onViewCreated throws.
 */
package app.glance

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ProgressBar
import app.ui.BaseFragment
import app.webview.WebViewCallbacks
import app.webview2.GoldenGateWebView
import com.inmobi.lockscreen.glance.MainActivity
import com.inmobi.lockscreen.glance.R

/**
 * Argument key callers set to choose the page this fragment opens.
 */
const val KEY_URL = "key_url"

class GlanceWebViewFragment : BaseFragment(), WebViewCallbacks {
    /**
     * Assigned in onViewCreated. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var glanceWebView: GoldenGateWebView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_glace_detail_webview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val mainActivity = activity as MainActivity
        val webView = requireView().findViewById<WebView>(R.id.webContainer)
        glanceWebView = GoldenGateWebView(mainActivity, webView, this)

        // Falls back to the offline page when no URL was passed
        val url = arguments?.getString(KEY_URL) ?: "file:///android_asset/no_internet.html"
        glanceWebView.loadUrl(url)
    }

    override fun handlesBackPress(): Boolean {
        // Passes on the wrapper's result as the answer to whether the back press was handled.
        return glanceWebView.goBackIfPossible()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Returning false lets the WebView load every URL itself, with no interception.
        return false
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?, progress: Int) {
    }

    override fun onPageProgress(view: WebView?, url: String?, progress: Int) {
        // Hides the progress bar on any progress report, whatever the value.
        this.view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
    }

}
