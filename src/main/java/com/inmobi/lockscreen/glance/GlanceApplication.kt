/*
 * Application entry point: builds the injector, keeps a static reference to itself, and starts the
 * start-up work once injection has filled its fields.
 */
package com.inmobi.lockscreen.glance

import android.os.Build
import app.notification.RemoteConfigHolder
import app.startup.GpidTaskListener
import app.startup.NotificationChannelSetupTask
import app.startup.ReferrerListener
import app.util.PrefsStore
import com.android.installreferrer.api.InstallReferrerClient
import com.google.firebase.messaging.FirebaseMessaging
import dagger.android.AndroidInjector
import dagger.android.DaggerApplication
import javax.inject.Inject

class GlanceApplication : DaggerApplication() {
    @Inject lateinit var preferenceManager: PrefsStore
    @Inject lateinit var referrerClient: InstallReferrerClient
    @Inject lateinit var notificationChannelFactory: RemoteConfigHolder

    override fun applicationInjector(): AndroidInjector<out DaggerApplication> =
        DaggerAppComponent.factory().create(this)

    override fun onCreate() {
        // Set before super.onCreate, which performs injection, so the static reference already
        // exists during injection and the start-up work; isInstantApp in the home fragment reads
        // it.
        application = this
        super.onCreate()
        // the start-up tasks: notification channels, install referrer, messaging token
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelSetupTask(this).setupChannels()
        }
        // The injected fields are only usable after super.onCreate. The referrer result arrives
        // later through ReferrerListener, and the messaging token through GpidTaskListener.
        referrerClient.startConnection(ReferrerListener(this))
        FirebaseMessaging.getInstance().token.addOnCompleteListener(GpidTaskListener)
    }

    companion object {
        lateinit var application: GlanceApplication
    }
}
