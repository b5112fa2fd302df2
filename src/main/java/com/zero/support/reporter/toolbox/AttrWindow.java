/*
 * Shows every area that Reporter knows of in a half-transparent overlay window one third of the
 * screen high. Each area is one text row with its name and every supported key and current value.
 * onCreate builds a RecyclerView with a CellAdapter and registers a binder for AreaAttrHolder
 * cells. It submits a snapshot from refresh() and then resubmits a whole new snapshot each time
 * Reporter signals an area change.
 */
package com.zero.support.reporter.toolbox;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zero.support.core.app.window.BaseWindow;
import com.zero.support.recycler.Cell;
import com.zero.support.recycler.CellAdapter;
import com.zero.support.recycler.ItemViewBinder;
import com.zero.support.recycler.ItemViewHolder;
import com.zero.support.recycler.manager.StickyHeadersLinearLayoutManager;
import com.zero.support.reporter.AreaAttr;
import com.zero.support.reporter.Reporter;

import java.util.ArrayList;
import java.util.List;

public class AttrWindow extends BaseWindow {
    public AttrWindow(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setEnabled(false);
        recyclerView.setLayoutManager(new StickyHeadersLinearLayoutManager<>(getContext()));
        CellAdapter adapter = new CellAdapter();
        recyclerView.setAdapter(adapter);
        // The binder is keyed by AreaAttrHolder, and refresh() only ever submits AreaAttrHolder
        // items, so the cast in onBindViewHolder holds.
        adapter.add(AreaAttrHolder.class, new ItemViewBinder() {
            @NonNull
            @Override
            public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView view = new TextView(parent.getContext());
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row spans the full width
                // and grows with its text.
                view.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                view.setTextColor(Color.WHITE);
                return new ItemViewHolder(view);
            }

            @Override
            public void onBindViewHolder(@NonNull ItemViewHolder holder, int position, @NonNull List<Object> payloads) {
                super.onBindViewHolder(holder, position, payloads);
                AreaAttr areaAttr = ((AreaAttrHolder) holder.getItem()).areaAttr;
                TextView textView = (TextView) holder.itemView;
                textView.setTextIsSelectable(true);
                // The text is built at bind time, so the values shown are those read when the row
                // was last bound, not live ones.
                textView.setText(toAreaString(areaAttr));
            }
        });
        adapter.submitList(refresh());
        // Both additions and removals rebuild the full list; the changed attr and the add flag are
        // not used.
        Reporter.addOnAreaChangeListener(new Reporter.OnAreaChangeListener() {
            @Override
            public void onChange(AreaAttr attr, boolean add) {
                adapter.submitList(refresh());
            }
        });
        // The 64-pixel margins inset the list inside the black root on every side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = 64;
        params.leftMargin = 64;
        params.rightMargin = 64;
        params.bottomMargin = 64;
        recyclerView.setLayoutParams(params);
        getRoot().setBackgroundColor(Color.BLACK);
        setContentView(recyclerView);
    }

    @Override
    public WindowManager.LayoutParams generateLayoutParams() {
        WindowManager.LayoutParams params = super.generateLayoutParams();
        // A third of the display height, for example 1920 px gives a 640 px window; width -1 fills
        // the screen and alpha 0.5 keeps what lies beneath visible.
        params.height = getContext().getResources().getDisplayMetrics().heightPixels / 3;
        params.width = -1;
        params.alpha = 0.5F;
        return params;
    }

    /**
     * Formats one area as a block, for example an area "home" with key "running" gives "home:", a
     * dash line, "    running:  <value>", a dash line and a blank line.
     */
    private String toAreaString(AreaAttr areaAttr) {
        StringBuilder builder = new StringBuilder();
        builder.append(areaAttr.getAreaName()).append(":").append("\n");
        builder.append("-----------------------------").append("\n");
        List<String> keys = areaAttr.provider().getSupportKeys();
        for (String key : keys) {
            builder.append("    ").append(key).append(":  ").append(areaAttr.provider().getAttrValue(key)).append("\n");
        }
        return builder.append("-----------------------------").append("\n\n").toString();
    }

    /**
     * Wraps each current AreaAttr in a fresh holder, so every change submits a new list built from
     * Reporter.values().
     */
    private List<AreaAttrHolder> refresh() {
        List<AreaAttr> values = Reporter.values();
        List<AreaAttrHolder> holders = new ArrayList<>(values.size());
        for (AreaAttr areaAttr : values) {
            holders.add(new AreaAttrHolder(areaAttr));
        }
        return holders;
    }

    /**
     * Cell wrapper that lets an AreaAttr ride through the CellAdapter; clicks do nothing and long
     * clicks return false, so they are not consumed.
     */
    private static class AreaAttrHolder implements Cell {
        private final AreaAttr areaAttr;

        public AreaAttrHolder(AreaAttr attr) {
            this.areaAttr = attr;
        }

        @Override
        public void onItemClick(View itemView, ItemViewHolder holder) {

        }

        @Override
        public boolean onLongItemClick(View itemView, ItemViewHolder holder) {
            return false;
        }
    }
}
