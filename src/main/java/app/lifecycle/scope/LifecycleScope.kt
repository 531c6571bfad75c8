/*
 * Abstract base class that is a CoroutineScope and adds no members of its own.
 */
package app.lifecycle.scope

import kotlinx.coroutines.CoroutineScope

abstract class LifecycleScope : CoroutineScope
