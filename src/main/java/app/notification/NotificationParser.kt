/*
 * Turns a push message's string map into one of three notification models. A missing title or
 * content falls back to string resources, and the other fields fall back to empty strings. Every
 * model shares one PendingIntent that opens MainActivity with the deep-link URL inside a bundle.
 * The model type depends on which keys are present, and the image key is checked first.
 */
package app.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.notification.model.BaseNotification
import app.notification.model.BigPictureNotification
import app.notification.model.BigTextNotification
import app.notification.model.SimpleNotification
import com.inmobi.lockscreen.glance.MainActivity
import com.inmobi.lockscreen.glance.R

class NotificationParser(private val extras: Map<String, String>, private val context: Context) {
    /**
     * This method will return the notification to be shown.
     */
    fun getNotification(): BaseNotification {
        // Only an absent key uses the default. A key present with an empty value keeps the empty
        // value.
        val title = extras["title"] ?: context.getString(R.string.app_name)
        val body = extras["content"] ?: context.getString(R.string.notification_default_message)
        val bigTitle = extras["big_title"] ?: ""
        val deepLinkWebViewUrl = extras["deep_link_web_view_url"] ?: ""
        val pictureUrl = extras["image_url"] ?: ""

        val deepLinkIntent = Intent(context, MainActivity::class.java)
        // The channel comes from the message when given, otherwise from the general channel
        // resource.
        val notificationChannelId = extras["deep_link_notification_channel_id"]
            ?: context.getString(R.string.notifications_general_channel_id)
        val bundle = Bundle()
        bundle.putString("deep_link_web_view_url", deepLinkWebViewUrl)
        deepLinkIntent.putExtra("bundle_key_for_deep_link", bundle)
        // The request code is the URL's hash. Messages with the same deep-link URL therefore share
        // one PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras, while different URLs
        // normally get separate intents.
        val resultPendingIntent = PendingIntent.getActivity(
            context,
            deepLinkWebViewUrl.hashCode(),
            deepLinkIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Importance is 0 for every type.
        return when {
            // This checks whether the key exists, not its value. For example, extras holding
            // image_url and big_title give a picture notification with big_title as its expanded
            // title. An empty image_url still picks this branch.
            extras.containsKey("image_url") -> {       // Notification with big picture
                BigPictureNotification(
                    importance = 0,
                    channelId = notificationChannelId,
                    title = title,
                    content = body,
                    pictureUrl = pictureUrl,
                    bigContentTitle = bigTitle,
                    pendingIntent = resultPendingIntent
                )
            }
            // Reached only without image_url. The big_title value becomes the long text.
            extras.containsKey("big_title") -> {       // Notification with big text
                BigTextNotification(
                    importance = 0,
                    channelId = notificationChannelId,
                    title = title,
                    content = body,
                    longText = bigTitle,
                    pendingIntent = resultPendingIntent
                )
            }
            else -> {                                            // A normal text notification
                SimpleNotification(
                    importance = 0,
                    channelId = notificationChannelId,
                    title = title,
                    content = body,
                    pendingIntent = resultPendingIntent
                )
            }
        }
    }
}
