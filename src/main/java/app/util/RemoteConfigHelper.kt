/*
 * Reads app settings from a g_2 remote config instance. The home URL comes from one of two keys,
 * chosen by whether the app is debuggable. Boolean flags are resolved against the handler's c
 * source first, then its d source.
 */
package app.util

import android.content.Context
import android.content.pm.ApplicationInfo
import e.b.d.z.g_2
import e.b.d.z.n.m

class RemoteConfigHelper(val remoteConfig: g_2, private val context: Context) {

  fun getAppHomeUrl(): String {
    return with(context) {
      // FLAG_DEBUGGABLE is set only on debuggable builds, so those builds read the UAT key and all
      // others read the plain key.
      if(0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) {
        remoteConfig.getString("app_home_url_uat")
      } else {
        remoteConfig.getString("app_home_url")
      }
    }
  }

  fun getBooleanConfig(key: String) : Boolean {
    val handler: m = remoteConfig.h
    // activated values first, notifying listeners when one matches
    val activatedValue = m.e(handler.c, key)
    // A value matching m.e_4 gives true and one matching m.f gives false. Any other value falls
    // through to the next source.
    if (activatedValue != null) {
      if (m.e_4.matcher(activatedValue).matches()) {
        handler.a(key, m.b(handler.c))
        return true
      }
      if (m.f.matcher(activatedValue).matches()) {
        handler.a(key, m.b(handler.c))
        return false
      }
    }
    // then the default values
    val defaultValue = m.e(handler.d, key)
    if (defaultValue != null) {
      if (m.e_4.matcher(defaultValue).matches()) {
        return true
      }
      if (m.f.matcher(defaultValue).matches()) {
        return false
      }
    }
    // Reached when neither source holds a matching value. m.f receives the key and a type name,
    // and the result is false.
    m.f(key, "Boolean")
    return false
  }
}
