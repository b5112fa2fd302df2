/*
 * Bitmap banner variant that only picks its layout. Inflating, filling and image loading all
 * happen in BaseBitmapBannerRenderView.render.
 */
package com.galtenor.kxqp.avds.view.banner;

import android.content.Context;
import android.util.AttributeSet;

public class BitmapBannerRenderViewStyle1 extends BaseBitmapBannerRenderView {
    public BitmapBannerRenderViewStyle1(Context context) {
        super(context);
    }

    public BitmapBannerRenderViewStyle1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BitmapBannerRenderViewStyle1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * VideoBannerRenderViewStyle1 returns the same name, so both banner kinds share this layout.
     */
    @Override
    public String getLayout() {
        return "layout_own_render_banner_vertical_common_1";
    }
}
