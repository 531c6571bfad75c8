/*
 * Handles the install referrer client's connection result. On OK it reads the referrer, saves it
 * under referrer_available if it is non-empty, and ends the connection. A service disconnect also
 * ends the connection.
 */
package app.startup

import android.text.TextUtils

import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse
import com.android.installreferrer.api.InstallReferrerStateListener
import com.inmobi.lockscreen.glance.GlanceApplication

class ReferrerListener( private val application: GlanceApplication)  : InstallReferrerStateListener {
    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        when (responseCode) {
            // OK means the referrer service connected. Other codes are ignored, and
            // endConnection is not called for them.
            InstallReferrerResponse.OK -> {
                handleReferrer()
            }
        }
    }

    override fun onInstallReferrerServiceDisconnected() {
        application.referrerClient.endConnection()
    }
    private fun handleReferrer() {
        // A null referrer becomes an empty string, so no preference is written for it. The
        // connection is still ended.
        val referrer = application.referrerClient.installReferrer.installReferrer ?: ""
        if (!TextUtils.isEmpty(referrer)) {
            application.preferenceManager.putString("referrer_available", referrer)
        }
        application.referrerClient.endConnection()
    }

}
