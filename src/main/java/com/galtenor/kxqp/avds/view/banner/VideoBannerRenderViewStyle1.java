/*
 * Video banner variant that only picks its layout. Inflating, filling and attaching the video view
 * happen in BaseVideoBannerRenderView.render.
 */
package com.galtenor.kxqp.avds.view.banner;

import android.content.Context;
import android.util.AttributeSet;

public class VideoBannerRenderViewStyle1 extends BaseVideoBannerRenderView {

    public VideoBannerRenderViewStyle1(Context context) {
        super(context);
    }

    public VideoBannerRenderViewStyle1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoBannerRenderViewStyle1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This layout is shared with BitmapBannerRenderViewStyle1 and must provide the ids render
     * looks up.
     */
    @Override
    public String getLayout() {
        return "layout_own_render_banner_vertical_common_1";
    }
}
