package app.notification.model

import android.app.PendingIntent

/**
 * A very normal Android notification.
 */
class SimpleNotification(
    channelId: String,
    title: String,
    content: String?,
    importance: Int,
    pendingIntent: PendingIntent
) :
    BaseNotification(channelId, title, content, importance, pendingIntent)
