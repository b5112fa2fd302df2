package com.galtenor.kxqp.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelor.na.R;

/**
 * A game's action button. Its state picks the look: 0 a filled button (update, wait, subscribe),
 * 1 a download in progress (the progress fills the button), 2 an outlined button (open,
 * accelerate), 3 a greyed one (already subscribed), 4 a protected game (filled, as 0). A disabled
 * button is greyed too. Its label is a ConnectTimeView (it shows the connected time while a game
 * is accelerated), with a state icon before it and an extra button (the line choice) after it.
 */
public class ProgressView extends LinearLayout {

    private static final int MAIN = Color.rgb(0x3F, 0x8E, 0xF5);
    private static final int TRACK = Color.rgb(0xD6, 0xE6, 0xFD);
    private static final int GREY = Color.rgb(0xBD, 0xBD, 0xBD);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int state = 2;
    private int progress;
    private final ImageView stateIcon;
    private final ConnectTimeView connectTimeView;
    private final FrameLayout extraLayout;
    private final TextView extraButton;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setWillNotDraw(false);
        int dp = (int) getResources().getDisplayMetrics().density;
        stateIcon = new ImageView(context);
        stateIcon.setVisibility(GONE);
        LayoutParams iconParams = new LayoutParams(14 * dp, 14 * dp);
        iconParams.leftMargin = 8 * dp;
        addView(stateIcon, iconParams);
        connectTimeView = new ConnectTimeView(context);
        connectTimeView.setGravity(Gravity.CENTER);
        connectTimeView.setPadding(8 * dp, 0, 8 * dp, 0);
        addView(connectTimeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        extraLayout = new FrameLayout(context);
        extraLayout.setVisibility(GONE);
        extraButton = new TextView(context);
        extraButton.setText(R.string.line);
        extraButton.setTextColor(MAIN);
        extraButton.setGravity(Gravity.CENTER);
        extraButton.setPadding(6 * dp, 0, 6 * dp, 0);
        extraLayout.addView(extraButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(extraLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        applyState();
    }

    public ConnectTimeView getConnectTimeView() {
        return connectTimeView;
    }

    public ConnectTimeView getTextView() {
        return connectTimeView;
    }

    public ImageView getStateIcon() {
        return stateIcon;
    }

    public FrameLayout getExtraLayout() {
        return extraLayout;
    }

    public TextView getExtraButton() {
        return extraButton;
    }

    public void setText(CharSequence text) {
        connectTimeView.setText(text);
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
        connectTimeView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        connectTimeView.setCompoundDrawablePadding(padding);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        applyState();
    }

    private void applyState() {
        connectTimeView.setTextColor(state == 2 && isEnabled() ? MAIN : state == 1 && isEnabled() ? Color.rgb(0x21, 0x21, 0x21) : Color.WHITE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getResources().getDisplayMetrics().density;
        // The button is drawn behind the icon and the label; the extra button stands beside it.
        int right = extraLayout.getVisibility() == VISIBLE ? extraLayout.getLeft() : getWidth();
        bounds.set(stroke, stroke, right - stroke, getHeight() - stroke);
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
            canvas.clipRect(0, 0, right * progress / 100f, getHeight());
            canvas.drawRoundRect(bounds, radius, radius, paint);
            canvas.restore();
        } else if (state == 0 || state == 4) {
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
