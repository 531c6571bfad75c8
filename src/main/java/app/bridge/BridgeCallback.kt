package app.bridge

import com.inmobi.lockscreen.glance.model.ShareContent

/** Callback methods for bridging calls from JavaScript to host application. */
interface BridgeCallback {
    fun getGpId(): String
    /**
     * setGpId has no JsBridge method, so pages cannot call it.
     */
    fun setGpId(token: String)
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
     * finishActivity has no JsBridge method either, so pages cannot call it.
     */
    fun finishActivity()
    fun getExperimentId(): String
    fun setUserProperty(key: String, value: String?)
    fun requestUpdate()
    fun retryConnection()
}
