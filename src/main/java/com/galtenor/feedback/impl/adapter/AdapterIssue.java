/*
 * Single-selection list adapter. Rows take their background and text colour from state lists built
 * from two colours. The row at selectedIndex is marked selected on each bind, which switches its
 * look. setItems and setSelectedIndex both refresh the list through notifyDataSetChanged.
 * getLayout lets subclasses swap the row layout, which must still contain tv_issue.
 */
package com.galtenor.feedback.impl.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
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

public class AdapterIssue extends BaseAdapter {

    private int selectedColor;
    private int unselectedColor;
    protected Context mContext;
    protected List<String> titles = new ArrayList<>();

    /**
     * Starts at 0, so the first row is selected until setSelectedIndex is called.
     */
    private int selectedIndex = 0;

    public AdapterIssue(Context context, Collection<String> list, int selectedColor,
                        int unselectedColor) {
        this.mContext = context;
        if (list != null) {
            titles.addAll(list);
        }
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
    }

    /**
     * 根据主题色返回背景
     */
    protected Drawable getDrawableBg() {
        // Built fresh on each call, so each inflated row gets its own state list.
        StateListDrawable stateDrawable = new StateListDrawable();
        GradientDrawable drawable1 =
                (GradientDrawable) mContext.getResources().getDrawable(R.drawable.feedback_bg_item_issue_selected);
        drawable1.setStroke(DensityUtil.dip2px(mContext, 1), selectedColor);
        // Keeps the RGB of selectedColor and forces alpha 0x22, giving a faint fill under the
        // stroke. For example, 0xFF3366CC becomes 0x223366CC.
        drawable1.setColor((selectedColor & 0x00ffffff) | 0x22000000);//透明度set
        GradientDrawable drawable2 =
                (GradientDrawable) mContext.getResources().getDrawable(R.drawable.feedback_bg_item_issue_normal);
        drawable2.setStroke(DensityUtil.dip2px(mContext, 1), unselectedColor);
        //选中
        stateDrawable.addState(new int[]{android.R.attr.state_selected}, drawable1);
        //非选中图片
        stateDrawable.addState(new int[]{}, drawable2);
        return stateDrawable;
    }

    protected ColorStateList getDrawableFore() {
        int[][] states =
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}};
        // Same order rule here: the selected colour first, the fallback last.
        return new ColorStateList(states, new int[]{selectedColor, unselectedColor});
    }

    /**
     * 根据不同的样式更换布局文件
     */
    protected int getLayout() {
        return R.layout.feedback_item_issue;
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
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView tv_issue;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if(view == null) {
            view = LayoutInflater.from(mContext).inflate(getLayout(), null, false);
            TextView textView = view.findViewById(R.id.tv_issue);
            holder = new ViewHolder();
            holder.tv_issue = textView;
            // Colours are attached only when a row is inflated. Recycled rows keep them, and only
            // their text and selection change below.
            holder.tv_issue.setBackgroundDrawable(getDrawableBg());
            holder.tv_issue.setTextColor(getDrawableFore());
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.tv_issue.setText(titles.get(position));
        // Toggling the selected state is what switches both state lists.
        holder.tv_issue.setSelected(position == selectedIndex);
        return view;
    }

    /**
     * 根据传入的list更新adapter
     */
    public void setItems(Collection<String> titles2) {
        // A null collection is ignored and the current items stay. selectedIndex is not reset, so
        // after a shorter list it can point past the end and no row shows as selected.
        if(titles2 != null) {
            titles.clear();
            titles.addAll(titles2);
            notifyDataSetChanged();
        }
    }

    /**
     * 获取选中下标
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Any index is stored without a range check. An index outside the list leaves no row
        // selected.
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }
}
