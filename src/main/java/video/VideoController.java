package video;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galtenor.kxqp.ui.widget.video.NiceVideoPlayer;
import com.mibelor.na.R;

/**
 * The controls laid over a NiceVideoPlayer: a play button that loads the video source and starts
 * it, and a full-screen button that toggles full screen while the video runs.
 */
public class VideoController extends FrameLayout {
    private NiceVideoPlayer player;
    private String source;

    public VideoController(Context context) {
        super(context);
        TextView play = new TextView(context);
        play.setText(R.string.games_ui_play);
        play.setTextColor(Color.WHITE);
        play.setBackgroundResource(R.drawable.games_ui_play_button);
        play.setGravity(Gravity.CENTER);
        addView(play, new LayoutParams(dp(72), dp(72), Gravity.CENTER));
        TextView fullScreen = new TextView(context);
        fullScreen.setText(R.string.games_ui_full_screen);
        fullScreen.setTextColor(Color.WHITE);
        fullScreen.setVisibility(View.GONE);
        addView(fullScreen, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM));
        play.setOnClickListener(v -> {
            if (player != null && source != null) {
                player.setUp(source);
                player.start();
                play.setVisibility(View.GONE);
                fullScreen.setVisibility(View.VISIBLE);
            }
        });
        fullScreen.setOnClickListener(v -> {
            if (player.isFullScreen()) {
                player.exitFullScreen();
            } else {
                player.enterFullScreen();
            }
        });
    }

    public void setPlayer(NiceVideoPlayer player) {
        this.player = player;
    }

    public void setVideoSource(String url) {
        this.source = url;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
