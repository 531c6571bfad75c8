package app.bridge

import com.inmobi.lockscreen.glance.model.ShareContent

/** Callback methods for bridging calls from JavaScript to host application. */
interface BridgeCallback {
    fun getGpId(): String
    /**
     * onShareContentLoaded has no JsBridge method, so pages cannot call it: the printer page's
     * client calls it when the page to share has finished loading.
     */
    fun onShareContentLoaded(url: String)
    fun getInstallReferrer(): String
    fun isInstantApp(): Boolean
    fun requestAppInstall()
    fun logEvent(eventName: String, params: String?)
    fun getDeviceOperatorName(): String
    fun getDeviceOperatorCountry(): String
    fun shareContent(shareContent: ShareContent)
    /**
     * Receives the bridge's fallbackUrl as playStoreUrl.
     */
    fun launchUrlIfPackageNotAvailable(packageName: String, playStoreUrl: String)
    fun isAppInstalled(packageName: String): Boolean
    fun getApplicationSignature(hashingAlgorithm: String): String?
    fun requestFullScreen(fullScreen: Boolean)
    fun requestTranslucentBars(translucentBars: Boolean)
    fun launchDetailWebViewScreen(urlToLoad: String)
    fun launchExternalBrowser(urlToLoad: String)
    /**
     * showProgressBar has no JsBridge method either: the printer page's client calls it when the
     * page to share starts loading.
     */
    fun showProgressBar()
    fun getExperimentId(): String
    fun setUserProperty(key: String, value: String?)
    fun requestUpdate()
    fun retryConnection()
}
