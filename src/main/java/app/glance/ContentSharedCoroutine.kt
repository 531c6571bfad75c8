/*
 * Shares a ShareContent item by one of three paths, tried in order. If a screenshot URL is
 * present, it loads that URL into the fragment's printer WebView and exposes the fragment's bridge
 * object to its JavaScript. Otherwise, if an image URL is present, it downloads the image off the
 * main thread, writes it as a PNG in the external cache and shares it by URI. Otherwise it shares
 * text only. All state is read from and written to the passed fragment.
 */
package app.glance

import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.lifecycle.lifecycleScope
import app.util.toShareText
import app.webview2.WebViewConfigurator
import com.inmobi.lockscreen.glance.R
import com.inmobi.lockscreen.glance.model.ShareContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ContentSharedCoroutine(
    private val fragment: GlanceWebViewFragment2,
    private val shareContent: ShareContent
) {
    fun run() {
        val screenShotUrl = shareContent.screenShot
        if (!screenShotUrl.isNullOrEmpty()) {
            fragment.shareContent = shareContent
            // The configurator is built once and then reused, so later runs keep the first one.
            // requireView throws if the fragment has no view at that point.
            if (fragment.printerWebViewConfigurator == null) {
                val webView = fragment.requireView().findViewById<WebView>(R.id.printerWebContainer)
                fragment.printerWebViewConfigurator = WebViewConfigurator(webView, fragment)
            }

            screenShotUrl.let {
                // Goes through the nullable view, so nothing loads if the view is already gone.
                fragment.view?.findViewById<WebView>(R.id.printerWebContainer)?.loadUrl(it)
            }

            // The non-null assertion holds because the block above assigns the configurator
            // whenever it was null.
            fragment.printerWebViewConfigurator!!.webView.addJavascriptInterface(
                fragment.goldenGateBridge,
                "GoldenGateBridge"
            )
        } else if (!shareContent.imageUrl.isNullOrEmpty()) {
            // lifecycleScope runs this on the main thread and cancels it when the fragment's
            // lifecycle ends, so the progress bar is only touched on the main thread.
            fragment.lifecycleScope.launch {
                val progressBar = fragment.view?.findViewById<ProgressBar>(R.id.progressBar)
                progressBar?.visibility = View.VISIBLE
                withContext(Dispatchers.IO) {
                    // A null image URL or a failed download returns only from withContext. The
                    // share is skipped, but the progress bar is still hidden afterwards.
                    val imageUrl = shareContent.imageUrl ?: return@withContext
                    val bitmap = fragment.fileUtil.downloadImage(imageUrl) ?: return@withContext
                    // The file name is fixed, so each image share overwrites the previous file.
                    val path = fragment.activity?.externalCacheDir.toString() + "/whatsappshare.png"
                    val file = fragment.fileUtil.getBitmapAsPngFile(bitmap, path)
                    val uri = fragment.getShareUri(fragment.context, file)
                    fragment.startShareActivity(
                        shareContent.title,
                        shareContent.toShareText(),
                        "image/*",
                        shareContent.packageName,
                        uri
                    )
                }
                fragment.view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            }
        } else {
            // With no screenshot and no image, the share carries plain text and no URI.
            fragment.startShareActivity(
                shareContent.title,
                shareContent.toShareText(),
                "text/*",
                shareContent.packageName,
                null
            )
        }
    }
}
