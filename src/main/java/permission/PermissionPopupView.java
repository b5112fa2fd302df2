/*
 * Contract for showing a permission's description popup and a setting popup that reports choices
 * to an ActionListener, and for releasing both.
 */
package permission;

import android.app.Activity;

import com.mibelor.permissions.core.SinglePermission;

public interface PermissionPopupView
{

    void showSettingPopup(Activity activity, SinglePermission singlePermission, ActionListener actionListener);

    void showDescriptionPopup(Activity activity, SinglePermission singlePermission);

    void release();
}
