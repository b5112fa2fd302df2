package com.galtenor.kxqp.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A game's action button. Its state picks the look: 0 a filled button (update, wait, subscribe),
 * 1 a download in progress (the progress fills the button), 2 an outlined button (open,
 * accelerate), 3 a greyed one (already subscribed). A disabled button is greyed too.
 */
public class ProgressView extends AppCompatTextView {

    private static final int MAIN = Color.rgb(0x3F, 0x8E, 0xF5);
    private static final int TRACK = Color.rgb(0xD6, 0xE6, 0xFD);
    private static final int GREY = Color.rgb(0xBD, 0xBD, 0xBD);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int state = 2;
    private int progress;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        applyState();
    }

    public void setState(int state) {
        this.state = state;
        applyState();
    }

    public int getState() {
        return state;
    }

    /** The download's progress in percent, shown in state 1. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setDrawableLeft(Drawable drawable, int padding) {
        setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        setCompoundDrawablePadding(padding);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        applyState();
    }

    private void applyState() {
        setTextColor(state == 2 && isEnabled() ? MAIN : state == 1 && isEnabled() ? Color.rgb(0x21, 0x21, 0x21) : Color.WHITE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getResources().getDisplayMetrics().density;
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        float radius = bounds.height() / 2;
        paint.setStyle(Paint.Style.FILL);
        if (!isEnabled() || state == 3) {
            paint.setColor(GREY);
            canvas.drawRoundRect(bounds, radius, radius, paint);
        } else if (state == 1) {
            paint.setColor(TRACK);
            canvas.drawRoundRect(bounds, radius, radius, paint);
            paint.setColor(MAIN);
            canvas.save();
            canvas.clipRect(0, 0, getWidth() * progress / 100f, getHeight());
            canvas.drawRoundRect(bounds, radius, radius, paint);
            canvas.restore();
        } else if (state == 0) {
            paint.setColor(MAIN);
            canvas.drawRoundRect(bounds, radius, radius, paint);
        } else {
            paint.setColor(MAIN);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            canvas.drawRoundRect(bounds, radius, radius, paint);
        }
        super.onDraw(canvas);
    }
}
