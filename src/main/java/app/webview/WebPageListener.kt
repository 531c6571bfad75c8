/*
 * Declares callbacks for a loaded URL and for a refresh request.
 */
package app.webview

/**
 * Callback for page refresh
 */
interface WebPageListener {
    fun onUrlLoaded(url: String?)
    fun onRefresh()
}
