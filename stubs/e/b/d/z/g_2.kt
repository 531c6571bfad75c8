/*
 * Stand-in for the remote-config client, under the obfuscated name the app uses (it reaches into
 * the value handler `h`). No config server can be reached here: values are the defaults that ship
 * with the app (an XML resource of <entry><key/><value/></entry>), overridden by activated values
 * in h.c, where a fetch would put them.
 */
package e.b.d.z

import android.content.Context
import e.b.d.z.n.m
import org.xmlpull.v1.XmlPullParser

class g_2(context: Context, defaultsResId: Int) {
    @JvmField
    val h = m(mutableMapOf(), readDefaults(context, defaultsResId))

    fun getString(key: String): String = m.e(h.c, key) ?: m.e(h.d, key) ?: ""

    fun getLong(key: String): Long = getString(key).toLongOrNull() ?: 0L

    private fun readDefaults(context: Context, resId: Int): Map<String, String> {
        val values = mutableMapOf<String, String>()
        val parser = context.resources.getXml(resId)
        var tag = ""
        var key = ""
        var value = ""
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.TEXT -> if (tag == "key") key = parser.text else if (tag == "value") value = parser.text
                XmlPullParser.END_TAG -> {
                    if (parser.name == "entry") values[key] = value.also { key = ""; value = "" }
                    tag = ""
                }
            }
        }
        parser.close()
        return values
    }
}
