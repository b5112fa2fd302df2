/*
 * A list row for one group of permissions that shows a title, a description and a button label
 * taken from its selected state. When clicked, it sends the user to grant or review the group.
 * Clicks go through the adapter's view model, which starts a settings screen or a runtime
 * permission request and reports back through an observer. Each report sets selected, and every
 * change to selected also notifies bound views. SimplePermissionModel adds one round trip through
 * the app's details screen when a request can only be granted in settings.
 */
package com.galtenor.kxqp.ui.permission_setting;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import viewmodel.ActivityResult;
import viewmodel.ActivityResultRequest;
import viewmodel.BaseViewModel;
import permission.PermissionChecker;
import viewmodel.PermissionEvent;
import viewmodel.PermissionModel;

import observer.DialogResultObserver;

import ui.adapter.ItemViewHolder;
import ui.adapter.ItemAdapter;

import cell.BaseCell;

public class PermissionCell extends BaseCell {

    private String title;
    private String description;
    private String[] permissions;

    public PermissionCell(String title, String description, String[] permissions, boolean selected) {
        this.title = title;
        this.permissions = permissions;
        this.description = description;
        // Goes through the overridden setSelected, so the property notification also fires during
        // construction.
        setSelected(selected);
    }

    public String getButton() {
        // Returns the enabled label when selected is true, and the go-to-settings label otherwise.
        return isSelected() ? "已开启>" : "去设置>";
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public void onClickRequest(final View view, final ItemViewHolder holder) {
        ItemAdapter adapter = (ItemAdapter) holder.getAdapter();
        final BaseViewModel viewModel = adapter.getModel();
        // Only the first entry is checked. A group led by REQUEST_INSTALL_PACKAGES takes the same
        // unknown-sources path as InstallCell and skips the runtime request, since that permission
        // is switched in system settings.
        if (permissions.length > 0 && Manifest.permission.REQUEST_INSTALL_PACKAGES
                .equals(permissions[0])) {
            final Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                    .setData(Uri.fromParts("package",
                            adapter.getModel().getApplication().getPackageName(), null));
            adapter.getModel()
                    .requestActivityResult(new ActivityResultRequest(intent))
                    .result()
                    .observe(new DialogResultObserver<ActivityResult>() {
                        @Override
                        public void onChanged(ActivityResult result) {
                            setSelected(view.getContext().getPackageManager()
                                    .canRequestPackageInstalls());
                        }
                    });
            return;
        }
        // A selected cell opens this app's details screen instead of asking again, and on return
        // re-checks the group with PermissionChecker, so a revocation made there clears the cell.
        if (isSelected()) {
            final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package",
                            viewModel.getApplication().getPackageName(), null));
            viewModel.requestActivityResult(new ActivityResultRequest(intent))
                    .result()
                    .observe(new DialogResultObserver<ActivityResult>() {
                        @Override
                        public void onChanged(ActivityResult result) {
                            setSelected(PermissionChecker
                                    .hasPermissions(viewModel.requireActivity(),
                                            permissions));
                        }
                    });
        } else {
            // An unselected cell asks at runtime and takes the event's granted flag as its new
            // state; SimplePermissionModel decides which events reach this observer.
            viewModel.requestPermission(new SimplePermissionModel(permissions))
                    .result()
                    .observe(new DialogResultObserver<PermissionEvent>() {
                        @Override
                        public void onChanged(PermissionEvent event) {
                            setSelected(event.isGranted());
                        }
                    });
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Fires notifyPropertyChanged with id 5 after each change, so observers bound to that id
        // refresh.
        notifyPropertyChanged(5);
    }

    public static class SimplePermissionModel extends PermissionModel {

        /**
         * Per-model flag that allows at most one detour through the settings screen; once it is
         * set, later needs-settings events are delivered instead.
         */
        private boolean requested;

        public SimplePermissionModel(String... permissions) {
            super(permissions);
        }

        @Override
        public void onReceivePermissionEvent(PermissionEvent event) {
            super.onReceivePermissionEvent(event);
            final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package",
                            requireViewModel().getApplication().getPackageName(), null));
            // On the first needs-settings event, opens the details screen and, on return,
            // re-requests with this same model in check-only mode, so the next event reports the
            // state chosen there.
            if (event.needsSettings()) {
                if (!requested) {
                    requested = true;
                    requireViewModel().requestActivityResult(new ActivityResultRequest(intent))
                            .result()
                            .observe(new DialogResultObserver<ActivityResult>() {
                                @Override
                                public void onChanged(ActivityResult result) {
                                    setOnlyCheck(true);
                                    requireViewModel()
                                            .requestPermission(SimplePermissionModel.this);
                                }
                            });
                } else {
                    deliveryEvent(event);
                }
            } else if (event.isGranted()) {
                deliveryEvent(event);
            } else {
                // A plain denial is not delivered, so the cell keeps its state. Setting the flag
                // makes a later needs-settings event get delivered rather than open settings.
                requested = true;
            }
        }

    }

}
