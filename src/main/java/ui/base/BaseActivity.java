/*
 * Base screen that fixes a setup order in onCreate: inflate the layout, optionally make the status
 * bar transparent, run onPreInit and initView, then create and init the presenter before
 * onPresenterReady. Clicks are debounced in onClick and forwarded to singleClick through
 * clickListener. A return after more than three seconds away is reported through onIdleTimeout,
 * and slide animations play on finish when shouldAnimateExit allows.
 */
package ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.callback2.ClickListener;

public abstract class BaseActivity<P extends BasePresenter> extends FragmentActivity
        implements View.OnClickListener, ClickListener {

    public final String tag = this.getClass().getSimpleName();
    public Context context;
    public P presenter;
    public ClickListener clickListener;
    //判断两次点击间隔是否在300毫秒内，相隔需要不小于300毫秒
    public long[] clickTimes = new long[2];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(getLayoutId());
        if (isStatusBarTransparent()) {
            setTransparentStatusBar();
        }
        onPreInit();
        initView();
        // The presenter is created after initView, so createPresenter may use views; a null
        // presenter is allowed and initPresenter skips it.
        presenter = createPresenter();
        initPresenter();
        onPresenterReady();
        // Set last, so onClick forwards nothing to singleClick before setup completes.
        clickListener = this;
    }

    public void onBeforeResume() {
    }

    @Override
    public void onResume() {
        super.onResume();
        onBeforeResume();
        // Keeps the previous and current resume times, and the first resume leaves slot 0 at zero
        // so no timeout fires. Example: resumes at 10,000 and 14,000 ms differ by 4,000, above
        // 3,000, so onIdleTimeout runs.
        resumeTimes[0] = resumeTimes[1];
        resumeTimes[1] = System.currentTimeMillis();
        if (resumeTimes[0] != 0 && (resumeTimes[1] - resumeTimes[0] > REFRESH_INTERVAL)) {
            onIdleTimeout();
        }
    }

    public void onPresenterReady() {
    }

    public void onPreInit() {
    }

    @SuppressLint("NewApi")
    public void setTransparentStatusBar() {
        Window window = getWindow();
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public abstract boolean isStatusBarTransparent();

    public void initPresenter() {
        if (presenter != null) {
            presenter.init();
        }
    }

    private static final int REFRESH_INTERVAL = 3 * 1000;
    public long[] resumeTimes = new long[2];

    public void onIdleTimeout() {
    }

    @Override
    public void finish() {
        super.finish();
        if (context != null && shouldAnimateExit()) {
            // getIdentifier returns 0 when no such anim resource exists, which
            // overridePendingTransition takes as no animation.
            Integer enterAnim = context.getResources().getIdentifier("slide_left_in", "anim", context.getPackageName());
            Integer exitAnim = context.getResources().getIdentifier("slide_right_out", "anim", context.getPackageName());
            overridePendingTransition(enterAnim, exitAnim);
        }
    }

    public abstract boolean shouldAnimateExit();

    @Override
    public void onClick(View v) {
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        // Slot 0 starts at zero, so the first click passes. A second click 200 ms later is under
        // 300, so it only shows a toast.
        if (Math.abs(clickTimes[1] - clickTimes[0]) < 300L) {
            Toast.makeText(v.getContext(), "请勿连续点击", Toast.LENGTH_SHORT).show();
        } else {
            if (clickListener != null) {
                clickListener.singleClick(v);
            }
        }
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract P createPresenter();

    @Override
    public abstract void singleClick(View v);
}
