/*
 * Downloads images and saves bitmaps as PNG files. Both functions switch to Dispatchers.IO, so
 * they can be called from any coroutine without blocking the main thread.
 */
package app.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FileUtil {
  suspend fun downloadImage(urlString: String?) = withContext(Dispatchers.IO) {
    var bitmap: Bitmap? = null
    // A null or empty URL returns null before any network work. A malformed URL still throws from
    // URL(), because that call sits outside the try.
    if (TextUtils.isEmpty(urlString)) {
      return@withContext null
    }
   with(URL(urlString)) {
     try {
       // use closes the stream after decoding. decodeStream returns null for bytes that are not an
       // image, so the result can be null even without an exception.
       bitmap = FirebasePerfUrlConnection.openStream(this).use { BitmapFactory.decodeStream(it) }
     } catch (exception: IOException) {
       // a failed download yields no bitmap
     }
   }
    bitmap
  }

  suspend fun getBitmapAsPngFile(bitmap: Bitmap, path: String, quality: Int = 70) : File = withContext(Dispatchers.IO) {
    val fileToReturn= File(path)
    // Opening the stream overwrites any existing file at path. It throws if the parent directory
    // does not exist.
    val fileOutputStream = FileOutputStream(fileToReturn)
    // PNG is lossless, so compress ignores the quality argument.
    bitmap.compress(Bitmap.CompressFormat.PNG, quality, fileOutputStream)
    try {
      fileOutputStream.flush()
      fileOutputStream.close()
    } catch(fileException: IOException) {
      // the written file is returned even if closing fails
    }

    fileToReturn
  }
}
