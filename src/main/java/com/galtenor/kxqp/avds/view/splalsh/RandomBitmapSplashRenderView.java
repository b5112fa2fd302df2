/*
 * Picks one of three shared layout names at random, plus in some cases a background colour. It
 * then sizes the image to the screen width minus a margin that depends on the choice, keeping the
 * bitmap's aspect ratio. setLayout must be called with the layout names before render, because
 * getLayout reads them from static fields that all instances share.
 */
package com.galtenor.kxqp.avds.view.splalsh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.android.app.util.resource.ResourceUtil;

import java.util.Random;

/**
 * Description: 随机开屏样式
 */
public class RandomBitmapSplashRenderView extends BaseBitmapSplashRenderView {
    private static final String TAG = "RDBitmapSplashRV";
    private int mRandomLayout;
    /**
     * Static, so setLayout on any instance changes the layouts for every instance.
     */
    public static String LAYOUT;
    public static String LAYOUT_2;
    public static String LAYOUT_3;

    private int mRootLayoutBg;


    public RandomBitmapSplashRenderView(Context context) {
        super(context);
    }

    public RandomBitmapSplashRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RandomBitmapSplashRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void adjustImageView(Context context, Bitmap bitmap) {
        int imageViewWidth = getImageViewWidth(context);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = imageViewWidth;
        // Height keeps the bitmap's aspect ratio using integer math, e.g. width 900 with a 600x400
        // bitmap gives 900*400/600 = 600.
        layoutParams.height = imageViewWidth * bitmap.getHeight() / bitmap.getWidth();
        imageView.setLayoutParams(layoutParams);
        imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
    }

    public int getImageViewWidth(Context context) {
        // Margin per choice: 80dp for case 1, 0 for case 2, otherwise 60dp; e.g. a 1080px screen
        // at density 3 with 60dp gives 1080 - 180 = 900.
        int margin = 60;
        switch (mRandomLayout) {
            case 1:
                margin = 80;
                break;
            case 2:
                margin = 0;
                break;
            default:
                break;
        }
        return (ResourceUtil.getScreenWidth(context) - ResourceUtil.dip2px(context, margin));
    }

    @Override
    public String getLayout() {
        // Seven outcomes from 0 to 6: case 0 and cases 3 to 6 use LAYOUT, so it is picked five
        // times in seven, and cases 3 to 6 also pick a background colour.
        mRandomLayout = new Random().nextInt(7);

        switch (mRandomLayout) {
            case 0:
                splashLayout = LAYOUT;
                break;
            case 1:
                splashLayout = LAYOUT_2;
                break;
            case 2:
                splashLayout = LAYOUT_3;
                break;
            case 3:
                splashLayout = LAYOUT;
                mRootLayoutBg = Color.parseColor("#b6ce9a");
                break;
            case 4:
                splashLayout = LAYOUT;
                mRootLayoutBg = Color.parseColor("#b2d8cb");
                break;
            case 5:
                splashLayout = LAYOUT;
                mRootLayoutBg = Color.parseColor("#d7c7e3");
                break;
            case 6:
                splashLayout = LAYOUT;
                mRootLayoutBg = Color.parseColor("#f3cf93");
                break;
            default:
                break;
        }
        return splashLayout;
    }

    @Override
    public void initViewInner() {
        // Applied only for the LAYOUT choices that picked a colour; it runs after inflation, so
        // renderLayout has been looked up.
        if (mRootLayoutBg != 0 && TextUtils.equals(splashLayout, LAYOUT)) {
            renderLayout.setBackgroundColor(mRootLayoutBg);
        }
    }

    public void setLayout(String l1, String l2, String l3) {
        LAYOUT = l1;
        LAYOUT_2 = l2;
        LAYOUT_3 = l3;
    }
}
