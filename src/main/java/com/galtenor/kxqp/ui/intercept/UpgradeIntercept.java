/*
 * Asks the user to confirm an upgrade of the package named by the node's data. With no network
 * connection it shows a toast and stops. Otherwise it shows a ConfirmDialog with the update text.
 * Confirming hands the package name to the node, and cancelling starts GlobalDownloadSupport's
 * confirmDownload for the same package. intercept returns true on every path.
 */
package com.galtenor.kxqp.ui.intercept;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import com.mibelor.na.R;
import app.download5.GlobalDownloadSupport;
import com.galtenor.kxqp.ui.dialog.ConfirmDialog;
import com.galtenor.kxqp.util.info.PhoneInfo;

public class UpgradeIntercept implements Interceptor<String>{
    private static final String TAG = "SubscribeInterceptor";
    private Context mContext;
    FragmentManager fragmentManager;

    /**
     * The context must be a FragmentActivity, because the cancel path casts it to one.
     */
    public UpgradeIntercept(Context context,FragmentManager fragmentManager) {
        mContext = context;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public boolean intercept(Node<String> node) {
        final String pkgName = node.getData();
        if (!PhoneInfo.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.net_unusable, Toast.LENGTH_SHORT).show();
            return true;
        }

        ConfirmDialog dialog = new ConfirmDialog(fragmentManager);
        dialog.setOnConfirm(new Function1<ConfirmDialog, Unit>() {
            @Override
            public Unit invoke(ConfirmDialog confirmDialog) {
                confirmDialog.dismiss();
                node.accept(pkgName);
                return Unit.INSTANCE;
            }
        }).setOnCancel(new Function1<ConfirmDialog, Unit>() {
            @Override
            public Unit invoke(ConfirmDialog confirmDialog) {
                confirmDialog.dismiss();
                GlobalDownloadSupport.getInstanceWithContext(mContext)
                        .bindContext(mContext)
                        .confirmDownload(pkgName, (FragmentActivity) mContext, started -> Unit.INSTANCE);
                return Unit.INSTANCE;
            }
        }).setText(mContext.getResources().getString(R.string.is_update));
        dialog.show();
        return true;
    }
}
