/*
 * Draws a ring: a full circle in the background colour, and on top of it an arc in the progress
 * colour that starts at 12 o'clock and covers progress out of 100. The stroke width and both
 * colours are read once from styled attributes in the constructor. setProgress stores the value
 * and invalidates, so draw runs again with the new sweep.
 */
package com.galtenor.kxqp.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mibelor.gspace.R;

public class CircleView extends View {
    public final int maxProgress;
    public int progressColor;
    public int backgroundColor;
    public int strokeWidth;
    public int progress;
    public Paint paint;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxProgress = 100;
        progress = 0;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);

        // Attribute index 0 is the stroke width, 1 the progress colour and 2 the background
        // colour; each defaults to 0 (a transparent colour or a zero-width stroke).
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleView, 0, 0);
        progressColor = typedArray.getColor(1, 0);
        backgroundColor = typedArray.getColor(2, 0);
        strokeWidth = typedArray.getDimensionPixelSize(0, 0);
        typedArray.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        // 进度圈
        // 创建一个圆圈，让圆圈的圆心正好为控件的中心点
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        // Half the stroke is inset so the stroke stays inside the view, e.g. a 100x100 view with
        // stroke 10 gives the rect 5..95.
        rect.inset(strokeWidth / 2, strokeWidth / 2);
        // The view's own drawing comes first, so both arcs are painted on top of it.
        super.draw(canvas);
        // 画背景
        paint.setColor(backgroundColor);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawArc(rect, 0, 360, false, paint);
        // 画前景
        paint.setColor(progressColor);
        // Integer maths: progress 25 gives 25*360/100 = 90 degrees, a quarter ring going clockwise
        // from the top.
        canvas.drawArc(rect, -90, progress * 360 / maxProgress, false, paint);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
