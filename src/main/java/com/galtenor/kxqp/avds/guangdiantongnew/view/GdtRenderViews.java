package com.galtenor.kxqp.avds.guangdiantongnew.view;

import android.view.View;
import android.view.ViewGroup;

import com.galtenor.kxqp.avds.view.BaseRenderView;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

/**
 * What the GDT variants of the render views share: the layout is inflated into a NativeAdContainer,
 * the view GDT binds the ad to, and a video plays in the MediaView that the style placed.
 */
public final class GdtRenderViews {

    private GdtRenderViews() {
    }

    /** Adds the container that the render view's layout goes into. */
    public static NativeAdContainer addContainer(BaseRenderView view) {
        NativeAdContainer container = new NativeAdContainer(view.getContext());
        view.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return container;
    }

    /** The first MediaView under the view, or null for an image style. */
    public static MediaView findMediaView(View view) {
        if (view instanceof MediaView) {
            return (MediaView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                MediaView found = findMediaView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
