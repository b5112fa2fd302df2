package com.galtenor.kxqp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.ui.presenter.GamelibraryTopPresenter;
import com.mibelor.na.R;

/**
 * The top bar of the main tabs: a layout places this view (with any id: the accelerate tab looks
 * it up as game_library_top, the game library as ranking_group_search_bar) and it inflates the
 * game_library_top binding layout (title, search, download or assistant icon with its tip dot,
 * apply icon) into itself, driven by GamelibraryTopPresenter. The search icon opens the search
 * page and the download icon the download manager.
 */
public class SearchBar extends FrameLayout {
    private GamelibraryTopPresenter presenter;

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.game_library_top, this, true);
    }

    /**
     * Binds the bar for its tab: type 1 the accelerate tab, 2 the game library; pageName is the
     * title it shows.
     */
    public void setup(int type, String pageName) {
        presenter = new GamelibraryTopPresenter((FragmentActivity) getContext(), getChildAt(0), null, R.id.ic_download);
        presenter.bind.tvTitle.setText(pageName);
        updateRightIcon(type);
    }

    /**
     * 1: the apply icon beside the download icon, 2: the download icon, 3: the assistant icon in
     * its place.
     */
    public void updateRightIcon(int type) {
        presenter.bind.applyIv.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        presenter.showAssistantIcon(type == 3);
    }

    public void setRetDotVisible(boolean visible) {
        presenter.showTip(visible);
    }

    /** Stops the download tip dot from following the download pool while the page is away. */
    public void pause() {
        presenter.unRegisterDownloadPoolListener();
    }

    public void resume() {
        presenter.registerDownloadPoolListener();
    }
}
