/*
 * Pairs a Context with a FileUtil for notification code. setBigPictureStyle hands itself to a
 * NotificationImageLoader and returns its builder, or null when the download fails.
 */
package app.notification

import android.content.Context
import androidx.core.app.NotificationCompat
import app.notification.model.BigPictureNotification
import app.util.FileUtil

class NotificationFileHolder(val context: Context, val fileUtil: FileUtil) {
    /** Downloads the picture and sets it as the big picture and large icon; without it the builder is left as it is. */
    suspend fun setBigPictureStyle(builder: NotificationCompat.Builder, notification: BigPictureNotification) =
        NotificationImageLoader(builder, this, notification).load()
}
