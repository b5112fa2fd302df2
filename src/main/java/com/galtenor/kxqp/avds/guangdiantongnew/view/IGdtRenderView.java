package com.galtenor.kxqp.avds.guangdiantongnew.view;

import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

/**
 * A render view that GDT binds its native ad to: the container that takes the clicks, and the
 * media view of a video ad (null for an image).
 */
public interface IGdtRenderView {
    NativeAdContainer getGdtRootView();

    MediaView getGdtVideoView();
}
