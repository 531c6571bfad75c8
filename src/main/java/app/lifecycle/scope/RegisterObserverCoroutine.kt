@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.lifecycle.scope

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScopeImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

internal class RegisterObserverCoroutine(private val lifecycle: LifecycleCoroutineScopeImpl)  {
    fun invoke(scope: CoroutineScope) {
        // DESTROYED ranks below INITIALIZED, so a destroyed lifecycle gets no observer and the
        // caller's job is cancelled.
        if (lifecycle.lifecycle.currentState.compareTo(Lifecycle.State.INITIALIZED) >= 0) {
            lifecycle.lifecycle.addObserver(lifecycle)
        } else {
            scope.coroutineContext.cancel()
        }
    }
}
