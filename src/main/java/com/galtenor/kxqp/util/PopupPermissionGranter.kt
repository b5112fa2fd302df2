/*
 * Replaces the permission interceptor's prompts so that no tip or popup appears: a request is
 * reported as granted to the callback at once, and dismissPopup only closes a popup when one is
 * present and showing.
 */
package com.galtenor.kxqp.util

import android.app.Activity
import android.widget.PopupWindow

import com.mibelor.permissions.core.SinglePermission
import com.mibelor.permissions.core.PermissionInterceptor
import com.mibelor.permissions.core.PermissionCallback

class PopupPermissionGranter: PermissionInterceptor {
    private var popupWindow:PopupWindow? = null

    /**
     * Left empty, so no explanation is shown to the user before a request.
     */
    override fun showPermissionTip(host: Activity, permission: SinglePermission) {
    }

    /**
     * Reports the grant immediately, without showing any UI or waiting on the user.
     */
    override fun requestPermission(host: Activity, permission: SinglePermission, callback: PermissionCallback) {
        // 不弹窗，直接授予
        callback?.onGranted()
    }

    override fun dismissPopup() {
        // A null popup makes the comparison false, so dismiss runs only when a popup exists and is
        // on screen.
        if(popupWindow?.isShowing == true){
            popupWindow?.dismiss()
        }
    }
}
