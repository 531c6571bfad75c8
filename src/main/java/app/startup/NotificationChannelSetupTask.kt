package app.startup

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import com.google.gson.Gson
import com.inmobi.lockscreen.glance.GlanceApplication
import com.inmobi.lockscreen.glance.notification.NotificationChannelInfo

/**
 * Notification channel APIs exist only from API 26, so callers must check the SDK level before
 * calling setupChannels.
 */
@TargetApi(Build.VERSION_CODES.O)
class NotificationChannelSetupTask(private val application: GlanceApplication) {

    fun setupChannels() {
        val notificationManager = application.notificationChannelFactory.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val result = application.notificationChannelFactory.remoteConfigUtil.remoteConfig.getString("notification_channel_json")
        // The config value is parsed as a JSON array of channel entries; an empty value gives none.
        // Null entries are skipped below.
        val parsedTypes = Gson().fromJson<Array<NotificationChannelInfo?>>(result, Array<NotificationChannelInfo?>::class.java)
        for (channelType in parsedTypes?.toList().orEmpty()) {
            if (channelType != null) {
                // status 0 creates the channel, status 1 deletes it, anything else is ignored
                when (channelType.channelStatus) {
                    0 -> {
                        // priority is passed to NotificationChannel as the channel importance.
                        val newChannel = NotificationChannel(channelType.id, channelType.name, channelType.priority)
                        newChannel.description = channelType.description
                        notificationManager.createNotificationChannel(newChannel)
                    }
                    1 -> notificationManager.deleteNotificationChannel(channelType.id)
                }
            }
        }
    }
}
