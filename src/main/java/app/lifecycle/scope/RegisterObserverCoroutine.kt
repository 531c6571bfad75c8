/*
 * Adds a lifecycle coroutine scope as an observer of its own lifecycle, or cancels the caller's
 * scope instead. The suppression gives access to otherwise invisible androidx members.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.lifecycle.scope

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScopeImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

internal class RegisterObserverCoroutine(private val lifecycleScope: LifecycleCoroutineScopeImpl)  {
    fun invoke(scope: CoroutineScope) {
        // Only DESTROYED ranks below INITIALIZED, so a destroyed lifecycle leads to cancellation.
        if (lifecycleScope.lifecycle.currentState.compareTo(Lifecycle.State.INITIALIZED) >= 0) {
            lifecycleScope.lifecycle.addObserver(lifecycleScope)
        } else {
            scope.coroutineContext.cancel()
        }
    }
}
