/*
 * Base fragment that inflates a layout by id, looks up child views by resource name, creates a
 * presenter, asks it for its first data load at most once per instance, and filters rapid repeat
 * clicks. onCreateView inflates the root, and onViewCreated binds views through initId, builds the
 * presenter and triggers initData(0). setUserVisibleHint tracks changes in visibility and can
 * trigger the same load through onVisible, with the inited flag letting only one of the two paths
 * run it. onClick drops any click within 300 ms of the previous one and passes the rest to
 * singleClick for subclasses.
 */
package com.galtenor.kxqp.ui.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.ui.interfaces.OnSingleClickListener;
import com.galtenor.kxqp.ui.presenter.base.BasePresenter;
import com.galtenor.kxqp.util.resource.ResourceUtil;
import com.zero.support.core.app.toolbox.SupportFragment;

public abstract class BaseLazyFragment<P extends BasePresenter> extends SupportFragment implements View.OnClickListener, OnSingleClickListener {

    protected static final String TAG = BaseLazyFragment.class.getName();

    protected FragmentActivity mActivity;
    protected Context mContext;
    protected Context appCContext;

    protected View mRootFragmentView;

    protected OnSingleClickListener mSingleClickListner;

    protected P mPresenter;

    //防二次点击
    private long[] antiDoubleClick = new long[2];

    //本fragment是否已被初始化过了
    private boolean inited = false;

    /**
     * Last visibility seen by setUserVisibleHint, so onVisible and onInvisible fire only when it
     * changes and not on a repeated hint.
     */
    protected boolean isVisible = false;

    protected boolean mIsLoading = false;

    /**
     * Set true after the first onCreateView, so inflateExtraView runs once per instance while the
     * main layout is inflated again on each view creation.
     */
    private boolean ifExtraInflated = false;

    /**
     * initData is called below with 0, the same value as LOAD_TYPE_NORMAL.
     */
    public static final int LOAD_TYPE_NORMAL = 0;
    public static final int LOAD_TYPE_RETRY = 1;
    public static final int LOAD_TYPE_REFRESH = 2;

    //创建presenter
    public abstract P initPresenter();

    //初始化控件
    protected abstract void initId();

    protected abstract int getLayoutId();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = getActivity();
        mContext = mActivity;
        // The application context outlives the activity; mContext is the activity itself and is
        // what the bindViewId methods resolve names against.
        appCContext = mActivity.getApplicationContext();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Reads back getUserVisibleHint after the super call rather than the argument, so the
        // stored hint decides the transition.
        if (getUserVisibleHint()) {
            if (!isVisible) {
                isVisible = true;
                onVisible();
            }
        } else {
            if (isVisible) {
                isVisible = false;
                onInvisible();
            }
        }
    }

    //绑id，其实也就是通过传入的rootview来findviewbyid
    public <T extends View> T bindViewId(String id) {
        // Needs onAttach to have set mContext and onCreateView to have set the root; before the
        // root exists this returns null.
        if (null == mRootFragmentView) {
            return null;
        }
        return mRootFragmentView.findViewById(ResourceUtil.getId(mContext, id));
    }

    public <T extends View> T bindViewId(String id, View rootView) {
        if (null == rootView) {
            return null;
        }
        return rootView.findViewById(ResourceUtil.getId(mContext, id));
    }

    public <T extends View> T bindViewId(String id, View view, int position) {
        // Delegates with the last two arguments reordered to match bindViewIdAndSetTag.
        return bindViewIdAndSetTag(id, position, view);
    }

    public <T extends View> T bindViewIdAndSetTag(String id, int position) {
        if (null == this.mRootFragmentView) {
            return null;
        } else {
            View viewById = this.mRootFragmentView.findViewById(ResourceUtil.getId(mContext, id));
            // The position is stored as a boxed Integer tag, read back later through getTag.
            viewById.setTag(position);
            return (T) viewById;
        }
    }

    public <T extends View> T bindViewIdAndSetTag(String id, int position, View view) {
        if (null == view) {
            return null;
        } else {
            View viewById = view.findViewById(ResourceUtil.getId(mContext, id));
            viewById.setTag(position);
            return (T) viewById;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hook runs before getLayoutId and inflation.
        onCreateViewInit();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootFragmentView = inflater.inflate(getLayoutId(), container, false);
        if (!ifExtraInflated) {
            inflateExtraView(inflater);
            ifExtraInflated = true;
        }
        return mRootFragmentView;
    }

    protected void onCreateViewInit() {
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are bound before the presenter is created and loaded, so a load that updates views
        // finds them set.
        initId();

        // The presenter outlives view recreation; initPresenter is called only while mPresenter is
        // still null.
        if (mPresenter == null) {
            mPresenter = initPresenter();
        }

        // If initPresenter returned null, no load happens here and onVisible can still load once a
        // presenter is set.
        if (mPresenter != null && !inited) {
            inited = true;
            mPresenter.initData(0);
        }

        // Accepted clicks from onClick go to this fragment's singleClick.
        mSingleClickListner = this;
    }

    public void inflateExtraView(LayoutInflater inflater) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    protected void onInvisible() {

    }

    public void onVisible() {
        // The root view is required too, so a visibility hint arriving before onCreateView loads
        // nothing here and the load happens in onViewCreated instead.
        if (mRootFragmentView != null && isVisible) {
            if (mPresenter != null && !inited) {
                inited = true;
                mPresenter.initData(0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        //防二次点击
        antiDoubleClick[0] = antiDoubleClick[1];
        // For clicks at 1000, 1200 and 1450 ms the gaps are 200 and 250, so the second and third
        // are both dropped, because a dropped click still shifts the stored times.
        antiDoubleClick[1] = System.currentTimeMillis();

        if ((antiDoubleClick[1] - antiDoubleClick[0]) < 300) {
            Toast.makeText(v.getContext(), "请勿连续点击", Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (mSingleClickListner != null) {
                mSingleClickListner.singleClick(v);
            }
        }
    }

    @Override
    public void singleClick(View view) {

    }

    public boolean onActivityBackPress() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The result is ignored, so an override of onActivityBackPress also runs each time the
        // view is torn down.
        onActivityBackPress();
        LogUtil.i(TAG, "onDestroyView: -----------------");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.i(TAG, "onStop: ----------------");
    }

}
