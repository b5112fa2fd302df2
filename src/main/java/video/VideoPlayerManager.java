package video;

import com.galtenor.kxqp.ui.widget.video.NiceVideoPlayer;

/**
 * Pauses, resumes and releases the page's video player as the page leaves and comes back to the
 * screen.
 */
public final class VideoPlayerManager {
    private static final VideoPlayerManager INSTANCE = new VideoPlayerManager();

    private VideoPlayerManager() {
    }

    public static VideoPlayerManager instance() {
        return INSTANCE;
    }

    /** A pause made because the page left the screen; resume undoes it. */
    public void pause(NiceVideoPlayer player) {
        player.pause(true);
    }

    public void resume(NiceVideoPlayer player) {
        player.start();
    }

    public void release(NiceVideoPlayer player) {
        player.release();
    }
}
