/*
 * Stand-in for the LRecyclerView library (com.github.jdsjlzx, not served by the registries here):
 * a RecyclerView that asks its listener to refresh when pulled down at the top, and to load more
 * when scrolled to the last item, showing the state of loading in its footer (LoadingFooter).
 */
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnNetWorkErrorListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.view.LoadingFooter;

public class LRecyclerView extends RecyclerView {

    /** Hears the list scroll; up and down are the direction the content moves. */
    public interface LScrollListener {
        default void onScrollUp() {
        }

        default void onScrollDown() {
        }

        void onScrolled(int distanceX, int distanceY);

        void onScrollStateChanged(int state);
    }

    private boolean pullRefreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingData;
    private boolean noMore;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private LScrollListener scrollListener;
    private LoadingFooter footer;
    private LoadingFooter refreshHeader;
    private int refreshProgressStyle;
    private int loadingMoreProgressStyle;
    private int arrowImageResource;
    private float downY;

    public LRecyclerView(Context context) {
        this(context, null);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter instanceof LRecyclerViewAdapter) {
            ((LRecyclerViewAdapter) adapter).setRefreshHeader(refreshHeader());
            ((LRecyclerViewAdapter) adapter).setLoadMoreFooter(loadMoreEnabled ? footer() : null);
        }
        super.setAdapter(adapter);
    }

    /** Shown at the top of the list while a pull-to-refresh runs. */
    private LoadingFooter refreshHeader() {
        if (refreshHeader == null) {
            refreshHeader = new LoadingFooter(getContext());
            refreshHeader.setVisibility(GONE);
        }
        return refreshHeader;
    }

    private void showRefreshing(boolean shown) {
        refreshHeader().setState(shown ? LoadingFooter.State.Loading : LoadingFooter.State.Normal);
        refreshHeader().setVisibility(shown ? VISIBLE : GONE);
    }

    private LoadingFooter footer() {
        if (footer == null) {
            footer = new LoadingFooter(getContext());
        }
        return footer;
    }

    public void setLoadMoreFooter(LoadingFooter loadMoreFooter, boolean isCustom) {
        footer = loadMoreFooter;
        if (getAdapter() instanceof LRecyclerViewAdapter && loadMoreEnabled) {
            ((LRecyclerViewAdapter) getAdapter()).setLoadMoreFooter(footer);
        }
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        if (getAdapter() instanceof LRecyclerViewAdapter) {
            ((LRecyclerViewAdapter) getAdapter()).setLoadMoreFooter(enabled ? footer() : null);
        }
    }

    /** The look of the refresh header's progress (an AVLoadingIndicatorView style). */
    public void setRefreshProgressStyle(int style) {
        refreshProgressStyle = style;
    }

    public void setLoadingMoreProgressStyle(int style) {
        loadingMoreProgressStyle = style;
        footer().setProgressStyle(style);
    }

    public void setArrowImageView(int resource) {
        arrowImageResource = resource;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLScrollListener(LScrollListener listener) {
        scrollListener = listener;
    }

    /** The last load failed for the network: the footer says so and a tap on it calls reload. */
    public void setOnNetWorkErrorListener(final OnNetWorkErrorListener listener) {
        loadingData = false;
        footer().setState(LoadingFooter.State.NetWorkError);
        footer().setOnClickListener(v -> {
            footer().setState(LoadingFooter.State.Loading);
            loadingData = true;
            listener.reload();
        });
    }

    /** Whether every page is loaded: then scrolling to the end asks for no more. */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loadingData = false;
        footer().setState(noMore ? LoadingFooter.State.NoMore : LoadingFooter.State.Normal);
    }

    /** The refresh or the page asked for has arrived (pageSize: the items it brought). */
    public void refreshComplete(int pageSize) {
        if (refreshing) {
            refreshing = false;
            noMore = false;
            showRefreshing(false);
        }
        loadingData = false;
        footer().setOnClickListener(null);
        footer().setState(noMore ? LoadingFooter.State.NoMore : LoadingFooter.State.Normal);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP && pullRefreshEnabled && refreshListener != null
                && !refreshing && !canScrollVertically(-1)
                && e.getY() - downY > getResources().getDisplayMetrics().density * 64) {
            refreshing = true;
            showRefreshing(true);
            refreshListener.onRefresh();
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (scrollListener != null) {
            scrollListener.onScrolled(dx, dy);
            if (dy > 0) {
                scrollListener.onScrollUp();
            } else if (dy < 0) {
                scrollListener.onScrollDown();
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(state);
        }
        if (state != SCROLL_STATE_IDLE || loadMoreListener == null || !loadMoreEnabled || refreshing
                || loadingData || noMore || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        if (getAdapter() != null && last >= getAdapter().getItemCount() - 1) {
            loadingData = true;
            footer().setState(LoadingFooter.State.Loading);
            loadMoreListener.onLoadMore();
        }
    }
}
