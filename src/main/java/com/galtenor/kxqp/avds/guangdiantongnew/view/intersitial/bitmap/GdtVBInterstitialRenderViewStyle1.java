package com.galtenor.kxqp.avds.guangdiantongnew.view.intersitial.bitmap;

import android.content.Context;
import android.view.ViewGroup;

import com.galtenor.kxqp.avds.guangdiantongnew.view.GdtRenderViews;
import com.galtenor.kxqp.avds.guangdiantongnew.view.IGdtRenderView;
import com.galtenor.kxqp.avds.view.interstitial.bitmap.VBInterstitialRenderViewStyle1;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

/**
 * VBInterstitialRenderViewStyle1 for a GDT native ad: its layout goes into the NativeAdContainer that GDT binds.
 */
public class GdtVBInterstitialRenderViewStyle1 extends VBInterstitialRenderViewStyle1 implements IGdtRenderView {
    private NativeAdContainer container;

    public GdtVBInterstitialRenderViewStyle1(Context context) {
        super(context);
    }

    @Override
    public ViewGroup getContainer() {
        if (container == null) {
            container = GdtRenderViews.addContainer(this);
        }
        return container;
    }

    @Override
    public NativeAdContainer getGdtRootView() {
        return (NativeAdContainer) getContainer();
    }

    @Override
    public MediaView getGdtVideoView() {
        return GdtRenderViews.findMediaView(this);
    }
}
