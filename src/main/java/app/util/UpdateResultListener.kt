/*
 * Handles the result of a Play Core update-info request. When an update is available, it starts
 * the immediate, full-screen update flow from the given activity, so the result returns to that
 * activity under the passed request code.
 */
package app.util

import android.app.Activity
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

class UpdateResultListener(private val updateManager: AppUpdateManager,
  private val activity: Activity) :
  OnSuccessListener<AppUpdateInfo> {
  override fun onSuccess(updateInfo: AppUpdateInfo) {
    // hand the update info to the update manager together with the activity and request code
    if(updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
      updateManager.startUpdateFlowForResult(
          updateInfo,
          AppUpdateType.IMMEDIATE,
          activity,
          23122
      )
    }
  }
}
