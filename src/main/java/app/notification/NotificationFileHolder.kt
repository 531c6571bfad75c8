package app.notification

import android.content.Context
import app.util.FileUtil

class NotificationFileHolder(val context: Context, val fileUtil: FileUtil)
