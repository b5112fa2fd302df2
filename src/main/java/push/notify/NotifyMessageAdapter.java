/*
 * Binds push messages to list rows. The title, formatted time and text always show. A poster
 * image, and an action label with its divider line, appear only when the item's remark supplies
 * them. NotifyPushType supplies this adapter for its message category.
 */
package push.notify;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.spush.PushItem;
import com.bumptech.glide.Glide;
import com.tool.show_custom.R;

import app.util.ResourceUtil2;

import ui.recycler.BaseRecyclerAdapter;
import ui.recycler.ItemViewHolder;

public class NotifyMessageAdapter extends BaseRecyclerAdapter<PushItem> {
    public NotifyMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId(int type, ViewGroup parent) {
        return R.layout.message_jar_item_notify_message;
    }

    @Override
    public void bindItem(ItemViewHolder holder, int position) {
        PushItem item = getItem(position);
        PushItem.Remark remark = item.remark;
        TextView tvTitle = (TextView) holder.findView(R.id.tv_title);
        TextView tvTime = (TextView) holder.findView(R.id.tv_time);
        TextView tvContent = (TextView) holder.findView(R.id.tv_content);
        ImageView ivPoster = (ImageView) holder.findView(R.id.iv_poster);
        View viewLine = holder.findView(R.id.v_line);
        TextView tvAction = (TextView) holder.findView(R.id.tv_more);
        tvTitle.setText(item.title);
        // createTime is multiplied by 1000 before formatting. The L suffix makes the product a
        // long, so 1,700,000,000 becomes 1,700,000,000,000 instead of overflowing an int.
        tvTime.setText(ResourceUtil2.formatTimestamp(1000L * item.createTime));
        tvContent.setText(item.content);
        // With no remark, all three optional views are hidden. Every branch sets each optional
        // view's visibility, so nothing relies on what a previous bind left behind.
        if (remark == null) {
            ivPoster.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
            tvAction.setVisibility(View.GONE);
        } else {
            // TextUtils.isEmpty is true for both null and "", so either one hides the poster and
            // skips the Glide load.
            if (TextUtils.isEmpty(remark.contentImg)) {
                ivPoster.setVisibility(View.GONE);
            } else {
                ivPoster.setVisibility(View.VISIBLE);
                Glide.with(context).load(remark.contentImg).into(ivPoster);
            }
            // The divider and the action text share one condition, so they always show or hide
            // together.
            if (TextUtils.isEmpty(remark.contentActionText)) {
                viewLine.setVisibility(View.GONE);
                tvAction.setVisibility(View.GONE);
            } else {
                viewLine.setVisibility(View.VISIBLE);
                tvAction.setVisibility(View.VISIBLE);
                tvAction.setText(remark.contentActionText);
            }
        }
    }

    @Override
    public String getViewTag() {
        return "page_activity";
    }
}
