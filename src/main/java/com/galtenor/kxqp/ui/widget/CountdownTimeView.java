/*
 * Counts down from a value given to start and shows the prefix and formatted remaining time,
 * reposting a tick every interval ms. start drops any earlier task and runs the first tick at
 * once. When the counter is no longer positive, the hint is shown, and onFinish fires if the
 * counter is exactly 0.
 */
package com.galtenor.kxqp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import lanvezo.TimeUtils;

public class CountdownTimeView extends AppCompatTextView {

    public long interval = 1000L;
    /**
     * Decreased by 1 on each tick, whatever the interval.
     */
    public long remainingMillis;
    public CountdownTask countdownTask;
    public String prefixText = "";
    public CountdownCallback callback;

    public CountdownTimeView(Context context) {
        this(context, null);
    }

    public CountdownTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountdownTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void start(long millisInFuture) {
        // The old task's pending tick is dropped, so it neither counts down nor finishes.
        if (countdownTask != null) {
            countdownTask.running = false;
            removeCallbacks(countdownTask);
        }
        remainingMillis = millisInFuture;
        countdownTask = new CountdownTask();
        countdownTask.run();
    }

    public void setCountdownCallback(CountdownCallback callback) {
        this.callback = callback;
    }

    public void setPrefixText(String prefixText) {
        // 忽略空值，保留原前缀
        if (prefixText != null) {
            this.prefixText = prefixText;
        }
    }

    public class CountdownTask implements Runnable {

        public boolean running = true;

        @Override
        public void run() {
            if (running && remainingMillis > 0) {
                String formatTime = TimeUtils.formatDuration(remainingMillis);
                setText(prefixText + formatTime);
                postDelayed(this, interval);
            } else {
                if (running) {
                    running = false;
                    setText(getHint());
                }
                // Only an exact 0 finishes. start(3) shows 3, 2, 1, then on the fourth tick shows
                // the hint and calls onFinish; start(0) finishes at once, and a negative start
                // never does.
                if (remainingMillis == 0 && callback != null) {
                    callback.onFinish();
                }
            }

            // 这里每次更新UI的时候 进行自减少
            remainingMillis--;
        }
    }

    public interface CountdownCallback {
        void onFinish();
    }
}
