/*
 * Interstitial variant with its own layout and larger corners. Everything else is inherited from
 * BaseBitmapInterstitialRenderView.
 */
package com.galtenor.kxqp.avds.view.interstitial.bitmap;

import android.content.Context;
import android.util.AttributeSet;

import com.android.app.util.resource.ResourceUtil;

public class LBInterstitialRenderViewStyle2 extends BaseBitmapInterstitialRenderView {

    public LBInterstitialRenderViewStyle2(Context context) {
        super(context);
    }

    public LBInterstitialRenderViewStyle2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LBInterstitialRenderViewStyle2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the default 4 dp rounding. It rounds both the render layout and the image frame by
     * 7 dp, so the inner corners match the outer ones. It runs inside render, after both fields
     * are found.
     */
    @Override
    public void applyRoundView() {
        setRoundView(mRenderLayout, ResourceUtil.dip2px(getContext(), 7));
        setRoundView(mImageContent, ResourceUtil.dip2px(getContext(), 7));
    }

    @Override
    public String getLayoutName() {
        return "layout_own_render_interstitial_land_bitmap_2";
    }
}
