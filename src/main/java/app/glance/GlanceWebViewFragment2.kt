/*
 * Hosts the home screen's web page and acts as the native side of its JavaScript bridge.
 * onViewCreated builds a GoldenGateWebView inside webContainer, attaches a JsBridge whose calls
 * land on the BridgeCallback overrides here, loads the start URL, and watches network status for
 * the life of the view. The WebViewCallbacks overrides receive page events and link decisions from
 * the view. Bridge calls that start activities or change the window need a live activity and do
 * nothing without one. Remote config flags gate sharing and external browsing. Sharing takes two
 * steps: shareContent hands off to ContentSharedCoroutine, and onShareContentLoaded later renders
 * the printer web view to an image and opens the chooser.
 */
package app.glance

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import app.bridge.BridgeCallback
import app.bridge.JsBridge
import app.ui.BaseFragment
import app.util.FileUtil
import app.util.PrefsStore
import app.util.RemoteConfigHelper
import app.util.UpdateResultListener
import app.util.toShareText
import app.webview.WebViewCallbacks
import app.webview2.GoldenGateWebView
import app.webview2.WebViewConfigurator
import com.google.android.gms.instantapps.InstantApps
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.inmobi.lockscreen.glance.GlanceApplication
import com.inmobi.lockscreen.glance.MainActivity
import com.inmobi.lockscreen.glance.R
import com.inmobi.lockscreen.glance.model.ShareContent
import dagger.android.support.AndroidSupportInjection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.security.MessageDigest
import javax.inject.Inject
import com.google.android.gms.common.wrappers.InstantApps as CommonInstantApps

class GlanceWebViewFragment2: BaseFragment(), WebViewCallbacks, BridgeCallback{
    /**
     * Both are lateinit and set in onViewCreated, so a bridge call or back press before then
     * throws UninitializedPropertyAccessException.
     */
    lateinit var glanceWebView: GoldenGateWebView
    lateinit var goldenGateBridge: JsBridge
    var printerWebViewConfigurator: WebViewConfigurator? = null
    /**
     * Checked and cleared by onShareContentLoaded; null means no share is pending.
     */
    var shareContent: ShareContent? = null
    /**
     * Filled by AndroidSupportInjection in onCreate and not usable before it.
     */
    @Inject lateinit var preferenceManager: PrefsStore
    @Inject lateinit var remoteConfigUtil: RemoteConfigHelper
    @Inject lateinit var fileUtil: FileUtil



    override fun getExperimentId(): String = remoteConfigUtil.remoteConfig.getString("setting_experiment_id")


    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so the @Inject fields are already set when the
        // base class's onCreate runs.
        AndroidSupportInjection.inject(this)
        super.onCreate(savedInstanceState)
    }



    /**
     * Sends the text through an ACTION_SEND chooser titled title. A null or empty packageName
     * leaves every matching app in the chooser, and a non-empty one limits it to that app. The
     * read-URI flag lets the receiver open the FileProvider image passed as EXTRA_STREAM. With no
     * image, only the text is sent.
     */
    fun startShareActivity(title: String?, plainText: String?, type: String?, packageName: String?, imageUri: Uri?){
        lifecycleScope.launch{
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, plainText)
            intent.type = type
            packageName?.let{
                if(!TextUtils.isEmpty(packageName))
                    intent.setPackage(packageName)
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            imageUri?.let{intent.putExtra(Intent.EXTRA_STREAM, imageUri)}
            if(activity?.packageManager != null){
                // Any exception from starting the chooser is caught and dropped, so the caller
                // gets no signal that the share did not open.
                try{
                    activity?.startActivity(Intent.createChooser(intent, title))
                }catch (e: Exception){}
            }
        }
    }


    /**
     * Returns a content URI under the provider authority, or null when either argument is null;
     * getUriForFile throws if the file lies outside the provider's configured paths.
     */
    fun getShareUri(context: Context?, file: File?): Uri? {
        return if (context != null && file != null) {
            FileProvider.getUriForFile(context, "com.inmobi.lockscreen.glance.provider", file)
        } else null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_glance_webview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The cast requires the host to be MainActivity, whose networkListener is observed below.
        val activity = activity as MainActivity
        glanceWebView = GoldenGateWebView(activity, requireView().findViewById(R.id.webContainer),
            this)
        goldenGateBridge = JsBridge(this)
        glanceWebView.setGoldenGateBridge(goldenGateBridge)

        // Picks the start URL: the offline asset page when there is no network; otherwise the
        // KEY_URL argument, or the remote config home URL when that argument is absent.
        val url = if(isNetworkAvailable()){
            arguments?.getString(KEY_URL) ?: remoteConfigUtil.getAppHomeUrl()
        }else{
            "file:///android_asset/no_internet.html"
        }

        glanceWebView.loadUrl(url)

        // Tied to viewLifecycleOwner, so the observer is removed when the view is destroyed and a
        // new one is added for the next view.
        activity.networkListener.networkStatus().observe(viewLifecycleOwner,
            GlanceNetworkObserver(this)
        )
    }


    /**
     * From Android M, only a cellular or Wi-Fi transport on the active network counts. Earlier
     * versions use NetworkInfo.isConnected. A detached fragment has no context and gets false.
     */
    private fun isNetworkAvailable(): Boolean {
        val context = context ?: return false
        val connectivityManager = context.getSystemService(
            Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            return (       (networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ?: false)
                        || (networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false)
                   )
        }else {
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return (activeNetworkInfo?.run{
                        isConnected
                    }?: false
                   )
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?, status: Int) {
    }

    /**
     * Runs on every progress step, so onRefresh fires many times during a single page load.
     */
    override fun onPageProgress(view: WebView?, url: String?, newProgress: Int) {
        listener?.onRefresh()
    }

    override fun showProgressBar() {
        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
    }




    /**
     * Gives the ISO country code of the registered network, or an empty string when there is no
     * activity or the value is null.
     */
    override fun getDeviceOperatorCountry(): String {
        activity?.let {
            (it.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkCountryIso?.let{
                return it
            }
        }

        return ""
    }

    /**
     * Same pattern as the country: the operator name, or an empty string.
     */
    override fun getDeviceOperatorName(): String {
        activity?.let {
            (it.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkOperatorName?.let{
                return it
            }
        }

        return ""
    }


    /**
     * Both values are read from PrefsStore keys written elsewhere; a missing key yields an empty
     * string, and so does getGpId's key below.
     */
    override fun getInstallReferrer(): String {
        return preferenceManager.getString("referrer_available") ?: ""
    }

    override fun getGpId(): String {
        return preferenceManager.getString("device_gpid") ?: ""
    }


    override
    /**
     * Hashes the first signing certificate of the package with the named MessageDigest algorithm
     * and formats the digest as colon-separated lowercase hex. Any exception, including one for an
     * unknown algorithm, goes to Crashlytics and the result is an empty string. A null context or
     * an empty signature list also gives an empty string.
     */
    fun getApplicationSignature(algorithm: String): String {
        context?.run {
            try {
                val packageInfo = packageManager
                    .getPackageInfo("com.inmobi.lockscreen.glance", PackageManager.GET_SIGNATURES)
                packageInfo.signatures.let{ signatures ->
                    if(signatures.isNotEmpty()){
                        val signature = signatures[0]
                        val md = MessageDigest.getInstance(algorithm)
                        md.update(signature.toByteArray())
                       return md.digest().let{
                            val hexString = StringBuilder()
                            for (i in it.indices) {
                                if (i != 0) hexString.append(":")
                                // Masking with 0xff maps a signed byte to 0..255: byte -1 becomes
                                // 255 ("ff"), and byte 10 becomes "a", which is padded to "0a". So
                                // the bytes {10, -1} come out as "0a:ff".
                                val hex = Integer.toHexString(0xff and it[i].toInt())
                                if (hex.length == 1) {
                                    hexString.append("0")
                                }
                                hexString.append(hex)
                            }

                           hexString.toString()
                        }
                    }
                }

            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }

        }
        return ""
    }

    override fun requestUpdate() {
        // Requests update info from Play; UpdateResultListener gets the result on the main thread.
        // If the task fails, the success listener never runs and nothing happens.
        activity?.let{
            val appUpdateManager = AppUpdateManagerFactory.create(it)
            val appUpdateInfo = appUpdateManager.appUpdateInfo
            appUpdateInfo.addOnSuccessListener(TaskExecutors.MAIN_THREAD, UpdateResultListener(appUpdateManager, it))
        }
    }


    /**
     * Reads the application instance rather than the activity, so it still answers when the
     * fragment is detached.
     */
    override fun isInstantApp(): Boolean = CommonInstantApps.isInstantApp(GlanceApplication.application)


    /**
     * A null value is ignored rather than clearing the property.
     */
    override fun setUserProperty(name: String, value: String?) {
        if(value != null){
            activity?.let{FirebaseAnalytics.getInstance(it).setUserProperty(name, value)}
        }
    }


    override fun logEvent(name: String, params: String?) {
        // Gson cannot build a Bundle: the params are read as a JSON object and copied into one.
        val bundle = Bundle()
        // Params must be a JSON object. Numbers go in as doubles and everything else as strings,
        // so {"story":"s1","rank":2} gives story="s1" and rank=2.0. A null params string parses to
        // null and leaves the bundle empty.
        Gson().fromJson<Map<String, Any?>>(params, Map::class.java)?.forEach { (key, value) ->
            if (value is Number) bundle.putDouble(key, value.toDouble()) else bundle.putString(key, value?.toString())
        }
        activity?.let{FirebaseAnalytics.getInstance(it).logEvent(name, bundle)}
    }


    @Suppress("DEPRECATION")
    override fun requestTranslucentBars(translucent: Boolean) {
        lifecycleScope.launch{
            activity?.let {
                if(translucent){
                    it.window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                                           WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                                       WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                                           WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

                }else it.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                                               WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            }
        }
    }


    @Suppress("DEPRECATION")
    override fun requestFullScreen(enable: Boolean) {
        lifecycleScope.launch{
            activity?.run{
                val uiOptions = if (enable) View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    else View.SYSTEM_UI_FLAG_VISIBLE
                window.decorView.systemUiVisibility = uiOptions
            }
        }
    }

    /**
     * Returning true keeps the WebView from loading the link. A whatsapp: link is never loaded in
     * the page: it opens WhatsApp when installed and then calls goBackIfPossible, and otherwise
     * nothing happens. Any other link loads in the page only when the whole string matches
     * Patterns.WEB_URL.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url.toString()
        val whatsappScheme = "whatsapp:"
        val packageName = "com.whatsapp"

        if(url.startsWith(whatsappScheme)){
            val whatsappInstalled = activity?.packageManager.isPackageInstalled(packageName)
            if(whatsappInstalled) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(request?.url.toString())
                startActivity(intent)
                glanceWebView.goBackIfPossible()
            }
        }else{
            return Patterns.WEB_URL.matcher(request?.url.toString()).matches().not()
        }
        return true
    }

    override fun isAppInstalled(packageName: String): Boolean {
        return activity?.packageManager.isPackageInstalled(packageName)
    }

    /**
     * Returns false for a null manager, an empty name, or a package the manager does not know;
     * only NameNotFoundException is caught.
     */
    private fun PackageManager?.isPackageInstalled(packageName: String): Boolean{
        return this != null && !TextUtils.isEmpty(packageName) && try{
            getPackageInfo(packageName, 0);
            true
        }catch (e: PackageManager.NameNotFoundException){
            false
        }
    }


    @Suppress("DEPRECATION")
    override fun shareContent(shareContent: ShareContent) {
        // When the remote config flag is off, the share request is dropped.
        if(remoteConfigUtil.getBooleanConfig("content_share_enable_status")){
            ContentSharedCoroutine(this, shareContent).run()
        }
    }

    override fun onShareContentLoaded(url: String) {
        // Null means no share is pending, so page loads that no share started are ignored.
        if(shareContent == null) return
        lifecycleScope.launch{
            withContext(Dispatchers.Main) {
                val uri = view?.findViewById<WebView>(R.id.printerWebContainer)?.run{
                    // createBitmap throws for a zero width or height, so an unmeasured view skips
                    // drawing. The share then goes out with text only and a null URI.
                    val bitmap = if(width == 0 || height == 0){
                        null
                    }else{
                        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(bitmap)
                        draw(canvas)
                        bitmap
                    }

                    // The PNG always has the same name in the external cache, so each share
                    // overwrites the previous image.
                    bitmap?.let{bitmap ->
                        getShareUri(this@GlanceWebViewFragment2.context, fileUtil.getBitmapAsPngFile(bitmap,
                            "${activity?.externalCacheDir}/whatsappshare.png")
                        )
                    }
                }

                // toShareText joins the message and url; with no content the text is empty.
                startShareActivity(
                    shareContent?.title,
                    shareContent?.toShareText() ?: "",
                    "image/*",
                    shareContent?.packageName,
                    uri
                )
            }
            // Runs after the chooser is requested. It hides the progress bar and clears
            // shareContent so the next page load does not share again.
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            this@GlanceWebViewFragment2.shareContent = null
        }
    }


    /**
     * Acts only in an instant app. It builds a market details URI carrying the package id and a
     * referrer, and attaches postInstallIntent, an ACTION_MAIN intent for the app's package. If no
     * activity handles the Play Store install action, a plain market ACTION_VIEW intent to the
     * same store is used. Both are started with request code 22122.
     */
    override fun requestAppInstall() {
        activity?.run{
            val postInstallIntent = Intent(Intent.ACTION_MAIN)
                                        .addCategory(Intent.CATEGORY_DEFAULT)
                                        .setPackage("com.inmobi.lockscreen.glance")
            if(InstantApps.getPackageManagerCompat(this).isInstantApp()) with(this){
                Uri.Builder().run{
                    scheme("market")
                        .authority("details")
                        .appendQueryParameter("id", packageName)

                    val referrer = "utm_source=playstore&utm_medium=instant_app"
                    if(!TextUtils.isEmpty(referrer))
                        appendQueryParameter("referrer", referrer)

                    Intent("com.google.android.finsky.action.IA_INSTALL")
                        .setData(build())
                        .setPackage("com.android.vending")
                        .run{
                            putExtra("postInstallIntent", postInstallIntent)

                            if(packageManager.resolveActivity(this, 0) != null){
                                //use play store for install
                                startActivityForResult(this, 22122)

                            }else{
                                //use market feature for install
                                Intent(Intent.ACTION_VIEW)
                                    .setPackage("com.android.vending")
                                    .addCategory(Intent.CATEGORY_DEFAULT)
                                    .putExtra("callerId", packageName)
                                    .putExtra("overlay", true)
                                    .run{
                                        data =  Uri.Builder().run{
                                            scheme("market")
                                                .authority("details")
                                                .appendQueryParameter("id", packageName)

                                            val referrer = "utm_source=playstore&utm_medium=instant_app"
                                            if(!TextUtils.isEmpty(referrer))
                                                appendQueryParameter("referrer", referrer)

                                            build()
                                        }
                                        startActivityForResult(this, 22122)
                                    }
                            }
                        }
                }
            }
        }
    }

    override fun launchUrlIfPackageNotAvailable(packageName: String, fallbackUrl: String) {
        if(TextUtils.isEmpty(packageName)) return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(packageName))

        activity?.run{
            packageManager?.run{
                if(intent.resolveActivity(this)== null) intent.data = Uri.parse(fallbackUrl)
                if(intent.resolveActivity(this) != null) this@GlanceWebViewFragment2.startActivity(intent)
            }
        }
    }

    override fun retryConnection() {
        // Without a network nothing changes, so the current page, such as the offline page, stays.
        if(isNetworkAvailable())glanceWebView.loadUrl(remoteConfigUtil.getAppHomeUrl())
    }


    /**
     * There are three gates: the remote config flag, a non-empty URL, and an activity that
     * resolves the VIEW intent. Failing any of them does nothing.
     */
    override fun launchExternalBrowser(url: String) {
        if(remoteConfigUtil.getBooleanConfig("launch_external_browser_enable_status")){
            if(!TextUtils.isEmpty(url)){
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                activity?.run{
                    packageManager?.run{
                        if(intent.resolveActivity(packageManager) != null) this@GlanceWebViewFragment2.startActivity(intent)
                    }
                }
            }
        }
    }

    override fun launchDetailWebViewScreen(url: String) {
        // Needs a non-empty URL and a network; the listener decides how the detail screen opens.
        lifecycleScope.launch{
            if(
                !TextUtils.isEmpty(url) &&
                        isNetworkAvailable()
            ) listener?.onUrlLoaded(url)
        }
    }

    /**
     * True when the WebView had history to step back through.
     */
    override fun handlesBackPress(): Boolean = glanceWebView.goBackIfPossible()
}
