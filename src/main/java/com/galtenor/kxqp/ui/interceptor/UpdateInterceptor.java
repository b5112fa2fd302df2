/*
 * Asks the user whether to update before the request continues down the interceptor chain. With no
 * network it shows a toast and stops. Otherwise it always shows a confirmation dialog. Confirm
 * passes the request on. Cancel skips the chain and instead asks GlobalDownloadSupport to confirm
 * a download of the same request. Intercept always returns true because the outcome arrives later
 * through the dialog.
 */
package com.galtenor.kxqp.ui.interceptor;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.info.DeviceInfo;
import app.util.ConnectionChecker;
import com.mibelor.na.R;
import app.download5.GlobalDownloadSupport;
import app.dialog.ConfirmDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class UpdateInterceptor implements Interceptor2<String> {

    private Context context;

    FragmentManager fragmentManager;

    public UpdateInterceptor(Context context, FragmentManager fragmentManager){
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
        ConfirmDialog confirmDialog2 = new ConfirmDialog(fragmentManager);
        confirmDialog2.setOnConfirmListener(new Function1<ConfirmDialog, Unit>() {
                    @Override
                    public Unit invoke(ConfirmDialog dialog) {
                        dialog.dismiss();
                        chain.proceed(request);
                        return Unit.INSTANCE;
                    }
                }).setOnCancelListener(new Function1<ConfirmDialog, Unit>() {
                    @Override
                    public Unit invoke(ConfirmDialog dialog) {
                        dialog.dismiss();
                        // The cast requires the context given to the constructor to be a
                        // FragmentActivity whenever cancel is chosen. The callback ignores whether
                        // the download started.
                        GlobalDownloadSupport.getInstanceWithContext(context)
                                .bindContext(context)
                                .confirmDownload(request, (FragmentActivity) context, started -> Unit.INSTANCE);
                        return Unit.INSTANCE;
                    }
                }).setMessage(context.getResources().getString(R.string.is_update));
        confirmDialog2.showDialog();
        return true;
    }
}
