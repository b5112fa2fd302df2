/*
 * Reports taps on the spinner to an optional listener while leaving the normal spinner handling in
 * place. A press stores its raw screen position, and any move event marks the gesture as moved. On
 * release, an unmoved press always counts as a click, and a moved one counts only if the finger
 * ended within 20 px vertically of where it went down. Every event is then passed to
 * AppCompatSpinner.
 */
package com.galtenor.kxqp.ui.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSpinner;

public class ClickControlledSpinner extends AppCompatSpinner {

    public ClickControlledSpinner(Context context) {
        super(context);
    }

    public ClickControlledSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickControlledSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Raw screen coordinates, so scrolling of the view does not change the measured distance.
     */
    public Point downPoint = new Point();
    public boolean moved = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int currentX = (int) event.getRawX();
        int currentY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downPoint.x = currentX;
                downPoint.y = currentY;
                break;
            case MotionEvent.ACTION_MOVE:
                moved = true;
                break;
            case MotionEvent.ACTION_UP:
                // 移动后松开时，纵向位移不超过 20 才视为点击
                if (moved) {
                    // For example, down at y=500 and up at y=515 is a click, but up at y=530 is
                    // not; horizontal movement is not checked.
                    if (Math.abs(currentY - downPoint.y) <= 20 && Math.abs(downPoint.y - currentY) <= 20) {
                        notifyClick();
                    }
                    // Cleared here so the next gesture starts as unmoved; only a release resets
                    // it.
                    moved = false;
                } else {
                    notifyClick();
                }
                break;
            default:
                break;
        }
        // Always delegated, so the dropdown still opens whether or not a click was reported.
        return super.onTouchEvent(event);
    }

    public OnClickMyListener onClickMyListener;

    /**
     * Does nothing when no listener is set.
     */
    public final void notifyClick() {
        if (onClickMyListener != null) {
            onClickMyListener.onClick();
        }
    }

    public void setOnClickMyListener(OnClickMyListener onClickMyListener) {
        this.onClickMyListener = onClickMyListener;
    }

    /** Told of each tap on the spinner (a press that did not move more than 20 px up or down). */
    public interface OnClickMyListener {
        void onClick();
    }

}
