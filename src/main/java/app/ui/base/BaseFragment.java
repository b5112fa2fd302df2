/*
 * Base fragment that inflates a subclass layout, creates its presenter once the view exists, and
 * asks that presenter to load data through a one-time flag. onViewCreated starts the load whether
 * or not the fragment is visible. loadDataIfVisible can start it only if a presenter is already in
 * place and no load has run yet. Clicks passed to onClick are throttled, then forwarded to
 * singleClick, which subclasses override. Subclasses supply getLayoutId, initViews and
 * createPresenter, and may hook onBeforeViewCreate, onInitView, onUserInvisible and needRelease.
 */
package app.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.ui.interfaces.OnSingleClickListener;
import log.Logger;
import presenter.AccelerateBasePresenter;

public abstract class BaseFragment<P extends AccelerateBasePresenter> extends Fragment implements View.OnClickListener, OnSingleClickListener {
    public FragmentActivity activity;
    public Context context;
    public Context appContext;
    public String tag = this.getClass().getSimpleName();
    public P presenter;
    /**
     * Time of the last onClick, whether accepted or rejected; starting at 0 lets the first click
     * always pass.
     */
    public long lastClickTime = 0;
    public OnSingleClickListener clickListener;
    public View rootView;


    /**
     * Set once loadData(0) has been requested and never cleared here, so neither path loads twice,
     * even after the view is recreated.
     */
    public boolean presenterAttached = false;
    public boolean userVisible = false;
    public boolean viewInitialized = false;
    public boolean loaded = false;

    /**
     * All four conditions must hold; while the presenter is still null, as before onViewCreated,
     * this does nothing and the load waits for onViewCreated.
     */
    public void loadDataIfVisible() {
        if (this.rootView != null && this.userVisible && this.presenter != null &&
                !this.presenterAttached) {
            this.presenterAttached = true;
            this.presenter.loadData(0);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
        this.context = this.activity;
        this.appContext = this.activity.getApplicationContext();
    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // abs stops a clock set backwards from producing a negative gap. The stamp updates even on
        // rejected clicks, so taps 200 and 450 ms after an accepted one are both rejected, with
        // gaps of 200 and 250 ms.
        long time = Math.abs(currentTime - lastClickTime);
        lastClickTime = currentTime;

        // Clicks closer than 300 ms to the previous one are rejected
        if (time < 300) {
            Toast.makeText(v.getContext(), "请勿连续点击", Toast.LENGTH_SHORT).show();

        } else {
            if (clickListener != null)
                clickListener.singleClick(v);

        }


    }

    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater,
                      @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {

        this.onBeforeViewCreate();
        this.rootView = inflater.inflate(getLayoutId(), container, false);
        // The root view is inflated on every call, but onInitView runs only on the first one.
        if (!viewInitialized) {
            onInitView(inflater);
            viewInitialized = true;
        }
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        needRelease();
        Logger.i(tag, "onDestroyView: -----------------");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.i(tag, "onStop: ----------------");
    }

    public void onBeforeViewCreate() {
    }

    public void onInitView(LayoutInflater inflater) {
    }

    public boolean needRelease() {
        return false;

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();

        // The presenter is created only once, so it survives view recreation.
        if (presenter == null) presenter = createPresenter();

        if (presenter != null && !presenterAttached) {
            this.presenterAttached = true;
            this.presenter.loadData(0);
        }
        // Routes accepted clicks to this fragment's singleClick.
        this.clickListener = this;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only changes act: false to true tries a load, true to false calls onUserInvisible, and a
        // repeated hint with the same value does nothing.
        if (getUserVisibleHint()) {
            if (!userVisible) {
                userVisible = true;
                loadDataIfVisible();
            }
        } else {
            if (userVisible) {
                userVisible = false;
                onUserInvisible();
            }
        }
    }

    public void onUserInvisible() {
        // do nothing

    }

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract P createPresenter();

    @Override
    public void singleClick(View v) {

    }

}
