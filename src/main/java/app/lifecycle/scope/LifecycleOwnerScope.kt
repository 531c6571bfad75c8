/*
 * Gives each Lifecycle one coroutine scope, created on first use and cached in the library's
 * internalScopeRef. The file-level suppression allows access to that internal field and to
 * LifecycleCoroutineScopeImpl. When threads race, compare-and-set picks a single winner, and only
 * the winner launches RegisterObserverCoroutine on the new scope.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.lifecycle.scope

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleCoroutineScopeImpl
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

val LifecycleOwner.lifecycleScope: LifecycleCoroutineScope
    get() = lifecycle.lifecycleScopeOf()

/**
 * One scope per lifecycle, kept in internalScopeRef.
 */
private fun Lifecycle.lifecycleScopeOf(): LifecycleCoroutineScope {
    lateinit var newScope: LifecycleCoroutineScopeImpl
    // Retry until the stored scope is either found or the newly created one
    do {
        val s = internalScopeRef.get() as LifecycleCoroutineScopeImpl?
        if (s !== null) {
            // A scope found here was registered by whoever created it, so it is returned without
            // registering again.
            return s
        }
        // SupervisorJob stops one failing child from cancelling its siblings. A thread that loses
        // the race drops its instance unused.
        newScope = LifecycleCoroutineScopeImpl(this, SupervisorJob() + Dispatchers.Main.immediate)
    } while (!internalScopeRef.compareAndSet(null, newScope))
    // Main.immediate runs the registration at once when already on the main thread.
    newScope.launch(Dispatchers.Main.immediate) {
        RegisterObserverCoroutine(newScope).invoke(this)
    }
    return newScope
}
