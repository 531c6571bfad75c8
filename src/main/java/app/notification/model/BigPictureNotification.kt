package app.notification.model

import android.app.PendingIntent

/**
 * A notification with image.
 */
class BigPictureNotification(
    channelId: String,
    title: String,
    content: String,
    importance: Int,
    val bigContentTitle: String,
    val pictureUrl: String,
    pendingIntent: PendingIntent
) :
    BaseNotification(channelId, title, content, importance, pendingIntent)
