/*
 * Singleton completion listener: if the task succeeds, its result goes to a new GpidCallback,
 * which stores it. If the task fails, it is dropped without a log.
 */
package app.startup

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.inmobi.lockscreen.glance.GlanceApplication

object GpidTaskListener : OnCompleteListener<String>{
    override fun onComplete(task: Task<String>) {
        if (!task.isSuccessful) {
            return
        }
        val token = task.result
        GpidCallback(GlanceApplication.application).onReceiveValue(token)
        }
}
