/*
 * Listens for the system's network-active signal on behalf of a NetworkListener owner.
 */
package app.util

import android.net.ConnectivityManager

class NetworkActiveCallback (private val owner: NetworkListener) : ConnectivityManager.OnNetworkActiveListener {
  override fun onNetworkActive() {
    val callback = owner.networkCallback
  }
}
