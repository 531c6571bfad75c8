/*
 * Receives a token string and writes it to the application's preference manager under device_gpid.
 */
package app.startup

import android.webkit.ValueCallback

import com.inmobi.lockscreen.glance.GlanceApplication

class GpidCallback(private val application: GlanceApplication) :
    ValueCallback<String> {
    override fun onReceiveValue(token: String) {
        application.preferenceManager.putString("device_gpid",token)
       }

    }
