/*
 * Detects shake gestures from the accelerometer and hands each detected shake to a registered
 * CallBack on the main thread; it also offers a swinging animation for a view. A registration is
 * either tied to a root view, which follows window focus and is kept in mShakeBeanMap, or
 * standalone through register(int[], CallBack), which only counts while resume() is in effect.
 * Every registration replaces the single sensor listener. Sensor events are posted to a private
 * handler thread, where one bean is chosen and its samples are summed into timed shake windows.
 * Counters such as mShakeCount live in shared fields that each registration resets.
 */
package com.galtenor.kxqp.avds;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import oa.Logger;

public class AdShakeManager {

    private static final String TAG = "AdShakeManager";
    /**
     * A sample counts as directional only if its largest axis change is more than this share of
     * the change's magnitude.
     */
    private static final float DIRECTION_THRESHOLD = 0.8f;
    /**
     * A pending shake count older than this many milliseconds is dropped when a non-directional
     * sample arrives.
     */
    private static final long SHAKE_RESET_TIME = 2000L;
    /**
     * Static and overwritten by shakeRange[4], so a value set by one registration stays for later
     * ones that give no fifth entry.
     */
    private static int SHAKE_WINDOW = 350; // 采样间隔（毫秒）
    /**
     * Number of passing windows that make one shake; set from shakeRange[3] when positive and kept
     * across registrations.
     */
    private static int SHAKE_COUNT_THRESHOLD = 2;
    private static AdShakeManager sAdShakeManager;
    /**
     * Written from focus callbacks on the main thread and read on the shake handler thread, hence
     * the concurrent map.
     */
    private final ConcurrentHashMap<View, ShakeBean> mShakeBeanMap = new ConcurrentHashMap();
    /**
     * Keeps each view's focus listener so unRegister(View) can detach it later.
     */
    private final Map<View, ViewTreeObserver.OnWindowFocusChangeListener> mListenerMap = new HashMap<>();
    private CallBack mCallBack;
    /**
     * 上一次的加速度
     */
    private float[] mLastAcceleration = new float[3];
    /**
     * 加速度变化差
     */
    private float[] mAccelerationDelta = new float[3];
    private long mLastShakeTime; // 上次摇一摇时间
    /**
     * Time of the first passing window in the current count; 0 means no count is pending.
     */
    private long mFirstShakeTime;
    private int mShakeCount; // 摇动次数统计
    private float mTotalAcceleration; // 累计加速度变化
    private final SensorManager mSensorMgr;
    private final Vibrator mVibrator;
    private final Handler shakeHandler;
    /**
     * Time of the last fired shake, used to keep fired callbacks at least 500 ms apart.
     */
    private long lastCallBackTime;
    private long registerShakeTime;
    /**
     * Holds the shake range array itself; only its first three entries are read, each divided by
     * 100.
     */
    private int[] mShakeThreshold;
    private int[] mShakeRange;
    /**
     * The raw sample that fired the last shake; cleared to null by every registration.
     */
    private float[] mShakeValues;
    /**
     * Sample counter whose parity decides which samples may close a window.
     */
    private int onShakeCallbackCount = 0;

    /**
     * Start of the current window; 0 after registration, so the next sample seeds both this time
     * and mLastAcceleration.
     */
    private long shakeCallBackDiffTime = 0;
    /**
     * Time of the last accepted sample for the 20 ms throttle; registration does not reset it.
     */
    private long shakeCallBackDiffTime2 = 0;

    /**
     * Bean from the view-less register; while set, unregistering views does not stop the sensor.
     */
    private ShakeBean mShakeBean;
    private SensorEventListener mSensorEventListener; // 加速度传感器事件监听

    private boolean hasRegister;
    /**
     * Only gates registrations made with checkResume true.
     */
    private boolean resume;

    /**
     * Sensor work runs on a dedicated looper thread named "shake", so the main thread only
     * receives the final callback.
     */
    private AdShakeManager(Context context) {
        mSensorMgr = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        HandlerThread shake = new HandlerThread("shake");
        shake.start();
        shakeHandler = new Handler(shake.getLooper());
    }

    /**
     * Euclidean length of the first three threshold entries scaled by 1/100, e.g. {1000,1000,1000}
     * gives sqrt(10²·3) ≈ 17.32. Without a stored threshold it is 15.
     */
    private float calculateShakeThreshold() {
        if (mShakeThreshold == null || mShakeThreshold.length < 3) {
            return 15.0f;
        }
        return (float) Math.sqrt(Math.pow(1.0 * mShakeThreshold[0] / 100, 2)
                + Math.pow(1.0 * mShakeThreshold[1] / 100, 2)
                + Math.pow(1.0 * mShakeThreshold[2] / 100, 2));
    }

    /**
     * Double-checked creation keeps one instance per process and stores the application context
     * rather than the caller's.
     */
    public static AdShakeManager getInstance(Context context) {
        if (sAdShakeManager == null) {
            synchronized (AdShakeManager.class) {
                if (sAdShakeManager == null) {
                    sAdShakeManager = new AdShakeManager(context.getApplicationContext());
                }
            }
        }
        return sAdShakeManager;
    }

    /**
     * Stops the sensor and drops the callback; focus listeners added by register(int[], View,
     * CallBack) stay attached.
     */
    public void destroy() {
        mCallBack = null;
        unRegister();
    }

    public float[] getShakeValues() {
        return mShakeValues;
    }

    public void pause() {
        resume = false;
    }

    /**
     * The view's bean becomes active whenever its window gains focus and is removed when focus is
     * lost.
     */
    public void register(int[] range, View rootView, CallBack callBack) {
        final ShakeBean bean = new ShakeBean(range, callBack);
        // A window that already has focus sends no focus-change event, so this posted check covers
        // that case.
        rootView.post(() -> {
            if (rootView.hasWindowFocus()) {
                mShakeBeanMap.put(rootView, bean);
                register(bean, false);
            }
        });
        ViewTreeObserver.OnWindowFocusChangeListener focusChangeListener = hasFocus -> {
            if (hasFocus) {
                mShakeBeanMap.put(rootView, bean);
                register(bean, false);
            } else {
                // Passes false so the focus listener stays and a later focus gain registers again.
                unRegister(rootView, false);
            }
        };
        rootView.getViewTreeObserver().addOnWindowFocusChangeListener(focusChangeListener);
        mListenerMap.put(rootView, focusChangeListener);
    }

    public void resume() {
        resume = true;
    }

    /**
     * A null or short array is ignored and the previous threshold stays in effect.
     */
    public void setShakeThreshold(int[] shakeThreshold) {
        if (shakeThreshold != null && shakeThreshold.length >= 3) {
            mShakeThreshold = shakeThreshold;
        }
    }

    public void shakeAnim(final View v) {
        if (v != null) {
            v.setVisibility(View.VISIBLE);
            v.post(() -> shakeAnimation(v, 60));
        }
    }

    /**
     * Starts an endlessly repeating one-second swing of 0°, 30°, -30° and back to 0° around a
     * pivot derived from part converted by ObtainData.dip2px.
     */
    public void shakeAnimation(View v, int part) {
        ObjectAnimator mImageView2 = ObjectAnimator.ofFloat(v, "rotation", 0f, 30f, -30f, 0f);
        mImageView2.setDuration(1000);
        mImageView2.setRepeatCount(ValueAnimator.INFINITE);
        mImageView2.start();
        int newPart = ObtainData.dip2px(v.getContext(), part);
        // The pivot sits at half of the converted size horizontally and at its full value
        // vertically, e.g. 120 px gives (60, 120).
        v.setPivotX(newPart >> 1);
        v.setPivotY(newPart);
    }

    public void unRegister(View rootView) {
        unRegister(rootView, true);
    }

    /**
     * The sensor is stopped only when no view bean remains and no standalone bean is set.
     */
    public void unRegister(View rootView, boolean removeListener) {
        if (rootView != null) {
            ViewTreeObserver.OnWindowFocusChangeListener focusChangeListener = mListenerMap.get(rootView);
            if (removeListener && focusChangeListener != null) {
                rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusChangeListener);
                mListenerMap.remove(rootView);
            }
            mShakeBeanMap.remove(rootView);
        }

        if (mShakeBeanMap.isEmpty() && mShakeBean == null) {
            unRegister();
        }
    }

    /**
     * Uses checkResume true, so shakes count only after resume(). mShakeBean is assigned after the
     * call because register clears it through unRegister().
     */
    public void register(int[] range, CallBack callBack) {
        ShakeBean bean = new ShakeBean(range, callBack);
        register(bean, true);
        mShakeBean = bean;
    }

    /**
     * Does nothing unless a listener is active. Clearing the handler queue drops sensor samples
     * that are still waiting.
     */
    private void unRegister() {
        if (!hasRegister || mSensorEventListener == null) {
            //没有传感器监听不需要sensorMgr
            return;
        }
        mSensorMgr.unregisterListener(mSensorEventListener);
        hasRegister = false;
        mSensorEventListener = null;
        mShakeBean = null;
        shakeHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Synchronized so that concurrent registrations cannot leave two listeners attached. Any
     * active listener is removed first, and the new one captures this bean and checkResume.
     */
    public synchronized void register(final ShakeBean shakeBean, boolean checkResume) {
        Logger.d(TAG, "register: shakeBean =" + shakeBean);
        Logger.d(TAG, "register: hasRegister = " + hasRegister + ", mSensorEventListener = " + mSensorEventListener + ", " + mShakeBeanMap);
        unRegister();

        // shakeRange layout: entries 0–2 give the threshold, entry 3 the shake count and entry 4
        // the window in ms.
        if (shakeBean.shakeRange != null && shakeBean.shakeRange.length >= 4 && shakeBean.shakeRange[3] > 0) {
            SHAKE_COUNT_THRESHOLD = shakeBean.shakeRange[3];
        }

        if (shakeBean.shakeRange != null && shakeBean.shakeRange.length >= 5 && shakeBean.shakeRange[4] > 0) {
            SHAKE_WINDOW = shakeBean.shakeRange[4];
        }

        // 重置状态
        mShakeCount = 0;
        onShakeCallbackCount = 0;
        mFirstShakeTime = 0;
        shakeCallBackDiffTime = 0;

        setShakeThreshold(shakeBean.shakeRange);
        mShakeValues = null;
        if (mSensorEventListener == null) {
            mSensorEventListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    // Each sample is handled on the shake thread, which keeps the counters below
                    // single-threaded.
                    shakeHandler.post(() -> {
                        Logger.d(TAG, "onSensorChanged: " + (mShakeRange != null ? mShakeRange.length : null) + ", resume = " + resume + ", " + Thread.currentThread().getName());
                        Set<Map.Entry<View, ShakeBean>> entries = mShakeBeanMap.entrySet();
                        // If this listener's bean belongs to a view, the first entry in map order
                        // whose view has focus and an on-screen rect supplies the range and
                        // callback; if none qualifies, the sample is dropped. Otherwise this bean
                        // is used directly.
                        if (mShakeBeanMap.containsValue(shakeBean)) {
                            for (Map.Entry<View, ShakeBean> entry : entries) {
                                View key = entry.getKey();
                                if (key != null && key.hasWindowFocus()) {
                                    Rect outRect = new Rect();
                                    key.getGlobalVisibleRect(outRect);
                                    //不可见时不做处理，例如页面切换但是未移除的情况
                                    if (outRect.left >= 0 && outRect.top >= 0 && outRect.right > 0 && outRect.bottom > 0) {
                                        ShakeBean curBean = mShakeBeanMap.get(key);
                                        Logger.d(TAG, "onSensorChanged: hasWindowFocus =" + key + ", " + outRect + ", " + curBean);
                                        if (curBean != null) {
                                            mShakeRange = curBean.shakeRange;
                                            mCallBack = curBean.callBack;
                                            onShakeCallback(event);
                                            return;
                                        }
                                    }
                                }
                            }
                        } else {
                            mShakeRange = shakeBean.shakeRange;
                            mCallBack = shakeBean.callBack;
                            onShakeCallback(event);
                        }
                    });
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }

                @SuppressLint("MissingPermission")
                private void onShakeCallback(SensorEvent event) {
                    // Ranges with fewer than four entries never produce shakes.
                    if (mShakeRange == null || mCallBack == null || mShakeRange.length < 4) {
                        return;
                    }
                    if ((!checkResume || resume) && event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                        Logger.d(TAG, "onShakeCallback: TYPE_ACCELEROMETER=>" + Thread.currentThread().getName());
                        // The first sample after registration becomes the baseline, so its own
                        // delta is zero.
                        if (shakeCallBackDiffTime == 0) {
                            shakeCallBackDiffTime = System.currentTimeMillis();
                            System.arraycopy(event.values, 0, mLastAcceleration, 0, 3);
                        }

                        if (shakeCallBackDiffTime2 == 0) {
                            shakeCallBackDiffTime2 = System.currentTimeMillis();
                        } else {
                            long diffTime = Math.abs(System.currentTimeMillis() - shakeCallBackDiffTime2);
                            // Samples 20 ms or less after the last accepted one are discarded
                            // without touching the counters.
                            if (diffTime <= 20) {
                                Log.e(TAG, "onShakeCallback: so quick callBack, " + diffTime + "ms");
                                return;
                            } else {
                                shakeCallBackDiffTime2 = System.currentTimeMillis();
                            }
                        }

                        onShakeCallbackCount++;
                        long currentTime = System.currentTimeMillis();
                        // Cloned because the framework may reuse the event's values array.
                        float[] values = event.values.clone();
                        Logger.d(TAG, "onShakeCallback: " + Arrays.toString(values) + ", " + Arrays.toString(mAccelerationDelta) + ", " + Arrays.toString(mLastAcceleration));
                        for (int i = 0; i < 3; i++) {
                            mAccelerationDelta[i] = values[i] - mLastAcceleration[i];
                        }

                        float totalDelta = (float) Math.sqrt(
                                mAccelerationDelta[0] * mAccelerationDelta[0] +
                                        mAccelerationDelta[1] * mAccelerationDelta[1] +
                                        mAccelerationDelta[2] * mAccelerationDelta[2]
                        );

                        // 仅允许主方向晃动
                        float absX = Math.abs(mAccelerationDelta[0]);
                        float absY = Math.abs(mAccelerationDelta[1]);
                        float absZ = Math.abs(mAccelerationDelta[2]);
                        float maxDelta = Math.max(absX, Math.max(absY, absZ));
                        // Example: delta (4,1,1) has magnitude ≈ 4.24 and ratio ≈ 0.94, which
                        // passes; delta (3,3,0) gives ≈ 0.71, which fails. A zero delta yields
                        // NaN, which compares false.
                        final float result = maxDelta / totalDelta;
                        boolean hasSignificantDirection = result > DIRECTION_THRESHOLD;
                        Logger.d(TAG, "onShakeCallback: maxDelta=" + maxDelta + ", absX = " + absX + ", absY = " + absY + ", absZ = " + absZ + ", hasSignificantDirection = " + hasSignificantDirection + ", result = " + result + ", maxDelta = " + maxDelta + ", acceleration = " + totalDelta + ", DIRECTION_THRESHOLD = " + DIRECTION_THRESHOLD);

                        // Directional samples add to the running sum. A non-directional sample
                        // clears the sum, and also drops the shake count once the first passing
                        // window is older than SHAKE_RESET_TIME.
                        if (hasSignificantDirection) {
                            mTotalAcceleration += totalDelta;
                            // 每SHAKE_WINDOW检查一次
                            int modeValue = onShakeCallbackCount % 2;
                            Logger.d(TAG, "onShakeCallback: onShakeCallbackCount = " + onShakeCallbackCount + ", modeValue = " + modeValue);
                            if (modeValue == 0 && System.currentTimeMillis() - shakeCallBackDiffTime >= SHAKE_WINDOW) {
                                shakeCallBackDiffTime = System.currentTimeMillis();
                                // 100 is even, so resetting to 0 keeps the odd/even sequence
                                // intact.
                                if (onShakeCallbackCount >= 100) {
                                    onShakeCallbackCount = 0;
                                }
                                float totalAcceleration = calculateShakeThreshold();
                                // Example with the 17.32 threshold: directional deltas of 9 and 10
                                // in one window sum to 19, which passes.
                                if (mTotalAcceleration > totalAcceleration) {
                                    if (mShakeCount == 0) {
                                        mFirstShakeTime = currentTime;
                                    }

                                    mShakeCount++;
                                    Log.e(TAG, "onShakeCallback: mShakeCount=" + mShakeCount + ", SHAKE_COUNT_THRESHOLD = " + SHAKE_COUNT_THRESHOLD + ", user shake " + mShakeCount + " times");
                                    // 检查是否达到连续晃动次数阈值
                                    if (mShakeCount >= SHAKE_COUNT_THRESHOLD) {
                                        // Inside the 500 ms gap the sum is discarded but
                                        // mShakeCount stays at or above the threshold, so the next
                                        // passing window fires.
                                        long lastShakeTimeDiff = Math.abs(System.currentTimeMillis() - lastCallBackTime);
                                        if (lastShakeTimeDiff < 500) {
                                            Log.e(TAG, "onShakeCallback: click diffTime in 500s, " + lastShakeTimeDiff);
                                            mTotalAcceleration = 0;
                                            System.arraycopy(values, 0, mLastAcceleration, 0, 3);
                                            return;
                                        }
                                        lastCallBackTime = System.currentTimeMillis();

                                        Log.e(TAG, "onShakeCallback: continue shake " + mShakeCount + " times, as one effective shake");
                                        mShakeValues = values;
                                        // 触发效果
                                        if (mVibrator != null) {
                                            mVibrator.vibrate(200);
                                        }
                                        // The callback is captured here so the main thread
                                        // delivers to the bean that detected the shake.
                                        final CallBack shakeCallBack = mCallBack;
                                        // Only the delivery is posted to the main thread;
                                        // detection stays on the shake thread.
                                        ThreadPool.mainThread(() -> {
                                            if (shakeCallBack != null) {
                                                shakeCallBack.onShake();
                                            }
                                        });
                                        // 重置状态
                                        mShakeCount = 0;
                                        mFirstShakeTime = 0;
                                    }
                                }
                                // Every closed window starts a fresh sum, whether or not it
                                // passed.
                                mTotalAcceleration = 0;
                            }
                        } else if (mFirstShakeTime > 0 && Math.abs(currentTime - mFirstShakeTime) > SHAKE_RESET_TIME) {
                            // 检查两次晃动是否在合理时间间隔内
                            Log.e(TAG, "onShakeCallback: 距离上次摇晃超过2s, 重置状态，计算摇一摇");
                            //如果距离上次摇晃超过一定时间，重置状态
                            mShakeCount = 0;
                            mFirstShakeTime = 0;
                            mTotalAcceleration = 0;
                        } else {
                            mTotalAcceleration = 0;
                        }
                        // Each accepted sample becomes the baseline for the next delta.
                        System.arraycopy(values, 0, mLastAcceleration, 0, 3);
                    }
                }
            };
        }

        registerShakeTime = System.currentTimeMillis();
        mSensorMgr.registerListener(mSensorEventListener, mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        // Set only after the listener is attached, so unRegister() sees a live registration.
        hasRegister = true;
    }

    /**
     * 摇一摇回调
     */
    public interface CallBack {
        /**
         * Invoked on the main thread once per detected shake.
         */
        void onShake();
    }

    /**
     * Pairs a shake range with the callback that receives its shakes; it is also used as a map
     * value and compared by identity.
     */
    public static class ShakeBean {
        private int[] shakeRange;
        private CallBack callBack;

        public ShakeBean(int[] shakeRange, CallBack callBack) {
            this.shakeRange = shakeRange;
            this.callBack = callBack;
        }

        public CallBack getCallBack() {
            return callBack;
        }

        public void setCallBack(CallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public String toString() {
            return "ShakeBean{" +
                    "shakeRange=" + Arrays.toString(shakeRange) +
                    ", callBack=" + callBack +
                    '}';
        }
    }
}
