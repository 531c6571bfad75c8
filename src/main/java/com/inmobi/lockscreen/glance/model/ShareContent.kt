/*
 * Holds optional share details for a glance; @Keep stops code shrinking from removing or renaming
 * the class.
 */
package com.inmobi.lockscreen.glance.model

import androidx.annotation.Keep

@Keep
data class ShareContent(
    val title: String? = null,
    val packageName: String? = null,
    val glanceId: String? = null,
    val message: String? = null,
    val url: String? = null,
    val screenShot: String? = null,
    val imageUrl: String? = null
)
