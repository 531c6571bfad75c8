/*
 * Fills a notification builder with a downloaded picture. One download supplies both the collapsed
 * large icon and the expanded big picture. The same builder instance is changed and returned.
 */
package app.notification

import androidx.core.app.NotificationCompat
import app.notification.model.BigPictureNotification

/**
 * Loads the actual image asynchronously and prepares the notification for later display.
 */
class NotificationImageLoader(
    private val resultBuilder: NotificationCompat.Builder,
    private val fileHolder: NotificationFileHolder,
    private val notification: BigPictureNotification
) {
    /**
     * Suspend function to load the image. Returns null when no image could be loaded.
     */
    suspend fun load(): NotificationCompat.Builder? {
        // A failed download returns before the builder is touched, so the caller's builder stays
        // unchanged.
        val bitmap = fileHolder.fileUtil.downloadImage(notification.pictureUrl)
            ?: return null

        // The downloaded bitmap is also used as the large icon
        resultBuilder.setLargeIcon(bitmap)

        // run yields its last expression. setBigContentTitle returns the style itself, so the
        // fully set-up style is assigned.
        val bigPictureStyle = NotificationCompat.BigPictureStyle().run {
            bigPicture(bitmap)

            // Hide the large icon when the notification is expanded
            bigLargeIcon(null as android.graphics.Bitmap?)
            setBigContentTitle(notification.bigContentTitle)
        }

        resultBuilder.setStyle(bigPictureStyle)
        return resultBuilder
    }
}
