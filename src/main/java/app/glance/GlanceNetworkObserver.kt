/*
 * Switches the fragment's web view with connectivity. False loads the bundled offline page. True
 * reloads the remote-config home URL, but only when the offline page is showing, so a page the
 * user is reading is never reset.
 */
package app.glance

import android.webkit.WebView
import androidx.lifecycle.Observer
import com.inmobi.lockscreen.glance.R

class GlanceNetworkObserver(
    private val fragment: GlanceWebViewFragment2
) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        if (value) {
            // Leave the offline page once the network is back
            val webView = fragment.requireView().findViewById<WebView>(R.id.webContainer)
            if (webView.url == "file:///android_asset/no_internet.html") {
                fragment.glanceWebView.loadUrl(fragment.remoteConfigUtil.getAppHomeUrl())
            }
        } else {
            fragment.glanceWebView.loadUrl("file:///android_asset/no_internet.html")
        }
    }
}
