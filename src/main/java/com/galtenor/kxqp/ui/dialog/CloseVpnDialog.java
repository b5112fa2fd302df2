/*
 * Confirmation dialog on the full-screen base whose two buttons only forward to the callback's
 * cancle or sure and do nothing when no callback is set. It never dismisses itself, so the
 * callback must do so.
 */
package com.galtenor.kxqp.ui.dialog;

import android.view.View;
import android.widget.FrameLayout;

import com.mibelor.na.R;
import com.galtenor.kxqp.ui.interfaces.OnClickFilterListener;
import com.galtenor.kxqp.util.resource.ResourceUtil;

public class CloseVpnDialog extends BaseDialogFragment {

    private static final String TAG = "CloseVpnDialog";
    public static final String KEY_PKG = "pkg";

    @Override
    public void setContent(FrameLayout pRootView) {
        View rootView = ResourceUtil.getLayout(mContext, "close_vpn_dialog");
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickFilterListener() {
            @Override
            protected void onFilterClick(View v) {
                if (callback != null) {
                    callback.cancle();
                }
            }
        });
        rootView.findViewById(R.id.tv_ok).setOnClickListener(new OnClickFilterListener() {
            @Override
            protected void onFilterClick(View v) {
                if (callback != null) {
                    callback.sure();
                }
            }
        });

        // The inflated layout is added to the root after its listeners are wired.
        pRootView.addView(rootView);
    }
}
