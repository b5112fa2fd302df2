/*
 * Fills the full-screen base dialog with the close_vpn_dialog layout, looked up by name, and wires
 * its cancel and ok views to the inherited callback's onCancel and onConfirm. Taps do nothing when
 * no callback is set, and dismissal is left to the callback.
 */
package app.dialog;

import android.view.View;
import android.widget.FrameLayout;

import com.android.app.util.resource.ResourceUtil;
import com.mibelor.na.R;

import com.galtenor.kxqp.ui.listener.ClickListenerBase;

public class CloseVpnDialogFragment extends BaseDialogFragment {
    @Override
    public void onCreateContent(FrameLayout contentView) {
        View rootView = ResourceUtil.getLayout(activity, "close_vpn_dialog");
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new ClickListenerBase() {
            @Override
            protected void onViewClick(View v) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });

        rootView.findViewById(R.id.tv_ok).setOnClickListener(new ClickListenerBase() {
            @Override
            protected void onViewClick(View v) {
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        contentView.addView(rootView);
    }
}
