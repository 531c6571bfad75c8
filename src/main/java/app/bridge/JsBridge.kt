/*
 * Exposes a fixed set of methods to JavaScript in a WebView; each one the page can call is marked
 * @JavascriptInterface. Most methods pass their arguments straight to the BridgeCallback given to
 * the constructor and return its result. The device code name, manufacturer and model come from
 * android.os.Build, and the package name and version are constants. Only shareContent does work of
 * its own: it turns the page's JSON into a ShareContent before handing it on.
 */
package app.bridge

import android.os.Build
import android.webkit.JavascriptInterface

import com.google.gson.Gson
import com.inmobi.lockscreen.glance.model.ShareContent

class JsBridge(private val bridgeCallback: BridgeCallback) {

    /**
     * Created on first use, so a page that never shares content never builds a Gson instance.
     */
    private val gson: Gson by lazy { Gson() }

    @JavascriptInterface
    fun getGpId() = bridgeCallback.getGpId()

    @JavascriptInterface
    fun getInstallReferrer() = bridgeCallback.getInstallReferrer()

    @JavascriptInterface
    fun logEvent(
        name: String, params: String?
    ) = bridgeCallback.logEvent(name, params)

    /**
     * Build values are fixed for the device, so these calls need no callback.
     */
    @JavascriptInterface
    fun getDeviceCodeName() = Build.DEVICE

    @JavascriptInterface
    fun getDeviceManufacturer() = Build.MANUFACTURER

    @JavascriptInterface
    fun getDeviceModelName() = Build.MODEL

    @JavascriptInterface
    fun getDeviceOperatorCountry() = bridgeCallback.getDeviceOperatorCountry()

    @JavascriptInterface
    fun getDeviceOperatorName() = bridgeCallback.getDeviceOperatorName()

    @JavascriptInterface
    fun shareContent(jsonContent: String) {
        // Gson returns null for empty input, and in that case the callback is not called.
        // Malformed JSON throws JsonSyntaxException back into the bridge call.
        gson.fromJson(jsonContent, ShareContent::class.java)?.let {
            bridgeCallback.shareContent(it)
        }
    }

    /**
     * Returns a literal set in code rather than the package name read from the context.
     */
    @JavascriptInterface
    fun getApplicationPackageName() = "com.inmobi.lockscreen.glance"

    /**
     * Returns a fixed number set in code; it is not read from the installed package.
     */
    @JavascriptInterface
    fun getAppVersion() = 40102

    @JavascriptInterface
    fun launchUrlIfPackageNotAvailable(packageName: String, fallbackUrl: String) =
        bridgeCallback.launchUrlIfPackageNotAvailable(
            packageName,
            fallbackUrl
        )

    @JavascriptInterface
    fun isAppInstalled(packageName: String) = bridgeCallback.isAppInstalled(packageName)

    @JavascriptInterface
    fun getApplicationSignature(algorithm: String) = bridgeCallback.getApplicationSignature(
        algorithm
    )

    @JavascriptInterface
    fun requestFullScreen(fullScreen: Boolean) = bridgeCallback.requestFullScreen(fullScreen)

    @JavascriptInterface
    fun requestTranslucentBars(translucentBars: Boolean) =
        bridgeCallback.requestTranslucentBars(translucentBars)

    @JavascriptInterface
    fun launchDetailWebViewScreen(url: String) =
        bridgeCallback.launchDetailWebViewScreen(url)

    @JavascriptInterface
    fun launchExternalBrowser(url: String) = bridgeCallback.launchExternalBrowser(url)


    @JavascriptInterface
    fun isInstantApp() = bridgeCallback.isInstantApp()

    @JavascriptInterface
    fun requestAppInstall() = bridgeCallback.requestAppInstall()

    @JavascriptInterface
    fun getExperimentId() = bridgeCallback.getExperimentId()

    @JavascriptInterface
    fun setUserProperty(name: String, value: String?) = bridgeCallback.setUserProperty(name, value)

    @JavascriptInterface
    fun requestUpdate() = bridgeCallback.requestUpdate()

    @JavascriptInterface
    fun retryConnection() = bridgeCallback.retryConnection()
}
