package com.galtenor.kxqp.avds.view;

/**
 * A render view that shows a video, taken from the provider.
 */
public interface IVideoView {
    void setVideoProvider(VideoViewProvider provider);
}
