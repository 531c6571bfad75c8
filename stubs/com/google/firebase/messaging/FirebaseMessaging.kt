/*
 * Stand-in for Firebase messaging's token source. The token service cannot be reached here: the
 * token task stays pending until a host (a test or a run) answers for the service with deliverToken.
 */
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

class FirebaseMessaging private constructor() {
    private var pending = TaskCompletionSource<String>()

    val token: Task<String>
        @Synchronized get() = pending.task

    /** The token service's answer: completes the pending token task. */
    @Synchronized
    fun deliverToken(token: String) {
        pending.setResult(token)
        // Later token reads get a new pending task, unlike Firebase, which keeps returning the
        // token it already has.
        pending = TaskCompletionSource()
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
