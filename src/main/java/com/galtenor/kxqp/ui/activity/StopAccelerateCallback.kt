/*
 * Confirms stopping acceleration for the activity's target package. Confirming removes the package
 * from App.longTimeUnAccInfo, stops the VPN acceleration and clears its reward-ad VIP flag, then
 * dismisses the dialog and finishes the activity; cancelling only dismisses the dialog.
 */
package com.galtenor.kxqp.ui.activity

import android.util.Log
import com.galtenor.kxqp.ui.dialog.BaseDialog
import com.galtenor.kxqp.ui.dialog.ConfirmDialog
import com.galtenor.kxqp.ui.vip.VipManager
import com.open.netacc.App

class StopAccelerateCallback(
    private val activity: GameLaunchActivity,
    private val dialog: ConfirmDialog,
    context: GameLaunchActivity?,
) :
    BaseDialog.ButtonConfig(context) {
    override fun onPositiveClick() {
        Log.d(
            "GameLaunchActivity",
            "GameLaunchActivity,stop accelerate,pkg=${activity.targetPackage}"
        )
        App.longTimeUnAccInfo.remove(activity.targetPackage)
        activity.stopVpnAccelerate()
        VipManager.getInstance(activity.mContext).setRewardAdVip(activity.targetPackage, false)
        dialog.dismiss()
        activity.finish()
    }

    override fun onNegativeClick() {
        dialog.dismiss()
    }
}
