package com.galtenor.kxqp.ui.widget.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.VideoView;

import video.VideoController;

/**
 * The game video of the details page: a VideoView with its VideoController laid over it. Paused
 * tells a pause apart from never started; inBackground marks a pause made because the page left
 * the screen, which VideoPlayerManager.resume undoes.
 */
public class NiceVideoPlayer extends FrameLayout {
    private final VideoView videoView;
    private VideoController controller;
    private boolean paused;
    private boolean inBackground;
    private boolean fullScreen;

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setController(VideoController controller) {
        if (this.controller != null) {
            removeView(this.controller);
        }
        this.controller = controller;
        controller.setPlayer(this);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setUp(String url) {
        videoView.setVideoURI(Uri.parse(url));
    }

    public void start() {
        videoView.start();
        paused = false;
        inBackground = false;
    }

    public void pause(boolean background) {
        videoView.pause();
        paused = true;
        inBackground = background;
    }

    public void release() {
        videoView.stopPlayback();
        paused = false;
        inBackground = false;
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isInBackground() {
        return inBackground;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Full screen turns the page to landscape; back (exitFullScreen) turns it upright again.
     */
    public void enterFullScreen() {
        fullScreen = true;
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    public void exitFullScreen() {
        fullScreen = false;
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
