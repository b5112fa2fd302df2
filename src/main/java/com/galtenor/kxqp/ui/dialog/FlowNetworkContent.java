/*
 * Fills a dialog container with a confirm/cancel view, copying the title, message and button
 * labels from the inherited info object and sending button taps back to it. When info is null, the
 * layout's own texts stay and taps do nothing.
 */
package com.galtenor.kxqp.ui.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.app.util.resource.ResourceUtil;
import com.mibelor.na.R;
import com.galtenor.kxqp.ui.listener.ClickListenerBase;

public class FlowNetworkContent extends BaseDialog {
  @Override
  public void fillLayout(FrameLayout layout) {
    View contentView = ResourceUtil.getLayout(context, "flow_network_dialog");
    View cancel = contentView.findViewById(R.id.tv_cancel);

    if (info != null) {
      TextView ok = contentView.findViewById(R.id.tv_ok);
      ok.setText(info.getConfirmText());
      // The cast requires tv_cancel to be a TextView in the flow_network_dialog layout, or a
      // ClassCastException is thrown here.
      TextView cancelText = (TextView) cancel;
      cancelText.setText(info.getCancelText());

      TextView content = contentView.findViewById(R.id.tv_content);

      content.setText(info.getContent());

      TextView title = contentView.findViewById(R.id.tv_title);
      title.setText(info.getTitle());

      View vDivide = contentView.findViewById(R.id.v_divide);
      // A null or empty cancel label hides both the cancel button and its divider, leaving only
      // the confirm button.
      if (TextUtils.isEmpty(info.getCancelText())) {
        vDivide.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
      }
    }

    // Listeners are attached even without info, so info is checked again when the tap happens.
    cancel.setOnClickListener(new ClickListenerBase() {
      @Override
      protected void onViewClick(View view) {
        if (info != null) {
          info.onCancelClick();
        }
      }
    });

    contentView.findViewById(R.id.tv_ok).setOnClickListener(new ClickListenerBase() {
      @Override
      protected void onViewClick(View view) {
        if (info != null) {
          info.onConfirmClick();
        }
      }
    });

    layout.addView(contentView);
  }
}
