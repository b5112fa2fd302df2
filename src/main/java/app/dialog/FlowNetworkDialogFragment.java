/*
 * Full-screen network-switch prompt: it fills the base dialog with the flow_network_dialog layout,
 * takes its title, message and both button labels from the inherited callback, and forwards button
 * taps to the callback's onCancel and onConfirm.
 */
package app.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.app.util.resource.ResourceUtil;
import com.mibelor.na.R;

import com.galtenor.kxqp.ui.listener.ClickListenerBase;

/**
 * <p> 切换网络提醒弹窗
 */
public class FlowNetworkDialogFragment extends BaseDialogFragment {
    @Override
    public void onCreateContent(FrameLayout contentView) {
        View rootView = ResourceUtil.getLayout(activity, "flow_network_dialog");
        View cancelTv = rootView.findViewById(R.id.tv_cancel);
        // Without a callback the layout's own texts stay in place and both buttons remain visible.
        if (callback != null) {
            TextView confirmTv = rootView.findViewById(R.id.tv_ok);
            confirmTv.setText(callback.getContinueText());
            ((TextView) cancelTv).setText(callback.getRecoverWifiText());
            ((TextView) rootView.findViewById(R.id.tv_content)).setText(callback.getNoWifiText());
            ((TextView) rootView.findViewById(R.id.tv_title)).setText(callback.getTitleText());
            View divide = rootView.findViewById(R.id.v_divide);
            // An empty recover-wifi text hides the cancel button and its divider, leaving only the
            // ok button. getRecoverWifiText is called again here, so an override should return the
            // same value each time.
            if (TextUtils.isEmpty(callback.getRecoverWifiText())) {
                divide.setVisibility(View.GONE);
                cancelTv.setVisibility(View.GONE);
            }
        }
        cancelTv.setOnClickListener(new ClickListenerBase() {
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
