/*
 * Records when the latest down, move and up/cancel events arrived on a view and answers whether
 * that view counts as being touched. setTouchEvent installs the shared onTouchListener, which
 * passes each event's action to updateTime. isTouching then compares the stored times with each
 * other and with the clock.
 */
package com.galtenor.kxqp.ui.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * onTouchListener 通过 updateTime() 保存上次按下、移动、抬起的时间.
 * setTouchEvent(view) 将 onTouchListener 设置到控件上.
 * 使用 isTouching() 判断控件当前是否正被触摸.
 */
public class TouchListener {

    private static final String TAG = "TouchListener";
    public long lastTouchTime = 0;
    public long lastDownTime = 0;
    public long lastMoveTime = 0;
    public long lastUpTime = 0;

    public static final long DURATION = 50;

    /**
     * Returns false so the view still receives and handles the event itself; this listener only
     * observes.
     */
    public View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent != null) {
                updateTime(motionEvent.getAction());
            }
            return false;
        }
    };

    //按下后尚未抬起, 或距上次按下不足500ms时, 视为正在Touch View
    public boolean isTouching() {
        boolean res = false;
        // Example: a down at 1000 ms and an up at 1100 ms. A check at 1300 ms is true because 300
        // < 500, and one at 1600 ms is false. Before any down all times are 0, so the result is
        // false.
        if (lastUpTime < lastDownTime || System.currentTimeMillis() - lastDownTime < 500) {
            res = true;
        }

        return res;
    }


    //保存上次按下,移动,抬起的时间. 可以使用public long lastTouchTime=0获取时间, 也可以使用isTouching()函数判断.
    public void updateTime(int action) {
        lastTouchTime = System.currentTimeMillis();
        // Masking drops the pointer index bits. Secondary-pointer actions then match no case and
        // only update lastTouchTime.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastDownTime = lastTouchTime;
                break;
            case MotionEvent.ACTION_MOVE:
                lastMoveTime = lastTouchTime;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                lastUpTime = lastTouchTime;
                break;
            default:
                break;
        }
    }

    public void setTouchEvent(View view) {
        if (view != null) {
            view.setOnTouchListener(onTouchListener);
        }
    }

    public interface TouchInterFace {
        void setTouchListener(TouchListener listener);
    }
}
