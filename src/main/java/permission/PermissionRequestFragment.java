/*
 * Runs one permission request sequence inside a fragment with no view that is added to the
 * activity. startRequest puts a unique request code and the SinglePermission list into the
 * arguments and attaches the fragment. The first onResume calls requestNext, which walks the list
 * by a stored index and skips entries that are already granted. For each other entry it shows the
 * description popup, then either asks the system or offers the settings page. The result callbacks
 * either advance to the next entry or end the sequence with one callback outcome, after which
 * cleanup releases the popups, frees the code and removes the fragment.
 */
package permission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.mibelor.permissions.core.SinglePermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The fragment works as follows:
 * 1.check parameters
 * 2.use the random request code for permission request
 * 3.use within this fragment for handle the permission result
 * 4.deal with the request result callback
 *
 */
public final class PermissionRequestFragment extends Fragment implements Runnable {
    /**
     * Request codes held by every live fragment of this class. The list is static so that
     * concurrent sequences get distinct codes, and cleanup removes each code again.
     */
    public static final List<Integer> pendingRequestCodes = new ArrayList<>();

    /**
     * Set on the first onResume so requestNext starts the sequence only once, even though the
     * fragment resumes again after the system dialog or the settings screen.
     */
    public boolean started;

    /**
     * startRequest sets this to true; a fragment that reaches onResume with it false removes
     * itself instead of requesting anything.
     */
    public boolean removeOnResume;

    /**
     * Null once an outcome has been delivered; notifyGranted and notifyDenied check it, so the
     * caller receives at most one result.
     */
    public ActionListener callback;
    public PermissionPopupView popupView;
    /**
     * The orientation the activity requested when the fragment attached; onAttach locks and
     * onDetach unlocks only when this was unspecified.
     */
    public int originalOrientation;

    /**
     * Used by the deny handler of the setting popup that requestNext shows.
     */
    public static void denyRequest(PermissionRequestFragment permissionRequestFragment) {
        permissionRequestFragment.notifyDenied();
    }

    public static void startRequest(Activity activity, ArrayList<SinglePermission> singlePermissions,
                                    PermissionPopupView permissionPopupView, ActionListener actionListener) {
        PermissionRequestFragment permissionRequestFragment = new PermissionRequestFragment();

        Bundle bundle = new Bundle();
        int requestCode;
        do {
            // Draws from 0 to 255 (2^8 values) and retries until it finds a code that no pending
            // request holds.
            requestCode = new Random().nextInt((int) Math.pow(2.0D, 8.0D));

        } while (pendingRequestCodes.contains(requestCode));
        pendingRequestCodes.add(requestCode);
        bundle.putInt("request_code", requestCode);
        bundle.putParcelableArrayList("request_permissions", singlePermissions);
        permissionRequestFragment.setArguments(bundle);
        // Retained, so the fragment with its callback and popup view is kept across a
        // configuration change while a request is outstanding.
        permissionRequestFragment.setRetainInstance(true);
        permissionRequestFragment.setRemoveOnResume(true);
        permissionRequestFragment.setCallback(actionListener);
        permissionRequestFragment.setPopupView(permissionPopupView);
        permissionRequestFragment.attachToActivity(activity);
    }

    /**
     * Added without a container under its toString() tag. commitAllowingStateLoss lets the add go
     * through even after the activity has saved its state.
     */
    public void attachToActivity(Activity activity) {
        if (this.isActivityValid(activity)) {
            activity.getFragmentManager()
                    .beginTransaction()
                    .add(this, this.toString())
                    .commitAllowingStateLoss();
        }

    }

    /**
     * Delivers the denial only while a callback is held, and cleanup then clears it, so later
     * notify calls do nothing.
     */
    public final void notifyDenied() {
        if (this.callback != null) {
            this.callback.onDenied();
            this.cleanup();
        }

    }

    /**
     * For a null, finishing or destroyed activity the removal is skipped and the fragment stays.
     */
    public void detachFromActivity(Activity activity) {
        if (this.isActivityValid(activity)) {
            activity.getFragmentManager()
                    .beginTransaction()
                    .remove(this)
                    .commitAllowingStateLoss();
        }

    }

    public final void notifyGranted() {
        if (this.callback != null) {
            this.callback.onGranted();
            this.cleanup();
        }

    }

    @SuppressLint("NewApi")
    public final boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isDestroyed() && !activity.isFinishing();
    }

    /**
     * Runs after either outcome and again from onDestroy. Each step copes with a repeat: the
     * fields are already null, removing a code that is not in the list changes nothing, and
     * removal from the activity is skipped once the fragment is no longer added.
     */
    public final void cleanup() {
        this.callback = null;
        if (this.popupView != null) {
            this.popupView.release();
            this.popupView = null;
        }

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            int requestCode = bundle.getInt("request_code");
            // Integer.valueOf selects List.remove(Object); remove(int) would treat the code as an
            // index.
            pendingRequestCodes.remove(Integer.valueOf(requestCode));
        }

        if (this.isAdded()) {
            Activity activity = this.getActivity();
            if (activity != null) {
                this.detachFromActivity(activity);
            }
        }

    }

    /**
     * Adds one to the stored request_index and handles that entry. With three entries, the index
     * starts absent (-1), so successive calls handle 0, 1 and 2, and the fourth call finds 3 >=
     * size and reports granted. Entries that are null, list no permissions or are already granted
     * are skipped by calling requestNext again. Nothing happens if the arguments, a valid activity
     * or popupView are missing.
     */
    public final void requestNext() {
        Bundle arguments = this.getArguments();
        final Activity activity = this.getActivity();
        if (arguments != null && this.isActivityValid(activity) && this.popupView != null) {
            final ArrayList<SinglePermission> singlePermissions = arguments.getParcelableArrayList("request_permissions");
            if (singlePermissions != null && !singlePermissions.isEmpty()) {
                // Without runtime permission support, the whole list counts as granted.
                if (!SdkChecker.isRuntimePermissionSupported()) {
                    this.notifyGranted();
                } else {
                    int currentIndex = arguments.getInt("request_index", -1);
                    int nextIndex = currentIndex + 1;
                    int size = singlePermissions.size();
                    if (size <= nextIndex) {
                        this.notifyGranted();
                    } else {
                        // Stored before any request so that onActivityResult,
                        // onRequestPermissionsResult and run() can find the entry they belong to.
                        arguments.putInt("request_index", nextIndex);
                        final SinglePermission sp = singlePermissions.get(nextIndex);

                        if (sp != null && sp.requiredPermissions != null && sp.requiredPermissions.length != 0
                                && !PermissionChecker.isGranted(activity, sp)) {
                            final int requestCode = this.getArguments()
                                    .getInt("request_code");
                            // The description popup stays up during the system dialog or the
                            // setting popup, and goes away when cleanup releases the popup view.
                            this.popupView.showDescriptionPopup(activity, sp);
                            // For these entries the user first chooses in the setting popup.
                            // Agreeing opens the settings screen under this fragment's request
                            // code so onActivityResult can match it; refusing denies the sequence.
                            if (PermissionChecker.needsSettingsPage(sp)) {
                                this.popupView.showSettingPopup(activity, sp, new ActionListener() {
                                    @Override
                                    public void onGranted() {
                                        PermissionRequestFragment.this.startActivityForResult(PermissionHelper.getSettingsIntent(
                                                activity, PermissionHelper.asList(sp.requiredPermissions)), requestCode);
                                    }

                                    @Override
                                    public void onDenied() {
                                        PermissionRequestFragment.denyRequest(PermissionRequestFragment.this);
                                    }
                                });
                            } else {
                                this.requestPermissions(sp.requiredPermissions, requestCode);
                            }
                        } else {
                            this.requestNext();
                        }

                    }
                }
            } else {
                // An empty or missing list ends the sequence without notifying the callback.
                this.cleanup();
            }
        }
    }

    public void setCallback(ActionListener actionListener) {
        this.callback = actionListener;
    }

    public void setPopupView(PermissionPopupView popupView) {
        this.popupView = popupView;
    }

    public void setRemoveOnResume(boolean removeOnResume) {
        this.removeOnResume = removeOnResume;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = this.getActivity();
        Bundle bundle = this.getArguments();
        if (this.isActivityValid(activity) && bundle != null) {
            int requestCode2 = bundle.getInt("request_code");
            if (requestCode == requestCode2) {
                ArrayList<SinglePermission> sps = bundle.getParcelableArrayList("request_permissions");
                if (sps != null && !sps.isEmpty()) {
                    // requestNext set request_index before the settings screen opened; the bounds
                    // check rejects a missing or out-of-range value.
                    int index = bundle.getInt("request_index");
                    if (index >= 0 && index < sps.size()) {
                        SinglePermission sp = sps.get(index);
                        PermissionHelper.postCheck(PermissionHelper.asList(sp.requiredPermissions), this);
                    }
                }
            }
        }
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = this.getActivity();
        if (activity != null) {
            this.originalOrientation = activity.getRequestedOrientation();
            if (this.originalOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                return;
            }

            PermissionHelper.lockOrientation(activity);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the popups, the request code and the fragment even when destruction cuts the
        // sequence short.
        this.cleanup();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Activity activity = this.getActivity();
        if (activity != null) {
            // Restores unspecified only if it was unspecified at attach and has changed since, so
            // an activity's own orientation is left alone.
            if (this.originalOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] perms, int[] permsGranted) {
        // Empty arrays are ignored, so the sequence keeps waiting without delivering an outcome.
        if (perms.length != 0 && permsGranted.length != 0) {
            Bundle arguments = this.getArguments();
            final Activity activity = this.getActivity();
            if (this.isActivityValid(activity) && arguments != null) {
                if (this.popupView != null) {
                    final int requestCode2 = arguments.getInt("request_code");
                    if (requestCode == requestCode2) {
                        PermissionHelper.handleRequestResult(activity, perms, permsGranted);
                        List<String> required = PermissionHelper.asList(perms);
                        List<String> granted = PermissionChecker.filterGranted(required, permsGranted);
                        // If every permission of the entry was granted, the sequence moves on;
                        // otherwise the outcome depends on the denied subset.
                        if (granted.size() == required.size()) {
                            this.requestNext();
                        } else {
                            List<String> denied = PermissionChecker.filterDenied(required, permsGranted);
                            // When isPermanentlyDenied reports true, the setting popup offers one
                            // more chance. Agreeing opens settings for the permissions in this
                            // result under the same request code, and refusing denies the
                            // sequence.
                            if (PermissionChecker.isPermanentlyDenied(activity, denied)) {
                                ArrayList<SinglePermission> singlePermissions = arguments.getParcelableArrayList(
                                        "request_permissions");
                                if (singlePermissions != null && !singlePermissions.isEmpty()) {
                                    int index = arguments.getInt("request_index");
                                    if (index >= 0 && index < singlePermissions.size()) {
                                        final SinglePermission p = singlePermissions.get(index);
                                        this.popupView.showSettingPopup(activity, p, new ActionListener() {
                                            @Override
                                            public void onGranted() {
                                                PermissionRequestFragment.this.startActivityForResult(PermissionHelper.getSettingsIntent(
                                                        activity, PermissionHelper.asList(perms)), requestCode2);
                                            }

                                            @Override
                                            public void onDenied() {
                                                PermissionRequestFragment.this.notifyDenied();
                                            }
                                        });
                                    }
                                }
                            } else {
                                this.notifyDenied();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs at the first attach and again after each system dialog or settings screen.
        // The started flag keeps requestNext from restarting the sequence, since the result
        // callbacks drive it after that.
        if (!this.removeOnResume) {
            this.detachFromActivity(this.getActivity());
        } else if (!this.started) {
            this.started = true;
            this.requestNext();
        }

    }

    @Override
    public void run() {
        if (this.isAdded()) {
            Activity activity = this.getActivity();
            Bundle bundle = this.getArguments();
            if (activity != null && bundle != null) {
                ArrayList<SinglePermission> singlePermissions = bundle.getParcelableArrayList("request_permissions");
                if (singlePermissions != null && !singlePermissions.isEmpty()) {
                    int index = bundle.getInt("request_index");
                    if (index >= 0 && index < singlePermissions.size()) {
                        SinglePermission sp = singlePermissions.get(index);
                        List<String> permissions = PermissionHelper.asList(sp.requiredPermissions);
                        List<String> granted = PermissionChecker.getGrantedPermissions(activity, permissions);
                        if (granted.size() == permissions.size()) {
                            this.requestNext();
                        } else {
                            this.notifyDenied();
                        }
                    }
                }
            }
        }
    }
}
