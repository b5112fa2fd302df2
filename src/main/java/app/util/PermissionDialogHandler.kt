/*
 * Implements PermissionPopupView without showing any UI. The settings prompt immediately reports
 * the permission as granted, the description prompt does nothing, and release dismisses
 * popupWindow if it is showing.
 */
package app.util

import android.app.Activity
import android.widget.PopupWindow
import com.mibelor.permissions.core.SinglePermission
import permission.ActionListener
import permission.PermissionPopupView

class PermissionDialogHandler : PermissionPopupView {

    private var popupWindow: PopupWindow? = null

    override fun showSettingPopup(
        host: Activity,
        permission: SinglePermission,
        callback: ActionListener
    ) {
        callback.onGranted()
    }

    override fun showDescriptionPopup(host: Activity, permission: SinglePermission) {
    }

    override fun release() {
        if (popupWindow?.isShowing == true) {
            popupWindow?.dismiss()
        }
    }

}
