/*
 * Floating button window that an activity adds through its WindowManager. Subclasses supply the
 * view and the tap callbacks; this class drags the view, snaps it to the nearer side edge and dims
 * it when idle. The constructor builds the view, the dim timer and the layout params, and restores
 * the last edge and coordinates from the "floatLogo" preferences. A touch runs down, move, up: a
 * move past a quarter of the view width drags the window. A release starts a 200 ms animation that
 * moves the window toward the edge frame by frame, and a release near the down point is reported
 * as a tap after hideDelay.
 */
package ui.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

public abstract class FloatLogoWindow {

    /**
     * Host activity; it supplies the inflater, window manager, preferences and status bar lookup.
     */
    public Activity activity;
    /**
     * 初始浮窗位置
     */
    public int defaultLocation = 1;
    /**
     * 浮窗位置
     */
    public int location = 1;
    /**
     * View built by createView; it receives every touch and is the view added to and removed from
     * the window.
     */
    public View rootView;
    /**
     * Gravity is TOP|START, so x and y are the window's top-left corner in screen pixels.
     */
    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager;
    /**
     * 屏幕宽高
     */
    public int screenWidth, screenHeight;
    /**
     * 动画线程
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * 延迟任务
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 计时器，用于隐藏浮球
     */
    public CountDownTimer hideTimer;
    /**
     * 加速器
     */
    public Interpolator interpolator = new AccelerateInterpolator();

    /**
     * 吸边动画进度
     */
    public float animationProgress;
    /**
     * 移动时手指当前位置，用于动画计算
     */
    public float rawX, rawY;
    /**
     * 是否正在移动或者动画中
     */
    public boolean moving = false;
    /**
     * 是否暂停；是否已显示
     */
    public boolean paused = false, shown = false;
    /**
     * 手指按下点距离左上角的点的距离
     */
    public float touchOffsetX, touchOffsetY;

    /**
     * 按下时点距屏幕左上角距离
     */
    public float downRawX, downRawY;
    /**
     * 浮球点击次数累加
     */
    public int clickCount = 0;
    /**
     * 浮球延迟onIdleAt或onActiveAt回调，
     * 可被连续点击打断
     */
    public int hideDelay = 200;
    /**
     * 最后一次触摸发生时间
     */
    public long lastTouchTime = 0;

    /**
     * The steps run in order: the view, then the timer that touch-down cancels, then the window
     * params. createView runs before any subclass field initializer or constructor body, so it
     * cannot rely on subclass state.
     */
    public FloatLogoWindow(Activity activity) {
        this.activity = activity;
        initView();
        initTimer();
        initLayoutParams();
    }

    public abstract View createView(LayoutInflater inflater);

    public abstract void onIdleAt(float rawX, float rawY);

    public abstract void onActiveAt(float rawX, float rawY);

    public boolean isShown() {
        return shown;
    }

    public void onShown() {

    }

    public void onHidden() {

    }

    public final void initView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        rootView = createView(inflater);
        // touchListener is a field initializer, so it is already assigned when the constructor
        // reaches initView.
        rootView.setOnTouchListener(touchListener);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void initTimer() {
        // Five-second countdown with one-second ticks, started on show and after each snap
        // animation. When it finishes, the view is dimmed to 80% opacity unless a drag or
        // animation is under way. While paused, the countdown cancels itself instead of dimming.
        hideTimer = new CountDownTimer(5 * 1000, 1000) {
            @Override
            public void onFinish() {
                if (paused) {
                    hideTimer.cancel();
                    return;
                }
                if (!moving) {
                    rootView.setAlpha(0.8f);
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (paused) {
                    hideTimer.cancel();
                    return;
                }
            }
        };
    }

    public View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent motionEvent) {
            new StringBuilder().append("onTouch : ").append(motionEvent.getAction());
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onTouchDown(motionEvent);
                    break;

                case MotionEvent.ACTION_MOVE:
                    onTouchMove(motionEvent);
                    break;

                // A cancelled gesture is handled like a release, so the window still snaps to an
                // edge.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    onTouchUp();
                    break;

                default:
                    break;
            }
            // Every event is consumed so the view keeps getting the rest of the gesture.
            return true;
        }
    };

    /**
     * Posted once per animation frame to apply the current animationProgress.
     */
    public Runnable snapToEdgeRunnable = new Runnable() {

        @Override
        public void run() {
            moving = true;
            snapToEdge();
        }
    };

    public final void onTouchMove(MotionEvent motionEvent) {
        moving = true;
        rawX = motionEvent.getRawX();
        rawY = motionEvent.getRawY();
        // Dragging starts only when the finger moves more than a quarter of the view width from
        // the down point, on either axis; width is used for both. For example, a 100 px wide view
        // ignores moves of up to 25 px.
        if (Math.abs(rawX - downRawX) > rootView.getWidth() / 4f
                || Math.abs(rawY - downRawY) > rootView.getWidth() / 4f) {

            // Keeps the finger at the same spot within the view; y is raised by a further half of
            // the view height.
            layoutParams.x = (int) (rawX - touchOffsetX);
            layoutParams.y = (int) (rawY - touchOffsetY) - rootView.getHeight() / 2;

            updatePosition();
            // A real drag is not a tap, so pending tap callbacks are dropped and the click count
            // is reset. Using handler rather than mainHandler means this clear does not drop
            // queued snap frames.
            handler.removeCallbacksAndMessages(null);
            clickCount = 0;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void onTouchUp() {
        // Picks the nearer side edge from the release x: 0 for left, 1 for right. On a 1080 px
        // screen, x = 400 gives 400 < 680, so left. Only these two codes come from here; 2 and 3
        // come only from saved preferences.
        if (rawX * 1.0f / screenWidth < (screenWidth - rawX) * 1.0f
                / screenWidth) {
            location = 0;
        } else {
            location = 1;
        }

        // Accelerating 200 ms animation; each frame divides the value by 100 into a progress that
        // reaches 1 at the end, and posts a snap step.
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(100);
        valueAnimator.setInterpolator(interpolator);
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float val = (Float) valueAnimator.getAnimatedValue();
                animationProgress = val / 100f;
                mainHandler.post(snapToEdgeRunnable);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {

            // Whether cancelled or finished, the animation clears the moving state and restarts
            // the dim countdown.
            @Override
            public void onAnimationCancel(Animator arg0) {
                moving = false;
                hideTimer.start();
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                moving = false;
                hideTimer.start();
            }
        });
        if (!valueAnimator.isRunning()) {
            valueAnimator.start();
        }
        // A release within a fifth of the view's width and height of the down point counts as a
        // tap.
        if (!(Math.abs(rawX - downRawX) > rootView.getWidth() / 5f
                || Math.abs(rawY - downRawY) > rootView.getHeight() / 5f)) {
            // Drops any earlier pending tap, so rapid taps give one callback hideDelay ms after
            // the last release.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If a drag or snap is under way by then, the tap is discarded.
                    if (moving) {
                        handler.removeCallbacksAndMessages(null);
                        clickCount = 0;
                        return;
                    }
                    // onIdleAt is called when more than 5000 ms have passed since lastTouchTime,
                    // otherwise onActiveAt; both get the down position.
                    if ((System.currentTimeMillis() - lastTouchTime) > 5 * 1000) {
                        onIdleAt(downRawX, downRawY);
                    } else {
                        onActiveAt(downRawX, downRawY);
                    }
                    clickCount = 0;
                }
            }, hideDelay);
        } else {
            // A drag release clears moving at once; the snap frames set and clear it themselves.
            moving = false;
        }
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        if (activity != null) {
            windowManager = activity.getWindowManager();
            // With an activity, the window is an application panel attached to that activity's
            // window.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        } else {
            windowManager = (WindowManager) activity.getSystemService
                    (Context.WINDOW_SERVICE);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        }
        Point point = new Point();
        // Screen size in pixels from the default display, used for edge snapping and default
        // placement.
        windowManager.getDefaultDisplay().getSize(point);
        screenWidth = point.x;
        screenHeight = point.y;

        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        // Not focusable, so key input keeps going to the activity underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // Restores the last edge and coordinates. The default is the right edge, with x at half
        // the width and y two thirds down: on a 1080x2400 screen, x = 540 and y = 1600.
        location = getSavedInt("Hint_Location", defaultLocation);
        final int defalutY = screenHeight * 2 / 3;
        int defalutX = screenWidth / 2;
        int initialX = getSavedInt("XLocation", defalutX);
        int initialY = getSavedInt("YLocation", defalutY);
        // Edge codes: 0 left (x = 0), 1 right (x = screen width), 2 top (y = 0), 3 bottom (y =
        // screen height). The saved coordinate gives the place along that edge. Any other code
        // leaves x and y at 0.
        switch (location) {
            case 0:
                layoutParams.x = 0;
                layoutParams.y = initialY;
                break;
            case 1:
                layoutParams.x = screenWidth;
                layoutParams.y = initialY;
                break;
            case 2:
                layoutParams.x = initialX;
                layoutParams.y = 0;
                break;
            case 3:
                layoutParams.x = initialX;
                layoutParams.y = screenHeight;
                break;
            default:
                break;
        }
        layoutParams.alpha = 1.0f;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * One animation frame: moves linearly from the release point toward the chosen edge by
     * animationProgress. With rawX 400 and progress 0.5, x becomes 200 toward the left, or 400 +
     * 680 × 0.5 = 740 toward a 1080 px right edge. An axis already at or past 0 or the screen size
     * is left alone, so steps stop once the edge is reached.
     */
    public final void snapToEdge() {
        if (layoutParams.x > 0 && layoutParams.x < screenWidth) {
            if (location == 0) {
                layoutParams.x = (int) (rawX - rawX * animationProgress);
            } else if (location == 1) {
                layoutParams.x = (int) (rawX + (screenWidth - rawX)
                        * animationProgress);
            }
            updatePosition();
        }
        if (layoutParams.y > 0 && layoutParams.y < screenHeight) {
            if (location == 2) {
                layoutParams.y = (int) (rawY - rawY * animationProgress);
            } else if (location == 3) {
                layoutParams.y = (int) (rawY + (screenHeight - rawY)
                        * animationProgress);
            }
            updatePosition();
        }
        // Cleared after every frame; the animation listeners clear it again when it ends.
        moving = false;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void saveInt(String key, int value) {
        try {
            SharedPreferences settings = activity
                    .getSharedPreferences("floatLogo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads from the same preferences and falls back to defaultValue when the key is absent or the
     * read throws.
     */
    public final int getSavedInt(String key, int defaultValue) {
        try {
            SharedPreferences settings = activity
                    .getSharedPreferences("floatLogo", Context.MODE_PRIVATE);
            return settings.getInt(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public final int getStatusBarHeight() {
        // A content view at y 0 means nothing sits above it inside the window, so the method
        // returns 0.
        float decorViewY = activity.getWindow().getDecorView().findViewById(android.R.id.content).getY();
        new StringBuilder().append("statusBarHeight, decorViewY: ").append(decorViewY);
        if (decorViewY == 0) {
            return 0;
        }
        int result = 0;
        @SuppressLint({"InternalInsetResource", "DiscouragedApi"})
        int resourceId = activity.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        new StringBuilder().append("statusBarHeight, getDimensionPixelSize: ").append(decorViewY);
        return result;
    }

    /**
     * Does nothing when already shown. shown becomes true only after addView succeeds, and
     * exceptions from the window manager are printed. The dim countdown starts even if the view
     * could not be added.
     */
    public void show() {
        if (isShown()) {
            return;
        }
        try {
            if (windowManager != null && layoutParams != null && rootView != null) {
                windowManager.addView(rootView, layoutParams);

                onShown();
                shown = true;
            }
            if (hideTimer == null) {
                initTimer();
            }
            hideTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies layoutParams to the window and saves the edge and coordinates on every call, so each
     * drag step writes preferences. A paused window is not moved. moving is set on entry.
     */
    public final void updatePosition() {
        moving = true;
        try {
            if (paused) {
                return;
            }
            // When the top of the view would reach the screen top, y is clamped to the status bar
            // height, or to 25 px. For example, height 100 and y 40 give 40 - 50 ≤ 0, so y is
            // clamped.
            if (layoutParams.y - rootView.getHeight() / 2 <= 0) {
                int statusBarHeight = getStatusBarHeight();
                if (statusBarHeight > 0) {
                    layoutParams.y = statusBarHeight;
                } else {
                    layoutParams.y = 25;
                }
                moving = true;
            }

            windowManager.updateViewLayout(rootView, layoutParams);

            saveInt("Hint_Location", location);
            saveInt("XLocation", layoutParams.x);
            saveInt("YLocation", layoutParams.y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the position before removing the view so the next construction restores it; the flags
     * are reset only if removal succeeds.
     */
    public void hide() {
        if (!isShown()) {
            return;
        }
        saveInt("Hint_Location", location);
        saveInt("XLocation", layoutParams.x);
        saveInt("YLocation", layoutParams.y);
        rootView.clearAnimation();
        try {
            hideTimer.cancel();
            windowManager.removeViewImmediate(rootView);
            onHidden();
            paused = false;
            moving = false;
            shown = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void onTouchDown(MotionEvent motionEvent) {
        lastTouchTime = System.currentTimeMillis();
        /**
         * 取消动画
         */
        moving = false;
        /**
         * 重置自动隐藏计时器
         */
        hideTimer.cancel();

        // getX and getY are relative to the view, so they give the finger's offset from its
        // top-left corner, which the drag keeps.
        touchOffsetX = motionEvent.getX();
        touchOffsetY = motionEvent.getY();
        downRawX = motionEvent.getRawX();
        downRawY = motionEvent.getRawY();
        rawX = motionEvent.getRawX();
        rawY = motionEvent.getRawY();
        // Undoes dimming and any translation so the touched view is fully visible.
        rootView.setTranslationX(0f);
        rootView.setAlpha(1f);
        clickCount++;
    }
}
