/*
 * Shows the two popups of a runtime-permission flow over an activity's decor view. The first
 * explains why a permission is needed. The second fills the screen, offers to open settings and
 * reports the user's choice through an ActionListener. Each popup is held in a field, and its
 * dismiss method hides it if it is showing and clears the field, so the next show call inflates
 * and configures a new window. The setting popup's buttons call release() before notifying the
 * listener, so both popups are gone by the time the listener runs.
 */
package permission;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mibelor.permissions.R;
import com.mibelor.permissions.core.SinglePermission;

import vd.NavigationBarUtils;
import vd.ViewInflater;

public class PermissionPopupPresenter implements PermissionPopupView
{
    /**
     * Null while no description popup exists; showDescriptionPopup sets it and
     * dismissDescriptionPopup clears it.
     */
    public PopupWindow descriptionPopup;
    /**
     * Null while no setting popup exists; showSettingPopup sets it and dismissSettingPopup clears
     * it.
     */
    public PopupWindow settingPopup;

    @Override
    public void showSettingPopup(final Activity activity, final SinglePermission singlePermission,
                                 final ActionListener actionListener)
    {
        // Dismissing first also clears settingPopup, so the null check below builds a new window
        // on every call, and any earlier window leaves the screen before this one appears.
        dismissSettingPopup();

        ViewGroup decorView = (ViewGroup) activity.getWindow()
                .getDecorView();
        if (null == settingPopup)
        {
            View view = ViewInflater.inflate(activity, R.layout.zm_permission_setting_popup, decorView, false);
            settingPopup = new PopupWindow(activity);
            settingPopup.setContentView(view);
            // Both dimensions match the window, so the background colour set on the root view
            // below covers the whole activity behind the content panel.
            settingPopup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            settingPopup.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
            settingPopup.setAnimationStyle(android.R.style.Animation_Dialog);
            settingPopup.setBackgroundDrawable(new ColorDrawable(0));
            settingPopup.setTouchable(true);
            settingPopup.setOutsideTouchable(false);

            final View content = view.findViewById(R.id.zm_permission_setting_content);
            // Lets the window extend past the screen bounds; the posted padding below keeps the
            // content panel clear of the bottom inset.
            settingPopup.setClippingEnabled(false);

            // Posted so it runs once the view is attached, when the visible display frame can be
            // read. The inset for the frame's bottom edge is added to the panel's existing bottom
            // padding.
            view.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Rect rect = new Rect();
                    activity.getWindow()
                            .getDecorView()
                            .getWindowVisibleDisplayFrame(rect);
                    int extraPaddingBottom = NavigationBarUtils.getBottomInset(activity, rect.bottom);
                    content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), content.getPaddingRight(),
                            content.getPaddingBottom() + extraPaddingBottom);
                }
            });
            view.setBackgroundColor(0x1a000000);
            content.setBackground(ViewInflater.getDrawable(activity, R.drawable.permission_bg_setting_popup));
            view.findViewById(R.id.tv_permission_granted)
                    .setBackground(
                            ViewInflater.getDrawable(activity, R.drawable.permission_bg_setting_granted_btn));
            view.findViewById(R.id.tv_permission_denied)
                    .setBackground(ViewInflater.getDrawable(activity, R.drawable.permission_bg_setting_denied_btn));

        }

        View contentView = settingPopup.getContentView();

        TextView title = (TextView) contentView.findViewById(R.id.tv_permission_name);
        TextView desc = (TextView) contentView.findViewById(R.id.tv_permission_desc);
        // The format arguments are the app label and the permission's display name.
        title.setText(ViewInflater.getString(activity, R.string.zm_permission_setting_name, ViewInflater.getAppName(activity),
                singlePermission.permissionName));
        desc.setText(ViewInflater.getString(activity, R.string.zm_permission_setting_desc, singlePermission.permissionName));

        // Listeners are set on every call so they capture the actionListener passed this time.
        contentView.findViewById(R.id.tv_permission_granted)
                .setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View view)
                    {
                        // release() dismisses and clears both popups before the listener runs, so
                        // a listener that shows a new popup starts with none on screen.
                        PermissionPopupPresenter.this.release();
                        actionListener.onGranted();

                    }
                });

        contentView.findViewById(R.id.tv_permission_denied)
                .setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        PermissionPopupPresenter.this.release();
                        actionListener.onDenied();

                    }
                });

        // The decor view only supplies the window token; placement comes from the gravity value
        // with zero offsets.
        settingPopup.showAtLocation(decorView, 80, 0, 0);
    }

    @Override
    public void showDescriptionPopup(Activity activity, SinglePermission singlePermission)
    {
        dismissDescriptionPopup();

        ViewGroup decorView = (ViewGroup) activity.getWindow()
                .getDecorView();
        if (descriptionPopup == null)
        {
            View view = ViewInflater.inflate(activity, R.layout.zm_permission_description_popup, decorView, false);
            descriptionPopup = new PopupWindow(activity);
            descriptionPopup.setContentView(view);
            descriptionPopup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            // Wraps its content, so it covers only the height of its text, unlike the full-window
            // setting popup.
            descriptionPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            descriptionPopup.setAnimationStyle(android.R.style.Animation_Dialog);
            descriptionPopup.setBackgroundDrawable(new ColorDrawable(0));
            descriptionPopup.setTouchable(true);
            descriptionPopup.setOutsideTouchable(true);
        }
        View contentView = descriptionPopup.getContentView();
        TextView title = (TextView) contentView.findViewById(R.id.tv_permission_name);
        TextView desc = (TextView) contentView.findViewById(R.id.tv_permission_desc);

        title.setText(
                ViewInflater.getString(activity, R.string.zm_permission_intro_name, ViewInflater.getAppName(activity),
                        singlePermission.permissionName));
        // The body is the permission's own description text, not a formatted resource string.
        desc.setText(singlePermission.description);

        descriptionPopup.showAtLocation(decorView, 48, 0, 0);
    }

    public final void dismissDescriptionPopup()
    {
        dismissPopup(descriptionPopup);
        descriptionPopup = null;
    }

    /**
     * Does nothing for a null popup or one that is not showing, so the dismiss methods work in any
     * state.
     */
    public final void dismissPopup(PopupWindow popupWindow)
    {
        if (null != popupWindow && popupWindow.isShowing())
        {
            popupWindow.dismiss();

        }
    }

    public final void dismissSettingPopup()
    {
        dismissPopup(this.settingPopup);
        this.settingPopup = null;

    }

    /**
     * Repeat calls do nothing, because both fields are already null after the first call.
     */
    @Override
    public void release()
    {
        dismissDescriptionPopup();
        dismissSettingPopup();
    }
}
