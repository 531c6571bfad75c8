/*
 * Holds the fields all notification models share. Because it is sealed, a when over its subclasses
 * can be exhaustive.
 */
package app.notification.model

import android.app.PendingIntent

sealed class BaseNotification(
    val channelId: String,
    val title: String,
    val content: String?,
    val importance: Int,
    val pendingIntent: PendingIntent
)
