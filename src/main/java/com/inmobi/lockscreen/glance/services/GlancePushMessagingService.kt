/*
 * Turns incoming Firebase push messages into posted system notifications. onCreate injects
 * notificationFactory, which later supplies the build context and the picture style.
 * onMessageReceived moves the work onto the IO dispatcher, where it parses the message data into a
 * notification model. It then builds a NotificationCompat notification whose style depends on the
 * model's subtype. Picture styling blocks that background coroutine until notificationFactory has
 * finished, so the picture is in place before build and notify.
 */
package com.inmobi.lockscreen.glance.services

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.inmobi.lockscreen.glance.R
import app.notification.NotificationFileHolder
import app.notification.NotificationParser
import app.notification.model.BigPictureNotification
import app.notification.model.BigTextNotification
import app.notification.model.SimpleNotification
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import dagger.android.AndroidInjection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import javax.inject.Inject

class GlancePushMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {}

    /**
     * Holds the context and picture-style helper used while building. AndroidInjection sets it in
     * onCreate.
     */
    @Inject lateinit var notificationFactory: NotificationFileHolder
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // GlobalScope keeps this work off the main thread and not bound to the service's lifetime.
        GlobalScope.launch(Dispatchers.IO) {
            val baseNotification = NotificationParser(remoteMessage.data, applicationContext).getNotification()
            baseNotification.let { notification ->
                val notificationId = System.currentTimeMillis().toInt()
                val context = notificationFactory.context
                val notificationManager = NotificationManagerCompat.from(context)
                val builtNotification = NotificationCompat.Builder(context, notification.channelId)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setColorized(true)
                    .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                    .setContentTitle(notification.title)
                    .setContentText(notification.content)
                    .setAutoCancel(true)
                    .apply {
                        // BigText and BigPicture models add a style, and SimpleNotification keeps
                        // the default layout.
                        when (notification) {
                            is BigTextNotification ->
                                setStyle(NotificationCompat.BigTextStyle().bigText(notification.longText))
                            // The picture is loaded synchronously so that it is part of the built notification
                            is BigPictureNotification -> runBlocking {
                                notificationFactory.setBigPictureStyle(this@apply, notification)
                            }
                            is SimpleNotification -> Unit
                        }
                        setContentIntent(notification.pendingIntent)
                    }
                    .build()
                notificationManager.notify(notificationId, builtNotification)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Injection follows super.onCreate, so notificationFactory is set before any message is
        // handled.
        AndroidInjection.inject(this@GlancePushMessagingService)
    }
}
