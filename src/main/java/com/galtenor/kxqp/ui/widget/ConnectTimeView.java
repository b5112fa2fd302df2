/*
 * Shows how long a game has been connected and refreshes that text on a timer. setPackage accepts
 * only packages present in the accelerating-games map, keeps the left icon, and starts an
 * UpdateTask. The task asks TimeUtils for the duration, shows it without the icon and reposts
 * itself every frequency ms. When the duration comes back empty, the task restores the hint text
 * and the icon and stops. cancelUpdate stops the task and removes any pending tick.
 */
package com.galtenor.kxqp.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import proxy.AccelerationManager;

import lanvezo.TimeUtils;

/**
 * 游戏连接时长
 */
public class ConnectTimeView extends AppCompatTextView {

    /**
     * Tick interval in milliseconds; read at each repost, so a change applies from the next tick.
     */
    public long frequency = 1000L;
    public String packageName;
    public UpdateTask updateTask;
    public Drawable iconDrawable;

    public ConnectTimeView(Context context) {
        this(context, null);
    }

    public ConnectTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConnectTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFrequency(long frequency) {
        this.frequency = frequency;
    }

    public void setPackage(String packageName) {
        // Unknown packages are ignored, and any task already running keeps going.
        if (!AccelerationManager.CoreInstance.getAcceleratingGames().containsKey(packageName)) {
            return;
        }
        this.packageName = packageName;
        // The left drawable is saved before a tick clears it, so it can be put back later; once
        // cleared, the previously saved icon is kept.
        if (getCompoundDrawables()[0] != null) {
            iconDrawable = getCompoundDrawables()[0];
        }
        if (updateTask != null) {
            // The old task sees running false on its pending tick and does nothing.
            updateTask.running = false;
        }
        updateTask = new UpdateTask(packageName);
        // The first tick runs at once on the calling thread; later ticks come through postDelayed.
        updateTask.run();
    }


    public void cancelUpdate() {
        if (updateTask != null) {
            updateTask.running = false;
            removeCallbacks(updateTask);
        }
    }

    public class UpdateTask implements Runnable {

        public String packageName;
        public boolean running = true;

        public UpdateTask(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void run() {
            // Reads the view's current package, not the task's own field.
            String time = TimeUtils.getConnectedDuration(ConnectTimeView.this.packageName);
            if (running && !TextUtils.isEmpty(time)) {
                setCompoundDrawables(null, null, null, null);
                setText(time);
                postDelayed(this, frequency);
            } else if (running) {
                // 在这里为了 只做一次初始化状态操作，需要将切换状态区分开来
                running = false;
                // Runs once: running is cleared first, so later ticks of this task skip both
                // branches and nothing is reposted.
                setText(getHint());
                setCompoundDrawables(iconDrawable, null, null, null);
            }
        }
    }
}
