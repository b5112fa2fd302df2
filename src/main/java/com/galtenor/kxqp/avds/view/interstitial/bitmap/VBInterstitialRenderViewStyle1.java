/*
 * Interstitial variant that only names its layout. Rendering, the default 4 dp rounding and image
 * sizing all come from BaseBitmapInterstitialRenderView.
 */
package com.galtenor.kxqp.avds.view.interstitial.bitmap;

import android.content.Context;
import android.util.AttributeSet;

public class VBInterstitialRenderViewStyle1 extends BaseBitmapInterstitialRenderView {

    public VBInterstitialRenderViewStyle1(Context context) {
        super(context);
    }

    public VBInterstitialRenderViewStyle1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VBInterstitialRenderViewStyle1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The layout must contain the ids the base render requires, including own_render_img and
     * dialog_own_render_layout.
     */
    @Override
    public String getLayoutName() {
        return "layout_own_render_interstitial_vertical_bitmap_1";
    }
}
