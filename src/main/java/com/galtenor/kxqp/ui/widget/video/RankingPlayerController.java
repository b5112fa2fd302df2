/*
 * Drives a video player from an overlay of thumbnail, play, mute, full-screen, back, loading and
 * error views inflated into this controller, and turns clicks and seek-bar drags into calls on the
 * player held in the inherited mNiceVideoPlayer. The player reports back through
 * onPlayStateChanged, onVolumeChanged and onPlayModeChanged, which switch view visibility and
 * start or stop two timers. A CountDownTimer hides the bottom bar 3000 ms after it is shown, and a
 * java.util.Timer refreshes the seek bar and time text every second on the UI thread.
 * setNiceVideoPlayer must run before setVideoSource, start, pause or restart, which do nothing
 * while no player is set. Play clicks are ignored until setVideoSource has stored a URL.
 */
package com.galtenor.kxqp.ui.widget.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mibelor.na.R;
import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.util.NetworkStateUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.util.resource.ResourceUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RankingPlayerController extends NiceVideoPlayerController
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "RankingPlayerController";
    private Context mContext;
    private ImageView mIv_thumb;
    private View mIv_video_play;
    private View mIv_voice;
    private SeekBar mSeek;
    private TextView mTv_progress;
    private ImageView mIv_fullscreen;
    private View mLl_bottom;
    private ImageView mIv_start;
    private View mLoading;
    private TextView mLoadText;
    private View mError;
    private View mBack;

    /**
     * Whether the bottom bar mLl_bottom is meant to be shown; taps on the controller flip it, and
     * reset and completion set it back to true.
     */
    private boolean topBottomVisible;
    /**
     * Created on first use in startDismissTopBottomTimer and then reused, since cancelling it
     * leaves the field set.
     */
    private CountDownTimer mDismissTopBottomCountDownTimer;

    /**
     * The timer and its task are rebuilt on each start and nulled on cancel, because a cancelled
     * java.util.Timer cannot take new tasks.
     */
    private Timer mUpdateProgressTimer;
    private TimerTask mUpdateProgressTimerTask;

    /**
     * Read only in setNiceVideoPlayer, and only when it holds more than one entry.
     */
    private List<Clarity> clarities;
    private int defaultClarityIndex;

    /**
     * Records whether the sound was muted on entering full screen, so returning to normal mode can
     * restore that choice.
     */
    private boolean isMuteBeforeFullScreen = false;

    private static final int DISMISS_TIME_INTERVAL = 3000;

    private View.OnClickListener mShareClickListener;

    /**
     * Last URL given to setVideoSource; while it is null, clicks on the play and start buttons are
     * ignored.
     */
    private String mVedioUrl;

    public RankingPlayerController(Context context) {
        super(context);
        this.mContext = context;
        init();
        // init must run first, because reset touches the views that init looks up.
        reset();
    }

    private void init() {
        // Attaches the layout to this view; ids are then looked up by name through ResourceUtil.
        View controller = LayoutInflater.from(mContext).inflate(R.layout.layout_ranking_video_controller, this, true);
        mBack = controller.findViewById(ResourceUtil.getId(mContext, "back"));
        mIv_thumb = controller.findViewById(ResourceUtil.getId(mContext, "iv_thumb"));
        mIv_video_play = controller.findViewById(ResourceUtil.getId(mContext, "iv_video_play"));
        mIv_voice = controller.findViewById(ResourceUtil.getId(mContext, "iv_voice"));
        mSeek = controller.findViewById(ResourceUtil.getId(mContext, "seek"));
        mTv_progress = controller.findViewById(ResourceUtil.getId(mContext, "tv_progress"));
        mIv_fullscreen = controller.findViewById(ResourceUtil.getId(mContext, "iv_fullscreen"));
        mLl_bottom = controller.findViewById(ResourceUtil.getId(mContext, "ll_bottom"));
        mIv_start = controller.findViewById(ResourceUtil.getId(mContext, "iv_start"));
        mLoading = controller.findViewById(ResourceUtil.getId(mContext, "loading"));
        mLoadText = controller.findViewById(ResourceUtil.getId(mContext, "load_text"));
        mError = controller.findViewById(ResourceUtil.getId(mContext, "error"));
        mIv_video_play.setOnClickListener(this);
        mIv_voice.setOnClickListener(this);
        mIv_fullscreen.setOnClickListener(this);
        mError.setOnClickListener(this);
        mSeek.setOnSeekBarChangeListener(this);
        mBack.setOnClickListener(this);
        mIv_start.setOnClickListener(this);
        // A click on the controller itself lands in onClick with v == this and toggles the bottom
        // bar.
        this.setOnClickListener(this);
    }

    @Override
    public void setImage(int resId) {
        mIv_thumb.setImageResource(resId);
    }

    @Override
    public void setImage(String imageUrl) {
        // The same drawable serves as both the placeholder and the error image.
        setImage(imageUrl,
                ResourceUtil.getDrawable(mContext, "ic_detail_temp"),
                ResourceUtil.getDrawable(mContext, "ic_detail_temp"));
    }

    @Override
    public void setImage(String url, Drawable placeholder, Drawable error) {
        LogUtil.d("zch_bitmap_SHOT3", "enter");
        // A null URL is a no-op, leaving whatever image the thumbnail already shows.
        if (mIv_thumb != null && url != null) {
            LogUtil.d("zch_bitmap_SHOT4", "enter1");
            if (mContext != null) {
                // Loading through the application context keeps the request from being tied to an
                // activity.
                Glide.with(mContext.getApplicationContext())
                        .load(url)
                        .placeholder(placeholder)
                        .error(error)
                        .into(mIv_thumb);
            }
        }
    }

    @Override
    public void setImage(Bitmap bitmap) {
        mIv_thumb.setImageBitmap(bitmap);
    }

    @Override
    public ImageView imageView() {
        // Returns mIv_thumb in both branches, so the result is null only when the field is.
        return null == mIv_thumb? null: mIv_thumb;
    }


    @Override
    public void setTitle(String title) {

    }

    @Override
    public void setLenght(long length) {
        // Shows the total length before playback; updateProgress later overwrites this text with
        // the current position.
        mTv_progress.setText(NiceUtil.formatTime(length));
    }

    @Override
    public void setNiceVideoPlayer(INiceVideoPlayer niceVideoPlayer) {
        // The super call comes first so that mNiceVideoPlayer is set before setUp uses it.
        super.setNiceVideoPlayer(niceVideoPlayer);
        // 给播放器配置视频链接地址
        if (clarities != null && clarities.size() > 1) {
            mNiceVideoPlayer.setUp(clarities.get(defaultClarityIndex).videoUrl, null);
        }
    }

    /**
     * Stores the URL even when no player is set yet; an empty URL shows a toast but is still
     * handed to setUp.
     */
    public void setVideoSource(String url) {
        mVedioUrl = url;
        if (null != mNiceVideoPlayer) {
            Log.d(TAG, "setVideoSource: " + url);
            if (TextUtils.isEmpty(url)) {
                Toast.makeText(mContext, "无效的视频地址~", Toast.LENGTH_SHORT).show();
            }
            mNiceVideoPlayer.setUp(url, null);
        }
    }

    public void start() {
        // Starts only from idle; like pause and restart below, a call made in any other state does
        // nothing.
        if (null != mNiceVideoPlayer && mNiceVideoPlayer.isIdle()) {
            mNiceVideoPlayer.start();
        }
    }

    public void pause() {
        if (null != mNiceVideoPlayer && (mNiceVideoPlayer.isPlaying() || mNiceVideoPlayer.isBufferingPlaying())) {
            mNiceVideoPlayer.pause();
        }
    }

    public void restart() {
        if (null != mNiceVideoPlayer && (mNiceVideoPlayer.isPaused() || mNiceVideoPlayer.isBufferingPaused() || mNiceVideoPlayer.isCompleted())) {
            mNiceVideoPlayer.restart();
        }
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        Log.d(TAG, "onPlayStateChanged: " + playState);
        // 调节音量为当前播放器的音量
        mNiceVideoPlayer.setVolume(mNiceVideoPlayer.getVolume());

        switch (playState) {
            case 0: // idle
                mIv_start.setVisibility(View.VISIBLE);
                break;
            case 1: // preparing
                mIv_start.setVisibility(View.GONE);
                // Once preparing begins the thumbnail stays hidden until reset shows it again.
                mIv_thumb.setVisibility(View.GONE);
                mLoading.setVisibility(View.VISIBLE);
                mLoadText.setText("loading...");
                mError.setVisibility(View.GONE);
                mIv_video_play.setActivated(false);
                break;
            case 2: // prepared
                mIv_start.setVisibility(View.GONE);
                // Progress polling begins at prepared and stops on error, completion or reset.
                startUpdateProgressTimer();
                break;
            case 3: // playing
                mIv_start.setVisibility(View.GONE);
                mLoading.setVisibility(View.GONE);
                mIv_video_play.setActivated(true);
                // Playing and buffering-while-playing arm the auto-hide countdown, while the two
                // paused states cancel it so the bar stays up.
                startDismissTopBottomTimer();
                break;
            case 4: // paused
                mIv_start.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.GONE);
                mIv_video_play.setActivated(false);
                cancelDismissTopBottomTimer();
                break;
            case 5: // buffering while playing
                mIv_start.setVisibility(View.GONE);
                mLoading.setVisibility(View.VISIBLE);
                mIv_video_play.setActivated(true);
                mLoadText.setText( "正在缓冲...");
                startDismissTopBottomTimer();
                break;
            case 6: // buffering while paused
                mIv_start.setVisibility(View.GONE);
                mLoading.setVisibility(View.VISIBLE);
                mIv_video_play.setActivated(false);
                mLoadText.setText( "正在缓冲...");
                cancelDismissTopBottomTimer();
                break;
            case -1: // error
                mIv_start.setVisibility(View.VISIBLE);
                cancelUpdateProgressTimer();
                // Going through setTopBottomVisible hides the bottom bar and also cancels its
                // countdown.
                setTopBottomVisible(false);
                mError.setVisibility(View.VISIBLE);
                Toast.makeText(mContext, "播放错误~", Toast.LENGTH_SHORT).show();
                break;
            case 7: // completed
                mIv_start.setVisibility(View.VISIBLE);
                cancelUpdateProgressTimer();
                mIv_video_play.setActivated(false);
                // Sets the flag and view directly rather than through setTopBottomVisible, so no
                // auto-hide countdown starts and the bar stays shown after completion.
                topBottomVisible = true;
                mLl_bottom.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onVolumeChanged(int volume) {
        // The selected state marks the voice icon as muted only when the volume is exactly 0.
        mIv_voice.setSelected(volume == 0);
    }

    @Override
    protected void onPlayModeChanged(int playMode) {
        switch (playMode) {
            case 10: // normal
                mBack.setVisibility(View.GONE);
                mIv_fullscreen.setImageResource(ResourceUtil.getIdOfDrawable(mContext, "ic_video_fullscreen"));
                mIv_voice.setVisibility(View.VISIBLE);
                // On return from full screen the volume goes back to 0 if it was muted at entry,
                // otherwise to the maximum.
                mNiceVideoPlayer.setVolume(isMuteBeforeFullScreen ? 0 : mNiceVideoPlayer.getMaxVolume());
                break;
            case 11: // full screen
                mBack.setVisibility(View.VISIBLE);
                mIv_fullscreen.setImageResource(ResourceUtil.getIdOfDrawable(mContext, "ic_video_rotate_screen"));
                mIv_voice.setVisibility(View.GONE);
                // Records the mute state before forcing the maximum volume; the voice button is
                // hidden here, so sound cannot be muted in full screen.
                isMuteBeforeFullScreen = mNiceVideoPlayer.getVolume() == 0;
                mNiceVideoPlayer.setVolume(mNiceVideoPlayer.getMaxVolume());
                break;
            case 12: // tiny window
                mBack.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void reset() {
        // Restores the initial look: thumbnail and bottom bar shown, loading and error hidden,
        // progress at 0, both timers cancelled.
        topBottomVisible = true;
        cancelUpdateProgressTimer();
        cancelDismissTopBottomTimer();
        mSeek.setProgress(0);
        mSeek.setSecondaryProgress(0);
        mIv_video_play.setActivated(false);

        mIv_thumb.setVisibility(View.VISIBLE);
        mLl_bottom.setVisibility(View.VISIBLE);
        mIv_fullscreen.setImageResource(ResourceUtil.getIdOfDrawable(mContext, "ic_video_fullscreen"));

        mTv_progress.setVisibility(View.VISIBLE);
        mBack.setVisibility(View.GONE);

        mLoading.setVisibility(View.GONE);
        mError.setVisibility(View.GONE);
    }

    @Override
    protected void updateProgress() {
        long position = mNiceVideoPlayer.getCurrentPosition();
        long duration = mNiceVideoPlayer.getDuration();
        int bufferPercentage = mNiceVideoPlayer.getBufferPercentage();
        mSeek.setSecondaryProgress(bufferPercentage);
        // The 100f makes the division floating point, so a duration of 0 does not throw; for
        // example a position of 30000 ms in 120000 ms gives 25.
        int progress = (int) (100f * position / duration);
        mSeek.setProgress(progress);
        mTv_progress.setText(NiceUtil.formatTime(position));
    }

    @Override
    protected void showChangePosition(long duration, int newPositionProgress) {
        // Converts a 0–100 progress into milliseconds, so a duration of 120000 and a progress of
        // 25 give 30000.
        long newPosition = (long) (duration * newPositionProgress / 100f);
        mTv_progress.setText(NiceUtil.formatTime(newPosition));
        mSeek.setProgress(newPositionProgress);
    }

    @Override
    protected void hideChangePosition() {
    }

    @Override
    protected void showChangeVolume(int volumePercent) {
        Log.d(TAG, "showChangeVolume: ");
    }

    @Override
    protected void hideChangeVolume() {
        Log.d(TAG, "hideChangeVolume: ");
    }

    @Override
    protected void showChangeBrightness(int brightnessPercent) {
    }

    @Override
    protected void hideChangeBrightness() {
    }

    /**
     * Showing the bar restarts the countdown only while playback is running or buffering toward
     * playing; hiding it always cancels the countdown.
     */
    private void setTopBottomVisible(boolean visible) {

        mLl_bottom.setVisibility(visible ? View.VISIBLE : View.GONE);
        topBottomVisible = visible;
        if (visible) {
            // In the paused, buffering-paused and completed states the bar stays up with no
            // countdown.
            if (!mNiceVideoPlayer.isPaused() && !mNiceVideoPlayer.isBufferingPaused() && !mNiceVideoPlayer.isCompleted()) {
                startDismissTopBottomTimer();
            }
        } else {
            cancelDismissTopBottomTimer();
        }
    }

    private void cancelDismissTopBottomTimer() {
        if (mDismissTopBottomCountDownTimer != null) {
            mDismissTopBottomCountDownTimer.cancel();
        }
    }

    private void startDismissTopBottomTimer() {
        // Cancelling first means each call restarts the full 3000 ms window instead of leaving an
        // earlier countdown running.
        cancelDismissTopBottomTimer();
        if (mDismissTopBottomCountDownTimer == null) {
            // The tick interval equals the total time, so only onFinish does any work.
            mDismissTopBottomCountDownTimer = new CountDownTimer(DISMISS_TIME_INTERVAL, DISMISS_TIME_INTERVAL) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    setTopBottomVisible(false);
                }
            };
        }
        mDismissTopBottomCountDownTimer.start();
    }

    @Override
    protected void startUpdateProgressTimer() {
        // Cancelling nulls mUpdateProgressTimer, so the check below always creates a fresh Timer
        // here.
        cancelUpdateProgressTimer();
        if (mUpdateProgressTimer == null) {
            mUpdateProgressTimer = new Timer();
        }
        if (mUpdateProgressTimerTask != null) {
            mUpdateProgressTimerTask.cancel();
        }
        mUpdateProgressTimerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so post moves updateProgress
                // onto the view's UI thread.
                RankingPlayerController.this.post(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress();
                    }
                });
            }
        };
        // Runs once at once and then every 1000 ms until cancelUpdateProgressTimer.
        mUpdateProgressTimer.schedule(mUpdateProgressTimerTask, 0, 1000);
    }

    @Override
    protected void cancelUpdateProgressTimer() {
        if (mUpdateProgressTimer != null) {
            mUpdateProgressTimer.cancel();
            mUpdateProgressTimer = null;
        }
        if (mUpdateProgressTimerTask != null) {
            mUpdateProgressTimerTask.cancel();
            mUpdateProgressTimerTask = null;
        }
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick: " + v);
        // Needs a stored URL and a usable network; then idle starts, playing or buffering-playing
        // pauses, and paused, buffering-paused or completed restarts.
        if ((v == mIv_video_play || v == mIv_start) && null != mVedioUrl && null != mContext) {
            if (NetworkStateUtils.ifNetUsable(mContext)) {
                if (mNiceVideoPlayer.isIdle()) {
                    mNiceVideoPlayer.start();
                } else if (mNiceVideoPlayer.isPlaying() || mNiceVideoPlayer.isBufferingPlaying()) {
                    mNiceVideoPlayer.pause();
                } else if (mNiceVideoPlayer.isPaused() || mNiceVideoPlayer.isBufferingPaused() || mNiceVideoPlayer.isCompleted()) {
                    mNiceVideoPlayer.restart();
                }
            } else {
                ToastUtil.showToast(mContext, ResourceUtil.getString(mContext, "net_unusable"));
            }
        } else if (v == mBack) {
            // Back leaves whichever non-normal mode is active; in normal mode it does nothing.
            if (mNiceVideoPlayer.isFullScreen()) {
                mNiceVideoPlayer.exitFullScreen();
            } else if (mNiceVideoPlayer.isTinyWindow()) {
                mNiceVideoPlayer.exitTinyWindow();
            }
        } else if (v == mIv_fullscreen) {
            // From normal or tiny window the button enters full screen, and from full screen it
            // exits.
            if (mNiceVideoPlayer.isNormal() || mNiceVideoPlayer.isTinyWindow()) {
                mNiceVideoPlayer.enterFullScreen();
            } else if (mNiceVideoPlayer.isFullScreen()) {
                mNiceVideoPlayer.exitFullScreen();
            }
        } else if (v == mError) {
            // Tapping the error view retries by calling restart without checking the state.
            mNiceVideoPlayer.restart();
        } else if (v == mIv_voice) {
            int volume = mNiceVideoPlayer.getVolume();
            // Any non-zero volume counts as sound on, so a tap mutes it; from 0 it jumps to the
            // maximum.
            mNiceVideoPlayer.setVolume(volume > 0 ? 0 : mNiceVideoPlayer.getMaxVolume());
        } else if (v == this) {
            // After completion, taps on the controller are ignored so the bottom bar stays
            // visible.
            if (mNiceVideoPlayer.isCompleted()) {
                return;
            }
            if (mNiceVideoPlayer.isPlaying() || mNiceVideoPlayer.isPaused()
                    || mNiceVideoPlayer.isBufferingPlaying() || mNiceVideoPlayer.isBufferingPaused()) {
                setTopBottomVisible(!topBottomVisible);
            }
        }
    }

    public void setShareClickListener(View.OnClickListener onClickListener) {
        this.mShareClickListener = onClickListener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Dragging while paused resumes playback first, so the seek lands in a running player.
        if (mNiceVideoPlayer.isBufferingPaused() || mNiceVideoPlayer.isPaused()) {
            mNiceVideoPlayer.restart();
        }
        // Maps the released 0–100 progress to milliseconds, for example a progress of 40 in 200000
        // ms seeks to 80000.
        long position = (long) (mNiceVideoPlayer.getDuration() * seekBar.getProgress() / 100f);
        mNiceVideoPlayer.seekTo(position);
        // Restarts the auto-hide countdown, since playback is running again after the drag.
        startDismissTopBottomTimer();
    }
}
