package app.me;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.android.app.util.resource.ResourceUtil;
import com.bumptech.glide.Glide;
import com.mibelor.na.R;

import app.util.CouponManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the me page, each a JSONObject with an "id" and a "type": 1 the user, 2 the line
 * card, 3 a header, 4 a function row (its MeMenuItem under "itemBean"). Rows are found, changed,
 * inserted and removed by id; an id that is not there changes nothing.
 */
public class MeAdapter extends RecyclerView.Adapter<MeAdapter.ViewHolder> {

    public final List<JSONObject> items = new ArrayList<>();
    public final MeClickListener clickListener;

    public MeAdapter(MeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setItems(List<JSONObject> pageItems) {
        items.clear();
        if (pageItems != null) {
            items.addAll(pageItems);
        }
        notifyDataSetChanged();
    }

    public int indexOfId(String id) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).getString("id"), id)) {
                return i;
            }
        }
        return -1;
    }

    /** Puts the row in the place of the row with its id. */
    public void refreshItem(JSONObject item) {
        int index = item == null ? -1 : indexOfId(item.getString("id"));
        if (index >= 0) {
            items.set(index, item);
            notifyItemChanged(index);
        }
    }

    public void refreshItemById(String id) {
        int index = indexOfId(id);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    public void removeItem(String id) {
        int index = indexOfId(id);
        if (index >= 0) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    /** Inserts the row before or after the row with anchorId; without that row nothing is inserted. */
    public void insertItem(JSONObject item, String anchorId, boolean before) {
        int anchor = indexOfId(anchorId);
        if (item == null || anchor < 0) {
            return;
        }
        int index = before ? anchor : anchor + 1;
        items.add(index, item);
        notifyItemInserted(index);
    }

    public void setItemDotVisible(String id, boolean visible) {
        int index = indexOfId(id);
        if (index >= 0) {
            items.get(index).getObject("itemBean", MeMenuItem.class).showDot = visible;
            notifyItemChanged(index);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getIntValue("type");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout;
        switch (viewType) {
            case 1:
                layout = R.layout.me_item_user_info;
                break;
            case 2:
                layout = R.layout.me_item_accelerate;
                break;
            case 3:
                layout = R.layout.me_item_header;
                break;
            default:
                layout = R.layout.me_item_function;
                break;
        }
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        JSONObject item = items.get(position);
        Context context = holder.itemView.getContext();
        View clickView = holder.itemView;
        boolean shown = true;
        switch (item.getIntValue("type")) {
            case 1:
                holder.title.setText(item.getString("title"));
                String icon = item.getString("icon");
                // A logged-in user's icon is a URL; the default head is a drawable's name.
                if (!TextUtils.isEmpty(icon) && icon.startsWith("http")) {
                    Glide.with(context).load(icon).placeholder(R.drawable.icon_head).error(R.drawable.icon_head).into(holder.icon);
                } else {
                    holder.icon.setImageResource(R.drawable.icon_head);
                }
                break;
            case 2:
                holder.itemView.setBackgroundResource(item.getIntValue("background"));
                holder.icon.setImageResource(item.getIntValue("vipGradeIcon"));
                holder.title.setText(item.getString("routingDesc"));
                holder.title.setTextColor(item.getIntValue("routingDescColor"));
                holder.subTitle.setVisibility(item.containsKey("routingSubDesc") ? View.VISIBLE : View.GONE);
                holder.subTitle.setText(item.getString("routingSubDesc"));
                holder.subTitle.setTextColor(item.getIntValue("routingSubDescColor"));
                holder.button.setText(item.getString("routingBtnText"));
                holder.button.setTextColor(item.getIntValue("routingBtnTextColor"));
                holder.button.setBackgroundResource(item.getIntValue("routingBtnBackground"));
                clickView = holder.button;
                break;
            case 3:
                holder.title.setText(item.getString("title"));
                clickView = null;
                break;
            default:
                MeMenuItem bean = item.getObject("itemBean", MeMenuItem.class);
                holder.title.setText(bean.title);
                holder.subTitle.setText(bean.subTitle);
                holder.subTitle.setVisibility(TextUtils.isEmpty(bean.subTitle) ? View.GONE : View.VISIBLE);
                holder.icon.setImageResource(TextUtils.isEmpty(bean.iconName) ? 0 : ResourceUtil.getIdOfDrawable(context, bean.iconName));
                holder.dot.setVisibility(bean.showDot ? View.VISIBLE : View.GONE);
                // The coupon row shows while the coupon entrance is open.
                if ("coupon".equals(bean.itemId)) {
                    shown = Boolean.TRUE.equals(CouponManager.getEntranceVisible().getValue());
                }
                break;
        }
        holder.itemView.setVisibility(shown ? View.VISIBLE : View.GONE);
        holder.itemView.getLayoutParams().height = shown ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        if (clickView != null) {
            clickView.setOnClickListener(v -> clickListener.onItemClick(v, item));
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView title;
        public final TextView subTitle;
        public final TextView button;
        public final View dot;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.me_item_icon);
            title = itemView.findViewById(R.id.me_item_title);
            subTitle = itemView.findViewById(R.id.me_item_sub_title);
            button = itemView.findViewById(R.id.me_item_button);
            dot = itemView.findViewById(R.id.me_item_dot);
        }
    }
}
