/*
 * Binds the rows of an options list into one shared row layout, where each row is a section title,
 * a horizontal rule, or an entry with an icon, a name, optional sub-text and a dot badge. The data
 * list and the row layout reach the binding through ListBaseAdapter. Each OptionItem's viewType
 * picks one branch in onBindItemHolder, which shows one sub-view of the layout and hides the
 * others.
 */
package com.galtenor.kxqp.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.na.R;

public class MeOptionDataAdapter extends ListBaseAdapter<MeOptionDataAdapter.OptionItem> {
    /**
     * These are the values onBindItemHolder reads from OptionItem.viewType to decide which part of
     * the single item_me_option layout is visible.
     */
    public static final int VIEW_TYPE_ITEM = 0;
    public static final int VIEW_TYPE_TITLE = 1;
    public static final int VIEW_TYPE_HR = 2;

    public MeOptionDataAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        // Rows are recycled, so each branch sets the visibility of every sub-view it does not use.
        // A row bound as a title after being an entry therefore shows no leftover icon or dot. A
        // viewType other than 0, 1 or 2 matches no case and leaves the row as it was last bound.
        OptionItem item = getDataList().get(position);
        switch (item.viewType) {
            case VIEW_TYPE_TITLE:
                TextView tvTitle = (TextView) holder.getView(R.id.view_type_title);
                holder.getView(R.id.view_type_item).setVisibility(View.GONE);
                tvTitle.setVisibility(View.VISIBLE);
                holder.getView(R.id.view_type_hr).setVisibility(View.GONE);
                holder.getView(R.id.view_dot).setVisibility(View.GONE);
                tvTitle.setText(item.name);
                break;
            case VIEW_TYPE_HR:
                holder.getView(R.id.view_type_item).setVisibility(View.GONE);
                holder.getView(R.id.view_type_title).setVisibility(View.GONE);
                holder.getView(R.id.view_type_hr).setVisibility(View.VISIBLE);
                holder.getView(R.id.view_dot).setVisibility(View.GONE);
                break;
            case VIEW_TYPE_ITEM:
                holder.getView(R.id.view_type_item).setVisibility(View.VISIBLE);
                holder.getView(R.id.view_type_title).setVisibility(View.GONE);
                holder.getView(R.id.view_type_hr).setVisibility(View.GONE);
                ImageView ivIcon = (ImageView) holder.getView(com.galtenor.kxqp.ui.R.id.icon);
                ivIcon.setImageDrawable(item.icon);
                TextView tvName = (TextView) holder.getView(R.id.tv_name);
                tvName.setText(item.name);
                // The dot badge appears only on entry rows, and only while showDot is true.
                holder.getView(R.id.view_dot).setVisibility(item.showDot ? View.VISIBLE : View.GONE);
                TextView subNameTv = (TextView) holder.getView(R.id.sub_txt);
                // A null or empty subName makes the sub-text INVISIBLE rather than GONE, so it
                // keeps its space in the row and its earlier text stays hidden.
                if (!TextUtils.isEmpty(item.subName)) {
                    subNameTv.setVisibility(View.VISIBLE);
                    subNameTv.setText(item.subName);
                } else {
                    subNameTv.setVisibility(View.INVISIBLE);
                }
                break;
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.item_me_option;
    }


    /**
     * The fields that are read depend on viewType: a title row uses only name, a rule row uses
     * none, and an entry row uses icon, name, subName and showDot.
     */
    public static class OptionItem {
        public Drawable icon;
        public String name;
        public String subName;
        public int link_type;
        public String link;
        public int viewType;
        public String event;
        public boolean showDot;
    }
}
