/*
 * Video interstitial style whose only difference is the layout resource name it returns.
 * Rendering, video sizing and callbacks all come from BaseVideoInterstitialRenderView.
 */
package com.galtenor.kxqp.avds.view.interstitial.video;

import android.content.Context;
import android.util.AttributeSet;

public class LVInterstitialRenderViewStyle2 extends BaseVideoInterstitialRenderView {

    public LVInterstitialRenderViewStyle2(Context context) {
        super(context);
    }

    public LVInterstitialRenderViewStyle2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LVInterstitialRenderViewStyle2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public String getLayoutName() {
        // render looks up this name through ObtainData.idOfLayout and inflates it.
        return "layout_own_render_interstitial_land_video_2";
    }
}
