/* Stand-in for Firebase performance's URL wrapper: no tracing, it hands on to the URL's own stream. */
package com.google.firebase.perf.network

import java.io.InputStream
import java.net.URL

object FirebasePerfUrlConnection {
    @JvmStatic
    fun openStream(url: URL): InputStream = url.openStream()
}
