package app.notification.model

import android.app.PendingIntent

/**
 * A notification with big text.
 */
class BigTextNotification(
    channelId: String,
    title: String,
    content: String,
    importance: Int,
    val longText: String,
    pendingIntent: PendingIntent
) :
    BaseNotification(channelId, title, content, importance, pendingIntent)
