/*
 * Stand-in for the LRecyclerView library (com.github.jdsjlzx, not served by the registries here):
 * the footer under a list that shows whether more items load, none are left or the network failed.
 */
package com.github.jdsjlzx.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.jdsjlzx.progressindicator.AVLoadingIndicatorView;

public class LoadingFooter extends LinearLayout {

    public enum State {
        Normal, Loading, NoMore, NetWorkError
    }

    private final AVLoadingIndicatorView progress;
    private final TextView text;
    private State state = State.Normal;

    public LoadingFooter(Context context) {
        this(context, null);
    }

    public LoadingFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        progress = new AVLoadingIndicatorView(context);
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        addView(progress, new LayoutParams(size, size));
        text = new TextView(context);
        text.setTextColor(Color.GRAY);
        text.setPadding(padding, 0, 0, 0);
        addView(text);
        setState(State.Normal);
    }

    public void setProgressStyle(int style) {
        progress.setIndicatorId(style);
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        progress.setVisibility(state == State.Loading ? View.VISIBLE : View.GONE);
        switch (state) {
            case Loading:
                text.setText("加载中…");
                break;
            case NoMore:
                text.setText("没有更多了");
                break;
            case NetWorkError:
                text.setText("网络异常，点击重试");
                break;
            default:
                text.setText("");
        }
        setVisibility(state == State.Normal ? View.INVISIBLE : View.VISIBLE);
    }
}
