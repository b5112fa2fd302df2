/*
 * Plays, muted and looping, a video whose address arrives in the "videoUrl" intent extra, inside
 * ad_video_view of activity_ad_demo. onCreate calls initVideoPlayer, which registers a prepared
 * listener that starts playback, and onDestroy stops it. startActivity adds no extra, so a launch
 * through it leaves the video view untouched.
 */
package com.galtenor.kxqp.avds.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.VideoView;

import com.android.handle.manager.R;

public class AdDemoActivity extends Activity {
    private static final String TAG = "AdDemoActivity";
    private Context context;
    private VideoView videoView;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AdDemoActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_demo);
        context = this;

        initVideoPlayer();
    }

    /**
     * Returns false and touches no view when the extra is missing or empty.
     */
    private boolean initVideoPlayer() {
        final String url = getIntent().getStringExtra("videoUrl");
        if (TextUtils.isEmpty(url)) return false;

        VideoView video_view = findViewById(R.id.ad_video_view);
        videoView = video_view;
        video_view.setVisibility(View.VISIBLE);
        video_view.setVideoURI(Uri.parse(url));
        // Playback can begin only once the player is prepared, so start() waits for this callback;
        // volume 0, 0 silences both channels.
        video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                if (mediaPlayer == null) {
                    return;
                }
                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(0, 0);
                video_view.start();
            }
        });
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // videoView stays null when no URL was given, hence the check.
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }
}
