package com.galtenor.kxqp.avds.view;

import android.view.View;

/**
 * Hands a render view the ad SDK's video view and its size.
 */
public interface VideoViewProvider {
    int getVideoWidth();

    int getVideoHeight();

    View provideVideoView();
}
