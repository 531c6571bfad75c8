/*
 * Describes a notification channel with default importance; channelStatus is mutable and starts as
 * IMPORTANCE_NONE.
 */
package com.inmobi.lockscreen.glance.notification

import android.app.NotificationManager
import androidx.annotation.Keep

@Keep
data class NotificationChannelInfo(
    val id: String,
    val name: String,
    val description: String,
    val priority: Int = NotificationManager.IMPORTANCE_DEFAULT,
    var channelStatus: Int? = NotificationManager.IMPORTANCE_NONE
)
