/*
 * A permission cell whose click always opens the system screen that lets this app install packages
 * from unknown sources, whatever permissions the cell was given.
 */
package com.galtenor.kxqp.ui.permission_setting;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import viewmodel.ActivityResult;
import viewmodel.ActivityResultRequest;
import observer.DialogResultObserver;

import ui.adapter.ItemAdapter;
import ui.adapter.ItemViewHolder;

public class InstallCell extends PermissionCell {

    public InstallCell(String title, String description, String[] permissions, boolean selected) {
        super(title, description, permissions, selected);
    }

    /**
     * The result code is ignored: when the settings screen returns, selected is recomputed from
     * canRequestPackageInstalls, so the cell shows whatever state the user left there.
     */
    @Override
    public void onClickRequest(final View view, final ItemViewHolder holder) {
        ItemAdapter adapter = (ItemAdapter) holder.getAdapter();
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
    }

}
