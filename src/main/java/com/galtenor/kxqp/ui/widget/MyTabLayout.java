package com.galtenor.kxqp.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.app.util.resource.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's bottom tabs: each tab shows its icon (checked or not, by drawable name), its
 * title and a tip dot; a tap checks it and tells the listener.
 */
public class MyTabLayout extends LinearLayout {

    public static class TabItem {
        public final String title;
        public final String uncheckIcon;
        public final String checkedIcon;

        public TabItem(String title, String uncheckIcon, String checkedIcon) {
            this.title = title;
            this.uncheckIcon = uncheckIcon;
            this.checkedIcon = checkedIcon;
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(int position);
    }

    private final List<TabItem> items = new ArrayList<>();
    private final List<TextView> titles = new ArrayList<>();
    private final List<View> tips = new ArrayList<>();
    private OnCheckedChangeListener listener;
    private int checked = -1;

    public MyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setData(List<TabItem> data) {
        removeAllViews();
        items.clear();
        titles.clear();
        tips.clear();
        items.addAll(data);
        int dot = ResourceUtil.dip2px(getContext(), 8);
        for (int i = 0; i < data.size(); i++) {
            FrameLayout tab = new FrameLayout(getContext());
            TextView title = new TextView(getContext());
            title.setText(data.get(i).title);
            title.setGravity(Gravity.CENTER);
            tab.addView(title, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            View tip = new View(getContext());
            tip.setBackgroundColor(Color.RED);
            tip.setVisibility(GONE);
            FrameLayout.LayoutParams tipParams = new FrameLayout.LayoutParams(dot, dot, Gravity.TOP | Gravity.END);
            tipParams.setMargins(0, dot, dot * 3, 0);
            tab.addView(tip, tipParams);
            final int position = i;
            tab.setOnClickListener(v -> {
                if (position != checked) {
                    selectTab(position);
                    if (listener != null) {
                        listener.onCheckedChanged(position);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            titles.add(title);
            tips.add(tip);
        }
        checked = -1;
    }

    /** Checks the tab at position without telling the listener. */
    public void selectTab(int position) {
        checked = position;
        for (int i = 0; i < titles.size(); i++) {
            TabItem item = items.get(i);
            TextView title = titles.get(i);
            title.setCompoundDrawablesWithIntrinsicBounds(null,
                    ResourceUtil.getDrawable(getContext(), i == position ? item.checkedIcon : item.uncheckIcon), null, null);
            title.setTextColor(i == position ? Color.rgb(0x1E, 0x6F, 0xFF) : Color.GRAY);
        }
    }

    public void showTip(int position) {
        if (position >= 0 && position < tips.size()) {
            tips.get(position).setVisibility(VISIBLE);
        }
    }

    public void hideTip(int position) {
        if (position >= 0 && position < tips.size()) {
            tips.get(position).setVisibility(GONE);
        }
    }
}
