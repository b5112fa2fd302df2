/*
 * Base fragment whose view is inflated through data binding in onCreateView and set up in
 * onViewCreated: initView, presenter creation with one-time init, click routing, then onViewReady.
 * It tracks attachment in attached and keeps the host as both activity and context, which stay
 * null until onAttach. Clicks are debounced the same way as in the activity base.
 */
package ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.callback2.ClickListener;

public abstract class BaseFragment<P extends BasePresenter> extends Fragment implements
        View.OnClickListener, ClickListener {
    public static final String TAG = "mh.a";

    public Context context;
    public FragmentActivity activity;
    public P presenter;
    public ViewDataBinding binding;
    public View rootView;
    public ClickListener clickListener;
    /**
     * Guards presenter.init so it runs once per fragment instance, since onViewCreated runs again
     * each time the view is recreated while the presenter field is kept.
     */
    public boolean presenterInitialized = false;
    public boolean attached = false;
    //判断两次点击间隔是否在300毫秒内，相隔需要不小于300毫秒
    public long[] clickTimes = new long[2];


    public void beforeInflate() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getActivity returns the host just attached; context points at the same object.
        this.activity = getActivity();
        context = this.activity;
        attached = true;
    }

    @Override
    public void onClick(View v) {
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        // The first click compares against zero and passes. Any click under 300 ms after the
        // previous one shows a toast instead of calling singleClick.
        if (Math.abs(clickTimes[1] - clickTimes[0]) < 300L) {
            Toast.makeText(v.getContext(), "请勿连续点击", Toast.LENGTH_SHORT).show();
        } else {
            if (clickListener != null) {
                clickListener.singleClick(v);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        beforeInflate();
        // attachToParent is false because the fragment manager adds the returned root to container
        // itself; beforeInflate runs before getLayoutId is used.
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false);
        rootView = binding.getRoot();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        shouldReleaseOnDestroy();
    }

    public boolean shouldReleaseOnDestroy() {
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        // A presenter kept from an earlier view is reused, not recreated.
        if (presenter == null) {
            presenter = createPresenter();
        }
        if (presenter != null && !presenterInitialized) {
            presenterInitialized = true;
            presenter.init();
        }
        clickListener = this;
        onViewReady();
    }

    @Override
    public void singleClick(View v) {

    }

    public void onViewReady() {
    }

    public boolean isAttached() {
        return attached;
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract P createPresenter();
}
