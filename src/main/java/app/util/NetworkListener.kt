/*
 * Turns ConnectivityManager callbacks into a LiveData flag: onAvailable posts true and onLost
 * posts false.
 */
package app.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** Reports the default network coming and going; the activity registers networkCallback. */
class NetworkListener(context: Context) {
  val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
  /**
   * Holds no value until the first callback. postValue is used because the callbacks arrive off
   * the main thread.
   */
  private val status = MutableLiveData<Boolean>()

  val networkCallback = object : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) = status.postValue(true)
    override fun onLost(network: Network) = status.postValue(false)
  }

  fun networkStatus(): LiveData<Boolean> = status
}
