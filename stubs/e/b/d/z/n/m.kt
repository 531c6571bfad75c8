/*
 * Stand-in for the remote-config value handler, under the obfuscated names RemoteConfigHelper
 * uses: c holds the activated values, d the defaults; e reads a value, e_4 and f tell true and
 * false strings, a reports an activated value that was read, f (the function) a missing one.
 */
package e.b.d.z.n

import android.util.Log
import java.util.regex.Pattern

class m(val c: MutableMap<String, String>, val d: Map<String, String>) {

    fun a(key: String, activated: Map<String, String>?) {
        Log.d(TAG, "activated value of $key read (${activated?.size ?: 0} activated values)")
    }

    companion object {
        private const val TAG = "RemoteConfig"

        @JvmField
        val e_4: Pattern = Pattern.compile("1|true|yes|on", Pattern.CASE_INSENSITIVE)

        @JvmField
        val f: Pattern = Pattern.compile("0|false|no|off", Pattern.CASE_INSENSITIVE)

        fun e(values: Map<String, String>?, key: String): String? = values?.get(key)

        fun b(values: Map<String, String>?): Map<String, String>? = values

        fun f(key: String, type: String) {
            Log.w(TAG, "no value of type $type for key $key")
        }
    }
}
