/*
 * Wraps SharedPreferences for reading and writing string values.
 */
package app.util

import android.content.SharedPreferences

class PrefsStore(private val sharedPreferences: SharedPreferences) {
  fun getString(key: String): String? {
    // A missing key returns the given fallback rather than null.
    return sharedPreferences.getString(key,"")
  }
  fun putString(key: String, value: String) {
    // apply() persists asynchronously, but reads in the same process see the value at once.
    sharedPreferences.edit().putString(key, value).apply()
  }
}
