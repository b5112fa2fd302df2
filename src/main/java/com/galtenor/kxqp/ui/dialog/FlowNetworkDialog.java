/*
 * Fills the container of a BaseDialogFragment with a confirm/cancel layout. The title, content and
 * both button texts come from the inherited callback, and both button clicks are routed back to
 * it.
 */
package com.galtenor.kxqp.ui.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mibelor.na.R;
import com.galtenor.kxqp.ui.interfaces.OnClickFilterListener;
import com.galtenor.kxqp.util.resource.ResourceUtil;

public class FlowNetworkDialog extends BaseDialogFragment {
    private static final String TAG = "CloseVpnDialog";


    @Override
    public void setContent(FrameLayout mContainerView) {
        View content = ResourceUtil.getLayout(mContext, "flow_network_dialog");
        View cancel  = content.findViewById(R.id.tv_cancel);
        // Without a callback, the layout keeps its own texts and clicks do nothing. An empty
        // cancel text hides the cancel button and its divider, leaving only OK.
        if (callback != null) {
            ((TextView) content.findViewById(R.id.tv_ok)).setText(callback.getSure());
            ((TextView) cancel).setText(callback.getCancle());
            ((TextView) content.findViewById(R.id.tv_content)).setText(callback.getContent());
            ((TextView) content.findViewById(R.id.tv_title)).setText(callback.getTitle());
            View divide = content.findViewById(R.id.v_divide);
            if (TextUtils.isEmpty(callback.getCancle())) {
                divide.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
            }
        }

        // Neither handler dismisses the dialog here; the callback's cancle() and sure() decide
        // what happens next.
        cancel.setOnClickListener(new OnClickFilterListener() {
            @Override
            protected void onFilterClick(View v) {
                if (callback != null) {
                    callback.cancle();
                }
            }
        });

        TextView ok = content.findViewById(R.id.tv_ok);
        ok.setOnClickListener(new OnClickFilterListener() {
            @Override
            protected void onFilterClick(View v) {
                if (callback != null) callback.sure();
            }
        });

        mContainerView.addView(content);
    }
}
