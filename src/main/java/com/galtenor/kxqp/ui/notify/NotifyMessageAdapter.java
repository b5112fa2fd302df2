/*
 * Binds push message items into list rows. Each row shows a title, a relative time and the content
 * text. An optional remark adds a poster image and an action label, and each is shown only when
 * its field is non-empty. The adapter supplies the row layout and a page name to its base class.
 */
package com.galtenor.kxqp.ui.notify;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.spush.PushItem;
import com.bumptech.glide.Glide;
import com.galtenor.kxqp.ui.common.adapter.BaseListAdapter;
import com.galtenor.kxqp.ui.common.adapter.CommonViewHolder;
import com.galtenor.kxqp.util.UiUtils;
import com.tool.show_custom.R;

public class NotifyMessageAdapter extends BaseListAdapter<PushItem> {

    public NotifyMessageAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindItem(CommonViewHolder holder, int pos) {
        PushItem data = getItem(pos);
        PushItem.Remark remark = data.remark;

        TextView title = (TextView) holder.getView(R.id.tv_title);
        TextView time = (TextView) holder.getView(R.id.tv_time);
        TextView content = (TextView) holder.getView(R.id.tv_content);
        ImageView poster = (ImageView) holder.getView(R.id.iv_poster);
        View divider = holder.getView(R.id.v_line);
        TextView actionText = (TextView) holder.getView(R.id.tv_more);

        title.setText(data.title);
        // createTime is scaled by 1000 to milliseconds before formatting. The long literal makes
        // the multiplication long, so a large seconds value cannot overflow int arithmetic.
        time.setText(UiUtils.formatRelativeTime(data.createTime * 1000L));
        content.setText(data.content);
        // Every branch sets each view's visibility explicitly, so a reused holder never keeps the
        // poster or action label of an earlier item.
        if (remark == null) {
            poster.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            actionText.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(remark.contentImg)) {
                poster.setVisibility(View.GONE);
            } else {
                poster.setVisibility(View.VISIBLE);
                Glide.with(context).load(remark.contentImg).into(poster);
            }

            // The divider and the action label are always shown or hidden together.
            if (TextUtils.isEmpty(remark.contentActionText)) {
                divider.setVisibility(View.GONE);
                actionText.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
                actionText.setVisibility(View.VISIBLE);
                actionText.setText(remark.contentActionText);
            }
        }
    }

    @Override
    protected String getPageName() {
        return "page_dynamic";
    }

    @Override
    protected int getItemLayoutId(int viewType, ViewGroup parent) {
        return R.layout.message_jar_item_notify_message;
    }
}
