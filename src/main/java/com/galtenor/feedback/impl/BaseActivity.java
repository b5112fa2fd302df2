/*
 * Base for this feature's screens. onCreate runs the subclass hooks in a fixed order: load
 * parameters, style the status bar, set the layout, bind views, then read display metrics. Leaving
 * goes through finish with a slide animation. Clicks and back presses each keep their last two
 * timestamps and drop repeats closer than 300 ms. The soft keyboard is hidden on finish, Back and
 * Home. A lazily created DialogLoading, coloured by getMainThemeColor, serves as the loading
 * indicator.
 */
package com.galtenor.feedback.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.feedback.R;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Slot 0 holds the previous press time and slot 1 the latest. Both start at 0, so the first
     * press always passes, because its gap is the whole current epoch time. antiDoubleClick uses
     * the same scheme.
     */
    private long[] antiDoubleBackPressed = new long[2];
    private long[] antiDoubleClick = new long[2];

    private DialogLoading loadProgress;
    private int mSlideLeftOut;
    private int mSlideRightIn;

    /**
     * These stay 0 until initConstants has run in onCreate.
     */
    protected float density;
    protected float radio;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //1.加载终端的参数（图标、主题色等）
        loadFeedbackParams();

        //2.状态栏、导航栏着色
        initStatusBar();

        // setTheme in initStatusBar has to come before setContentView to affect the inflated
        // views. initId can only find views once the layout is set.
        setContentView(getLayoutId());
        initId();
        initConstants();
    }

    @Override
    public void finish() {
        super.finish();
        closeKeyboard();
        //退出动画
        overridePendingTransition(R.anim.feedback_slide_left_in, R.anim.feedback_slide_right_out);
    }

    /**
     * @brief 指定此Activity加载的layout
     * @return layout的资源id
     */
    protected abstract int getLayoutId();

    /**
     * @brief 根据layout加载id等组件
     */
    protected abstract void initId();

    /**
     * 常量初始化
     */
    protected void initConstants() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        density = dm.density;
        // radio is height over width in pixels and follows the current orientation. For example,
        // 1920 by 1080 gives about 1.78.
        radio = (float) (dm.heightPixels) / (dm.widthPixels);
    }

    /**
     * 加载反馈需要用到的参数
     */
    protected abstract void loadFeedbackParams();

    @SuppressLint("NewApi")
    protected void initStatusBar() {
        setTheme(android.R.style.Theme_Light_NoTitleBar);  //导航条白色
        // On Lollipop and later, content is laid out under a transparent status bar. On KitKat
        // only the translucent status flag is set. Older versions get just the theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int statusBarColor = Color.TRANSPARENT;
            window.setStatusBarColor(statusBarColor);
        } else if (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void onClick(View v) {
        antiDoubleClick[0] = antiDoubleClick[1];
        antiDoubleClick[1] = System.currentTimeMillis();
        // Example: clicks at 1000 and 1200 ms differ by 200, which is under 300, so the second
        // shows a toast instead of reaching performSingleClick. A third click at 1600 is compared
        // with 1200 and passes.
        if (antiDoubleClick[1] - antiDoubleClick[0] < 300) {
            Toast.makeText(v.getContext(), "请勿连续点击", Toast.LENGTH_SHORT).show();
        } else {
            performSingleClick(v);
        }
    }

    /**
     * Subclasses override this rather than onClick, so they keep the repeat filter.
     */
    protected void performSingleClick(View v) {
        
    }

    public void overridePendingTransition() {
        // A value of 0 means no animation was chosen, so the default slide resources are used.
        if (mSlideLeftOut == 0)
            mSlideLeftOut = R.anim.feedback_slide_left_out;
        if (mSlideRightIn == 0)
            mSlideRightIn = R.anim.feedback_slide_right_in;
        overridePendingTransition(mSlideRightIn, mSlideLeftOut);
    }

    @Override
    public void onBackPressed() {
        antiDoubleBackPressed[0] = antiDoubleBackPressed[1];
        antiDoubleBackPressed[1] = System.currentTimeMillis();
        // A press within 300 ms of the previous one is swallowed without closing the keyboard or
        // leaving.
        if (antiDoubleBackPressed[1] - antiDoubleBackPressed[0] < 300) {
            return;
        }
        closeKeyboard();
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks Home as handled here once the keyboard is hidden.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            closeKeyboard();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void closeKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * 获取主题色
     */
    protected abstract int getMainThemeColor();

    /**
     * 显示加载框
     */
    public void showLoading(String desc) {
        if(loadProgress == null) {
            loadProgress = new DialogLoading(this);
        }
        // Text and colour are applied only when the dialog is hidden. A call made while it is
        // showing does not update desc.
        if(!loadProgress.isShowing()) {
            loadProgress.show(desc, getMainThemeColor());
        }
    }
    /**
     * 隐藏加载框
     */
    public void hideLoading(){
        // Does nothing if showLoading has never created the dialog.
        if(loadProgress != null){
            loadProgress.dismiss();
        }
    }
}
