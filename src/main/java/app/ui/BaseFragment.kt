/*
 * Base fragment that requires its host context to implement WebPageListener. The host is held in
 * listener only between attach and detach, and each resume is forwarded to the onFragmentResume
 * hook.
 */
package app.ui

import android.content.Context

import androidx.fragment.app.Fragment

import app.webview.WebPageListener

abstract class BaseFragment : Fragment()   {
    var listener: WebPageListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as WebPageListener
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement WebPageListener")
        }

    }

    override fun onResume() {
        super.onResume()
        onFragmentResume()
    }

    /**
     * Defaults to false; subclasses override it to report that they handle the back press.
     */
    open fun handlesBackPress() = false

    open fun onFragmentResume() {


    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }


}
