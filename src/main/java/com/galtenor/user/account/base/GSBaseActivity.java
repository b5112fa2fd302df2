/*
 * Base activity for account screens. onCreate sets the layout, optionally makes the status bar
 * transparent, then runs initOther, initId, initPresenter, loadData and initAfterPresenter in that
 * order. Views are therefore bound before the presenter exists, and initData runs before
 * initAfterPresenter. onResume calls doOnResume each time, but calls refreshData only when more
 * than 3 seconds have passed since the previous resume. The class also applies the same 300 ms
 * double-click filter as the fragment base, and offers keyboard helpers, a lazily created loading
 * dialog and a slide exit animation on finish.
 */
package com.galtenor.user.account.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.user.account.OnSingleClickListener;
import com.galtenor.user.account.controls.CustomPsDialog;

public abstract class GSBaseActivity<P extends BasePresenter> extends FragmentActivity implements View.OnClickListener, OnSingleClickListener {
    /**
     * Uses the runtime subclass's simple name, so each screen logs under its own tag.
     */
    protected final String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected P mPresenter;
    protected OnSingleClickListener mSingleClickListner;
    private int mSlideLeftOut;
    private int mSlideRightIn;

    private View statusView;

    public abstract boolean customAnimation();

    public abstract boolean deepStatus();

    protected abstract int getLayoutId();

    protected abstract void initId();

    public abstract P initPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        if (deepStatus()) {
            // Runs before initId, so the window flags are set before any view lookup.
            initStatusBar();
        }
        initOther();
        initId();
        mPresenter = initPresenter();
        // Calls initData only when initPresenter returned a presenter.
        loadData();
        initAfterPresenter();
        mSingleClickListner = this;
    }

    /**
     * 加载数据
     */
    protected void loadData() {
        if (mPresenter != null) {
            mPresenter.initData();
        }
    }

    protected void initAfterPresenter() {
    }
    protected void initOther() {
    }

    @Override
    public void onResume() {
        super.onResume();
        doOnResume();

        // 两次onResume间隔超过3秒时刷新数据
        refreshDataTime[0] = refreshDataTime[1];
        // Slot 0 takes the previous resume time. On the first resume it is still 0, so nothing
        // refreshes. Resumes at 10000 and 14000 ms differ by 4000, which is over 3000, so
        // refreshData runs; a resume at 12000 would not trigger it.
        refreshDataTime[1] = System.currentTimeMillis();
        if (refreshDataTime[0] != 0 && refreshDataTime[1] - refreshDataTime[0] > 3000) {
            refreshData();
        }
    }

    /**
     * 刷新数据
     */
    protected void refreshData() {
    }
    protected void doOnResume() {
    }

    public void removeStatusbar(Context context) {
        // Acts only on API 19 or newer, and only once statusView has been set.
        if (Build.VERSION.SDK_INT >= 19 && statusView != null) {
            try {
                Activity mActivity = (Activity) context;
                Window window = mActivity.getWindow();
                if (Build.VERSION.SDK_INT >= 21) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                } else {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                ViewGroup rootView = (ViewGroup) window.getDecorView();
                rootView.removeView(statusView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 只对于当前页面将状态栏设为透明，不影响其它页面
     */
    @SuppressLint("NewApi")
    public void initStatusBar() {
        // On API 21 and above the content draws under a transparent status bar; on 19 and 20 the
        // bar is made translucent; below 19 nothing changes.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    //点击接口
    private long[] antiDoubleClick = new long[2];

    @Override
    public void onClick(View v) {
        long[] mHits = antiDoubleClick;
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = System.currentTimeMillis();
        // The first click compares against 0, so it always passes; see the window logic in the
        // fragment base.
        if (mHits[mHits.length - 1] - mHits[0] < 300) {
            Toast.makeText(v.getContext(), "请勿连续点击", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mSingleClickListner != null) {
            mSingleClickListner.singleClick(v);
        }
    }

    private long[] refreshDataTime = new long[2];

    @Override
    public void finish() {
        super.finish();
        // getIdentifier returns 0 when an anim resource is missing, and 0 means no animation for
        // that direction.
        if (mContext != null && customAnimation()) {
            Integer slideLeftIn = mContext.getResources().getIdentifier("slide_left_in", "anim", mContext.getPackageName());
            Integer slideRightOut = mContext.getResources().getIdentifier("slide_right_out", "anim", mContext.getPackageName());
            overridePendingTransition(slideLeftIn, slideRightOut);
        }
    }

    protected void showKeyBoard(View v) {
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            // Focus is requested first because the soft input is shown for the focused view.
            v.requestFocus();
            inputManager.showSoftInput(v, 0);
        }
    }

    /**
     * Static, so callers can use it on any activity; it returns quietly when there is no window or
     * decor view.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null || activity.getWindow() == null || activity.getWindow().getDecorView() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * One dialog per activity, created on first use. While it is showing, a new call neither
     * re-shows it nor changes the message.
     */
    private CustomPsDialog mLoadProgress;
    protected void showLoading(String msg){
        if(mLoadProgress == null){
            mLoadProgress = new CustomPsDialog(mContext);
        }
        if (!mLoadProgress.isShowing()) {
            mLoadProgress.show(msg);
        }
    }

    protected void hideLoading(){
        // Safe to call before showLoading, since a null or hidden dialog is left alone.
        if(mLoadProgress != null && mLoadProgress.isShowing()){
            mLoadProgress.dismiss();
        }
    }
}
