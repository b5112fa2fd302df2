/*
 * A VideoView that keeps its playback position across onPause and onResume and can force its
 * measured size to a width-to-height ratio. Callers must invoke onPause, onResume and onDestroy
 * themselves. mPaused links those calls, so onResume acts only after an onPause that actually
 * paused playback.
 */
package com.galtenor.kxqp.avds.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

public class AdVideoView extends VideoView {

    /**
     * True by default, making onMeasure fill the space the parent offers instead of sizing to the
     * video.
     */
    private boolean mCustomSize = true;
    private int mDuration;
    private boolean mPaused = false;

    public AdVideoView(Context context) {
        this(context, null);
    }

    public AdVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    // 暂停播放
    public void onPause() {
        if (isPlaying()) {
            pause();
            mPaused = true;
            mDuration = getCurrentPosition();
        }
    }

    // 恢复播放
    public void onResume() {
        if (mPaused) {
            mPaused = false;
            if (!isPlaying()) {
                // Seeking back to the saved position before start makes playback resume where it
                // stopped.
                seekTo(mDuration);
                start();
            }
        }
    }

    // 宽高比，大于0时按此比例调整尺寸
    private float layoutRatio = 0f;

    public void setLayoutRatio(float layoutRatio) {
        this.layoutRatio = layoutRatio;
    }

    /**
     * Stops and hides only when playing or paused through onPause; otherwise the view is left as
     * it is.
     */
    public void onDestroy() {
        if (mPaused || isPlaying()) {
            stopPlayback();
            setVisibility(GONE);
        }
    }

    public void setCustomSize(boolean customSize) {
        mCustomSize = customSize;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mCustomSize) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // getDefaultSize with a zero minimum returns the spec size for EXACTLY and AT_MOST and
            // 0 for UNSPECIFIED, and a 0 side skips the ratio step.
            setMeasuredDimension(View.getDefaultSize(0, widthMeasureSpec),
                    View.getDefaultSize(0, heightMeasureSpec));
        }
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // Fits the ratio inside the measured box: with w=1080, h=1920 and ratio 1.5, 1080/1.5=720
        // is under 1920, giving 1080x720; with h=600, 720 exceeds it, so the result is 900x600.
        if (w > 0 && h > 0 && layoutRatio > 0) {
            if (w / layoutRatio < h) {
                setMeasuredDimension(w, (int) (w / layoutRatio));
            } else {
                setMeasuredDimension((int) (h * layoutRatio), h);
            }
        }
    }
}
