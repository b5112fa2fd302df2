/*
 * A Drawable that paints the pull-to-refresh header for a PullToRefreshView: a grey strip revealed
 * as the content is dragged, a rotating icon and a status text. The layout drives it by calling
 * offsetTopAndBottom as the drag moves and setPercent with the pull fraction; draw reads both to
 * clip the strip, place and rotate the icon and choose the text. start runs an endless rotation
 * animation on the parent view, and each frame of it redraws this drawable. The animation's end
 * resets percent, angle and release state. Nothing is drawn until the dimensions are set from the
 * layout's width.
 */
package com.galtenor.kxqp.ui.widget.refresh;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.galtenor.kxqp.util.resource.ResourceUtil;

public class NewRefreshView extends Drawable implements Drawable.Callback, Animatable {

    private static final String TAG = "NewRefreshView";
    /**
     * Pull fraction set by the layout. 1 means dragged exactly the full drag distance, and larger
     * means past it.
     */
    private float mPercent;
    /**
     * Angle from the running animation. 0 means no animation is driving rotation, so drawContent
     * falls back to the pull fraction.
     */
    private float mSunRotateAngle;
    private Bitmap mSun;
    private Animation mSunAnimation;
    private Paint mBackgroundPaint, mTextPaint;
    /**
     * mTop starts at minus the drag distance and accumulates each offsetTopAndBottom delta. It
     * shifts the canvas so the strip slides in from above.
     */
    private int mSenceHeight, mTop, mSunWidth, mSunHeight, mScreenWidth;
    private static final float HEIGHT_RATIO = 1.0f;
    private boolean isRefreshing = false;
    private boolean releaseHand = false;
    private Context mContext;
    private PullToRefreshView mRefreshLayout;
    private PullToRefreshView mParent;
    private int totalDistance;
    private String refreshing = "", pull_refreshing = "", release_refreshing = "";
    private Matrix mMatrix;

    public NewRefreshView(final PullToRefreshView layout) {
        mRefreshLayout = layout;
        mParent = layout;
        mMatrix = new Matrix();
        // This must come after mRefreshLayout is assigned because getContext reads it, and getTxt
        // below needs this context.
        mContext = getContext();
        getTxt();
        setupAnimations();
        setupPaint();

        // Initialize dimensions from the layout width once it has been laid out
        layout.post(new Runnable() {
            @Override
            public void run() {
                initialDimens(layout.getWidth());
            }
        });
    }

    Context getContext() {
        return mRefreshLayout == null ? null : mRefreshLayout.getContext();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void invalidateDrawable(Drawable who) {
        // Passes requests from drawables that use this one as their callback on to whatever host
        // this drawable is attached to. With no host, they are dropped.
        final Callback callback = getCallback();
        if (callback != null) {
            callback.invalidateDrawable(who);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        final Callback callback = getCallback();
        if (callback != null) {
            callback.scheduleDrawable(who, what, when);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void unscheduleDrawable(Drawable who, Runnable what) {
        final Callback callback = getCallback();
        if (callback != null) {
            callback.unscheduleDrawable(who, what);
        }
    }

    protected void initialDimens(int width) {
        // Runs only for a positive width that differs from the last one, so repeated calls with
        // the same width do not reload the bitmap. mTop is reset to minus the drag distance each
        // time it runs.
        if (width > 0 && width != mScreenWidth) {
            createBitmaps();
            mScreenWidth = width;
            mSenceHeight = (int) (mScreenWidth * HEIGHT_RATIO);
            mTop = -mParent.getTotalDragDistance();
            totalDistance = -mTop;
            mSunWidth = mSun.getWidth();
            mSunHeight = mSun.getHeight();
        }
    }

    private void createBitmaps() {
        mSun = getBitmapFromImage(ResourceUtil.getIdOfDrawable(mContext, "refresh_icon"), mContext);
    }

    @Override
    public void draw(Canvas c) {
        if (mScreenWidth <= 0) {
            return;
        }
        // Example with a drag distance of 200: mTop starts at -200, so the clip spans local
        // 200..200 and nothing shows. After offsets totalling 80, mTop is -120 and the clip spans
        // local 120..200, which after the translate is screen 0..80, the height dragged so far.
        final int saveCount = c.save();
        c.translate(0, mTop);
        c.clipRect(0, -mTop, mScreenWidth, mParent.getTotalDragDistance());
        c.drawRect(0, -mTop, mScreenWidth, mParent.getTotalDragDistance(), mBackgroundPaint);
        drawContent(c);
        c.restoreToCount(saveCount);
    }

    private void drawContent(Canvas c) {
        Matrix matrix = mMatrix;
        matrix.reset();
        // Clamping to 1 keeps an over-pull from moving the icon or its rotation past their
        // full-pull values.
        float percent = Math.min(1f, Math.abs(mPercent));
        float xWidth = mScreenWidth / 4;
        // func falls as the pull grows: func(0) ≈ 0.957 and func(1) ≈ 0.080. With totalDistance
        // 100, the icon's local y therefore goes from about 431 to about 36.
        float yFunc = func(percent);
        float yHeight = totalDistance * yFunc * 4.5f;
        float rotateRatio = 360f;
        //未播放旋转动画时按下拉比例旋转, 否则使用动画的旋转角度
        float rotate = (mSunRotateAngle == 0f ? rotateRatio * percent : mSunRotateAngle);
        // Rotation is about the bitmap's centre and is applied before the translation; for
        // example, a half pull gives 180 degrees.
        matrix.preRotate(rotate, mSunWidth / 2, mSunHeight / 2);
        matrix.postTranslate(xWidth, yHeight);
        c.drawBitmap(mSun, matrix, null);

        String text = "";
        // While the animation runs, or at exactly a full pull, the refreshing text is shown.
        // Beyond a full pull (e.g. 1.3) the release text is shown, and below it (e.g. 0.4) the
        // pull text.
        if (releaseHand || (mPercent == 1f && percent == 1f)) {
            text = refreshing;
        } else if (mPercent >= 1f) {
            text = release_refreshing;
        } else if (mPercent < 1f) {
            text = pull_refreshing;
        }
        // The text's baseline sits at half the drag distance, and it starts at half the width
        // because the paint keeps its default left alignment.
        c.drawText(text, mScreenWidth / 2, mParent.getTotalDragDistance() / 2, mTextPaint);
    }

    protected void setupAnimations() {
        mSunAnimation = getSunRotate(new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                // interpolatedTime runs from 0 to 1 over each 1000 ms cycle, so the icon turns
                // twice per second. setVariable also invalidates, so every animation step repaints
                // the drawable.
                mSunRotateAngle = setVariable(interpolatedTime) * 720;
            }
        });
        mSunAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // releaseHand keeps the refreshing text on screen for the whole animation run.
                releaseHand = true;

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                resetOrigins();
            }
        });
    }

    private void setupPaint() {
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(Color.rgb(232, 232, 232));
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mTextPaint = new Paint();
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setAntiAlias(true);
        // Text size and colours are fixed; the size is in raw pixels, not scaled for screen
        // density.
        mTextPaint.setTextSize(36);
        mTextPaint.setColor(Color.rgb(54, 78, 127));
    }

    @Override
    public void setAlpha(int alpha) {
// Do nothing, no alpha sopport
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
// Do nothing, no color filter sopport
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // The requested bottom is replaced so that the drawable's height equals mSenceHeight,
        // which is the layout width because the ratio is 1. Before the dimensions are set, that
        // height is 0.
        super.setBounds(left, top, right, mSenceHeight + top);
    }

    public void setPercent(float percent, boolean invalidate) {
        setPercent(percent);
    }

    private void setPercent(float percent) {
        mPercent = percent;
    }

    /**
     * Called with the per-move delta, so mTop accumulates. invalidateSelf asks the host to redraw
     * with the new reveal.
     */
    public void offsetTopAndBottom(int offset) {
        mTop += offset;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public void start() {
        isRefreshing = true;
        // reset lets the same Animation object begin again from its start on each refresh.
        mSunAnimation.reset();
        mParent.startAnimation(mSunAnimation);
    }

    @Override
    public void stop() {
        mParent.clearAnimation();
        isRefreshing = false;
    }

    private float setVariable(float input) {
        invalidateSelf();
        return input;
    }

    private void resetOrigins() {
        // Setting the angle back to 0 makes drawContent return to pull-based rotation.
        setPercent(0f);
        mSunRotateAngle = 0f;
        releaseHand = false;
    }

    public float func(float x) {
        return (float) Math.sqrt(5.9049 * (1 - Math.pow(x - 2.32, 2) / 7.29)) * -1 + 2.2f;
    }

    private Animation getSunRotate(Animation animate) {
        LinearInterpolator interpolator = new LinearInterpolator();
        int duration = 1000;
        int offset = 0;
        // 1 is Animation.RESTART, so each repeat starts again from 0 instead of reversing.
        // INFINITE keeps the animation going until it is cleared.
        int repeatMode = 1;
        int repeatCount = Animation.INFINITE;
        configureAnimation(animate, interpolator, duration, offset, repeatMode, repeatCount);
        return animate;
    }

    private void configureAnimation(Animation animate, Interpolator i, int duration, int offset,
                                    int repeatMode, int repeatCount) {
        animate.setInterpolator(i);
        animate.setDuration(duration);
        animate.setStartOffset(offset);
        animate.setRepeatMode(repeatMode);
        animate.setRepeatCount(repeatCount);
    }

    private Bitmap getBitmapFromImage(int ID, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel and keeps no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                ID, options);
        return bitmap;
    }

    private void getTxt() {
        // The strings are looked up by resource name once, at construction.
        refreshing = ResourceUtil.getString(mContext, "refreshing");
        pull_refreshing = ResourceUtil.getString(mContext, "pull_refreshing");
        release_refreshing = ResourceUtil.getString(mContext, "release_refreshing");
    }
}
