/* Stand-in for Play services' instant-apps API: asks the platform package manager (API 26+). */
package com.google.android.gms.instantapps

import android.content.Context
import android.os.Build

object InstantApps {
    @JvmStatic
    fun getPackageManagerCompat(context: Context): PackageManagerCompat = PackageManagerCompat(context)
}

class PackageManagerCompat(private val context: Context) {
    fun isInstantApp(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.packageManager.isInstantApp
}
