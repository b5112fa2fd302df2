/*
 * List adapter that shows a copy of the given titles as text rows, each with a themed background
 * and text colour. The constructor loads the background resource once. When that resource is a
 * GradientDrawable, it gets a stroke of dip2px(1) in the theme colour. getView then gives every
 * bound row a drawable built from that template. getHelpTitle is a bounds-checked lookup.
 */
package com.galtenor.feedback.impl.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtenor.feedback.R;
import com.galtenor.feedback.impl.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AdapterHelp extends BaseAdapter {

    private int themeColor;
    private Context mContext;
    //图片
    private Drawable drawableBg;
    private List<String> titles = new ArrayList<>();

    public AdapterHelp(Context context, Collection<String> list, int color) {
        this.mContext = context;
        // The list is copied, so later changes to the caller's collection don't show here. A null
        // list throws at this call.
        titles.addAll(list);
        this.themeColor = color;
        drawableBg = mContext.getResources().getDrawable(R.drawable.feedback_bg_item_help);
        if (drawableBg instanceof GradientDrawable) {
            ((GradientDrawable) drawableBg).setStroke(DensityUtil.dip2px(context, 1), themeColor);
        }
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class ViewHolder {
        TextView tv_help;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        ViewHolder holder;
        if(view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.feedback_item_help, null, false);
            TextView tv_help = view.findViewById(R.id.tv_help);
            holder = new ViewHolder();
            holder.tv_help = tv_help;
            view.setTag(holder);
        } else {
            // Recycled rows carry the ViewHolder stored in their tag when they were inflated.
            holder = (ViewHolder) view.getTag();
        }
        holder.tv_help.setText(titles.get(i));
        // Set on every bind, so recycled rows also get the themed background, each row its own instance.
        Drawable.ConstantState bgState = drawableBg.getConstantState();
        holder.tv_help.setBackgroundDrawable(bgState != null ? bgState.newDrawable() : drawableBg);
        holder.tv_help.setTextColor(themeColor);
        return view;
    }

    /**
     * 获取帮助文档title
     */
    public String getHelpTitle(int position) {
        // Unlike getItem, an out-of-range position such as -1 returns null instead of throwing.
        if(position >= 0 && position < titles.size()) {
            return titles.get(position);
        }
        return null;
    }
}
