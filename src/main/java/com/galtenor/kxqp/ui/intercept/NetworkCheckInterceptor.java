/*
 * Gates String data on connectivity. With no network it shows a toast and stops the chain. On
 * mobile data without Wi-Fi it shows a confirm dialog and stops, continuing only if the user
 * confirms. Otherwise it forwards at once.
 */
package com.galtenor.kxqp.ui.intercept;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.mibelor.na.R;
import com.galtenor.kxqp.ui.dialog.BaseDialogFragment;
import com.galtenor.kxqp.ui.dialog.FlowNetworkDialog;
import com.galtenor.kxqp.util.info.PhoneInfo;

public class NetworkCheckInterceptor implements Interceptor<String> {

    private static final String TAG = "SubscribeInterceptor";
    FragmentManager fragmentManager;
    private Context mContext;

    public NetworkCheckInterceptor(Context context, FragmentManager manager) {
        this.mContext = context;
        this.fragmentManager = manager;
    }

    @Override
    public boolean intercept(Node<String> nextNode) {
        String pkg = nextNode.getData();
        if (!PhoneInfo.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.net_unusable, Toast.LENGTH_SHORT).show();
            // Returning true ends the chain right away, so the following interceptors do not run.
            return true;
        }
        if (!PhoneInfo.isWifiConnected(mContext) && PhoneInfo.isMobileConnected(mContext)) {
            final FlowNetworkDialog flowNetworkDialog = new FlowNetworkDialog();
            flowNetworkDialog.setCallback(new BaseDialogFragment.Callback(mContext) {
                @Override
                public void sure() {
                    flowNetworkDialog.dismiss();
                    // Resumes the chain later, from the dialog. Its result is dropped because
                    // intercept has already returned true.
                    nextNode.accept(pkg);
                }

                @Override
                public void cancle() {
                    flowNetworkDialog.dismiss();
                }
            });
            flowNetworkDialog.show(fragmentManager, "");
            return true;
        }
        // Wi-Fi is connected, so the request passes through with its result returned.
        return nextNode.accept(pkg);
    }
}
