/*
 * Base activity for screens that host web pages. It builds a NetworkListener in onCreate,
 * registers that listener's callback with the connectivity manager in onStart and unregisters it
 * in onStop, so network updates arrive only while the activity is started. Subclasses must
 * implement WebPageListener, which BaseFragment casts its host to when attaching. openFragment
 * runs a fragment transaction and applies it at once.
 */
package app.ui

import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle

import androidx.fragment.app.Fragment

import app.util.NetworkListener
import app.util.WriteMode
import app.webview.WebPageListener
import dagger.android.support.DaggerAppCompatActivity

abstract class BaseActivity : DaggerAppCompatActivity(), WebPageListener {
    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     * onStart and onStop rely on onCreate having run first.
     */
    lateinit var networkListener: NetworkListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        networkListener = NetworkListener(this)
    }

    override fun onStart() {
        super.onStart()

        // From API 24 the default-network callback follows whichever network the system uses.
        // Older versions register a request that matches any network with internet capability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            networkListener.connectivityManager.registerDefaultNetworkCallback(networkListener.networkCallback)
        } else {
            val request = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
            networkListener.connectivityManager.registerNetworkCallback(request, networkListener.networkCallback)
        }
    }

    override fun onStop() {
        super.onStop()
        try {
            networkListener.connectivityManager.unregisterNetworkCallback(networkListener.networkCallback)
        }catch (e : IllegalArgumentException){
            // callback was not registered
        }
    }

    /**
     * Does nothing once the activity is finishing. The fragment's simple class name is used as
     * both tag and back-stack name, so two instances of one class share a tag.
     */
    fun openFragment(fragment: Fragment, transType: WriteMode, containerViewId: Int) {
        if (isFinishing) return
        supportFragmentManager.let {
            it.beginTransaction().run {
                when (transType) {
                    WriteMode.ADD -> {
                        add(containerViewId, fragment, fragment.javaClass.simpleName)
                    }
                    WriteMode.REPLACE -> {
                        replace(containerViewId, fragment, fragment.javaClass.simpleName)
                    }
                    WriteMode.ADD_WITH_STACK -> {
                        add(containerViewId, fragment, fragment.javaClass.simpleName)
                        addToBackStack(fragment.javaClass.simpleName)
                    }
                    WriteMode.REPLACE_WITH_STACK -> {
                        replace(containerViewId, fragment, fragment.javaClass.simpleName)
                        addToBackStack(fragment.javaClass.simpleName)
                    }
                }
                // commitAllowingStateLoss still commits after state is saved, but the change can
                // be lost on restore. executePendingTransactions then applies it at once, so the
                // fragment is in place when this method returns.
                commitAllowingStateLoss()
            }
            it.executePendingTransactions()
        }
    }
}
