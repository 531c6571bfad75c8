package app.util

import android.app.Activity
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager

class UpdateResultListener<ResultT>(private val updateManager: AppUpdateManager,
  private val activity: Activity) :
  OnSuccessListener<ResultT> {
  override fun onSuccess(result: ResultT) {
    val updateInfo = result as AppUpdateInfo
    // hand the update info to the update manager together with the activity and request code
    if(updateInfo.updateAvailability() == 2) {
      updateManager.startUpdateFlowForResult(
          updateInfo,
          1,
          activity,
          23122
      )
    }
  }
}
