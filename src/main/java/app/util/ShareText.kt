package app.util

import com.inmobi.lockscreen.glance.model.ShareContent

/** The text that goes out with a share: the message, then the link, each when given. */
fun ShareContent.toShareText(): String =
  listOfNotNull(message, url).filter { it.isNotEmpty() }.joinToString("\n")
