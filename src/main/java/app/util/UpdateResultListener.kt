package app.util

import android.app.Activity
import e.b.a.f.a.a.a
import e.b.a.f.a.a.b_2

class UpdateResultListener<ResultT>(private val updateManager: b_2,
  private val activity: Activity) :
  e.b.a.f.a.h.b_2<ResultT> {
  override fun d(result: ResultT) {
    val updateInfo = result as a
    // hand the update info to the update manager together with the activity and request code
    if(updateInfo.o() == 2) {
      updateManager.b(
          updateInfo,
          1,
          activity,
          23122
      )
    }
  }
}
