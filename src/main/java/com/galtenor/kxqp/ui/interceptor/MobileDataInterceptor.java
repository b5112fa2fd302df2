/*
 * Gates a request behind a network check before it continues down an interceptor chain. With no
 * network it shows a toast and stops. On Wi-Fi, or on any connection that is not mobile data, it
 * proceeds at once. On mobile data alone it shows a confirmation dialog and proceeds only if the
 * user confirms. Because that answer comes later, intercept returns true without waiting for it.
 */
package com.galtenor.kxqp.ui.interceptor;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import app.info.DeviceInfo;
import app.util.ConnectionChecker;
import com.mibelor.na.R;
import com.galtenor.kxqp.ui.dialog.BaseDialog;
import com.galtenor.kxqp.ui.dialog.FlowNetworkContent;

public class MobileDataInterceptor implements Interceptor2<String> {

    private Context context;

    FragmentManager fragmentManager;

    public MobileDataInterceptor(Context context, FragmentManager fragmentManager){
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public boolean intercept(Chain<String> chain) {
        final String request = chain.getRequest();
        if (!ConnectionChecker.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.net_unusable, Toast.LENGTH_SHORT).show();
            return true;
        }
        // Only the case of mobile data without Wi-Fi reaches the dialog. For example, Wi-Fi plus
        // mobile proceeds at once, and so does Ethernet with no mobile.
        if (DeviceInfo.isWifiConnected(context) || !DeviceInfo.isMobileConnected(context)) {
            return chain.proceed(request);
        } else {
            // on mobile data, ask the user before going on
            FlowNetworkContent dialog = new FlowNetworkContent();
            dialog.setButtonConfig(new BaseDialog.ButtonConfig(context) {

                @Override
                public void onConfirm() {
                    dialog.dismiss();
                    // The later chain's result is dropped here, since intercept has already
                    // returned true.
                    chain.proceed(request);
                }

                @Override
                public void onCancel() {
                    dialog.dismiss();
                }
            });
            dialog.show(fragmentManager,"");
        }
        return true;
    }
}
