/*
 * Base fragment for account screens. onCreateView inflates a data-binding layout from getLayoutId.
 * onViewCreated then binds views through initId, creates the presenter once through initPresenter,
 * calls its initData only on the first view creation, and finally reads arguments. Clicks routed
 * through onClick are filtered: a click within 300 ms of the previous one shows a toast and is
 * dropped, and the rest go to singleClick, which subclasses override.
 */
package com.galtenor.user.account.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galtenor.user.account.OnSingleClickListener;

public abstract class BaseLazyFragment<P extends BasePresenter> extends Fragment implements View.OnClickListener, OnSingleClickListener {
    protected static final String TAG = BaseLazyFragment.class.getName();
    protected FragmentActivity mActivity;
    protected Context mContext;
    protected P mPresenter;
    protected OnSingleClickListener mSingleClickListner;
    protected View mRootFragmentView;
    protected ViewDataBinding mDataBinding;

    /**
     * Set on the first initData call, so a recreated view does not load the data again.
     */
    private boolean inited = false;
    /**
     * True only between onAttach and onDetach.
     */
    private boolean isAttached = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = getActivity();
        mContext = mActivity;
        isAttached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttached = false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflation, so subclasses can prepare state that the layout needs.
        onCreateViewInit();
        mDataBinding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false);
        mRootFragmentView = mDataBinding.getRoot();
        return mRootFragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initId();
        // The presenter survives view recreation, because it is only built while still null.
        if (mPresenter == null) {
            mPresenter = initPresenter();
        }
        if (mPresenter != null && !inited) {
            inited = true;
            mPresenter.initData();
        }
        mSingleClickListner = this;
        initArguments();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    //子类实现的接口
	protected abstract int getLayoutId();

    protected void onCreateViewInit() {
    }

    protected abstract void initId();

    protected void initArguments() {}

    public abstract P initPresenter();
    public boolean onActivityBackPress() {return false;}

    protected ViewDataBinding getDataBinding() {
        return null;
    }


	//点击响应

    private long[] antiDoubleClick = new long[2];

    @Override
    public void onClick(View v){
        // Two-slot window: slot 0 gets the previous click time and slot 1 the current one. For
        // example, clicks at 1000 and 1200 ms differ by 200, which is under 300, so the second is
        // dropped. A dropped click still records its time, so a quick third click is measured from
        // it.
        long[] mHits = antiDoubleClick;
        //将mHits的位置向前移位，将最后一个数字空出来
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        //每次点击直接替换这个末尾，如果不是点击速度过快的话，最后一个减去第一个的值将大于N秒
        mHits[mHits.length - 1] = System.currentTimeMillis();
        if (mHits[mHits.length - 1] - mHits[0] < 300) {
            Toast.makeText(v.getContext(), "请勿连续点击", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mSingleClickListner != null) {
            mSingleClickListner.singleClick(v);
        }
    }
    @Override
    public void singleClick(View view) {

    }


	//方法调用扩展
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Calls the back-press hook on view teardown; the returned value is ignored here.
        onActivityBackPress();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public boolean isAttached() {
        return isAttached;
    }
}
