package app.feedback.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.android.feedback.R;

/**
 * Base of the feedback screens: reads the screen's data, sets up the window, shows its layout and
 * finds its views, in that order; clicks that come within 300 ms of the last one are dropped.
 */
public abstract class BaseFeedbackActivity extends FragmentActivity implements View.OnClickListener {
    private long lastClickTime;
    private ProgressDialog loading;
    /** Screen density, and the screen's height over its width. */
    protected float density;
    protected float aspectRatio;

    public abstract int getLayoutId();

    public abstract int getLoadingColor();

    public abstract void initViews();

    public abstract void initData();

    public abstract void onDebouncedClick(View view);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        setupWindow();
        setContentView(getLayoutId());
        DisplayMetrics dm = getResources().getDisplayMetrics();
        density = dm.density;
        aspectRatio = (float) dm.heightPixels / dm.widthPixels;
        initViews();
    }

    public void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 300) {
            return;
        }
        lastClickTime = now;
        onDebouncedClick(v);
    }

    public void showLoading(String message) {
        dismissLoading();
        loading = new ProgressDialog(this);
        loading.setMessage(message);
        loading.setCancelable(false);
        loading.show();
    }

    public void dismissLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        loading = null;
    }

    /** The slide-in of a screen this one opens. */
    public void applyTransitionAnim() {
        overridePendingTransition(R.anim.feedback_slide_right_in, R.anim.feedback_slide_left_out);
    }

    /** The name the feedback screen uses once it has opened the album. */
    public void onAlbumOpened() {
        applyTransitionAnim();
    }
}
