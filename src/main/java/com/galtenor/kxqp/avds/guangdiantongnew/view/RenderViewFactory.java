/*
 * Picks the render view class for a RenderBean in three placements: splash, banner and
 * interstitial. It switches on the bean's numeric type and, for banners, first on its layout type.
 * Some interstitial types choose between two styles at random on each call, and the bitmap splash
 * view is given three layout names. Any type not listed in a switch yields null, so callers have
 * to handle a missing view.
 */
package com.galtenor.kxqp.avds.guangdiantongnew.view;

import android.content.Context;

import com.galtenor.kxqp.avds.data.RenderBean;
import com.galtenor.kxqp.avds.guangdiantongnew.view.banner.GdtBitmapBannerRenderViewStyle2;
import com.galtenor.kxqp.avds.guangdiantongnew.view.banner.GdtNormalBannerRenderView;
import com.galtenor.kxqp.avds.guangdiantongnew.view.banner.GdtVideoBannerRenderViewStyle1;
import com.galtenor.kxqp.avds.guangdiantongnew.view.intersitial.bitmap.GdtLBIntersRenderViewStyle1;
import com.galtenor.kxqp.avds.guangdiantongnew.view.intersitial.bitmap.GdtLBIntersRenderViewStyle2;
import com.galtenor.kxqp.avds.guangdiantongnew.view.intersitial.bitmap.GdtVBInterstitialRenderViewStyle1;
import com.galtenor.kxqp.avds.guangdiantongnew.view.intersitial.video.GDTLVInterstitialRenderViewStyle1;
import com.galtenor.kxqp.avds.guangdiantongnew.view.intersitial.video.GDTLVInterstitialRenderViewStyle2;
import com.galtenor.kxqp.avds.guangdiantongnew.view.intersitial.video.GdtVVInterstitialRenderViewStyle1;
import com.galtenor.kxqp.avds.view.BaseRenderView;
import com.galtenor.kxqp.avds.view.splalsh.RandomBitmapSplashRenderView;

import java.util.Random;

public class RenderViewFactory {

    public static final String GDT_SPLASH_LAYOUT = "layout_gdt_render_splash";
    public static final String GDT_SPLASH_LAYOUT_2 = "layout_gdt_render_splash_2";
    public static final String GDT_SPLASH_LAYOUT_3 = "layout_gdt_render_splash_3";

    /**
     * Only types 1 and 2 produce a splash view; for example, a bean of type 3 or 4 returns null.
     */
    public static BaseRenderView createSplashView(Context context, RenderBean bean) {
        int type = bean.getType();
        switch (type) {
            case 1:
                return getSingleBitmapRenderView(context);
            case 2:
                return new GdtVBSplashRenderView(context);
            default:
                break;
        }
        return null;
    }

    /**
     * The view receives all three splash layout name constants through setLayout before it is
     * returned.
     */
    private static BaseRenderView getSingleBitmapRenderView(Context context) {
        RandomBitmapSplashRenderView bitmapSplashRenderView = new GdtRandomBitmapSplashRenderView(context);
        bitmapSplashRenderView.setLayout(GDT_SPLASH_LAYOUT, GDT_SPLASH_LAYOUT_2, GDT_SPLASH_LAYOUT_3);
        return bitmapSplashRenderView;
    }

    /**
     * Layout type 2 is checked before the render type, so such a bean gets the normal banner view
     * whatever its type. Otherwise types 1 to 3 share the normal view, type 4 gets the video
     * banner, and any other type gives null.
     */
    public static BaseRenderView createBannerRenderView(Context context, RenderBean bean) {
        if(bean.getLayoutType() == 2) {
            return new GdtNormalBannerRenderView(context);
        }
        int type = bean.getType();
        switch (type) {
            case 1:
            case 2:
            case 3:
                return new GdtNormalBannerRenderView(context);
            case 4:
                return getVideoBannerRenderView(context);
        }
        return null;
    }

    private static BaseRenderView getBitmapBannerRenderView(Context context) {
        return new GdtBitmapBannerRenderViewStyle2(context);
    }

    private static BaseRenderView getVideoBannerRenderView(Context context) {
        return new GdtVideoBannerRenderViewStyle1(context);
    }

    /**
     * Types 1 and 3 each pick one of two styles at random, while types 2 and 4 map to one fixed
     * class; unlisted types return null.
     */
    public static BaseRenderView createIntersView(Context context, RenderBean bean) {
        int type = bean.getType();
        switch (type) {
            case 1:
                return getLandIntersBitmapView(context);
            case 2:
                return new GdtVBInterstitialRenderViewStyle1(context);
            case 4:
                return new GdtVVInterstitialRenderViewStyle1(context);
            case 3:
                return getLandIntersVideoView(context);
            default:
                break;
        }
        return null;
    }

    private static BaseRenderView getLandIntersVideoView(Context context) {
        // A fresh Random is created on each call, and nextInt(2) returns 0 or 1 with equal chance,
        // so Style1 and Style2 are each picked about half the time.
        Random random = new Random();
        return random.nextInt(2) == 0 ? new GDTLVInterstitialRenderViewStyle1(context)
                : new GDTLVInterstitialRenderViewStyle2(context);
    }

    private static BaseRenderView getLandIntersBitmapView(Context context) {
        Random random = new Random();
        return random.nextInt(2) == 0 ? new GdtLBIntersRenderViewStyle1(context)
                : new GdtLBIntersRenderViewStyle2(context);
    }

}
