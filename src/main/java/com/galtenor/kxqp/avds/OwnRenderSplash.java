/*
 * Renders a splash ad from its own layout. It picks one of three layouts, and for most picks a
 * background tint, at random, inflates the layout and binds its views, then loads the media image
 * and shows the ad. initRenderSplashView must run first, because setSplashMediaImage and
 * renderPrivacyInfo use the views it binds and the mRandomLayout it draws. showAd and the
 * image-load callback work together through mNeedShowAd and mRenderSuccess: a show requested
 * before the image arrives is remembered with its container and replayed once the bitmap is set.
 * The static layout names must be assigned before use.
 */
package com.galtenor.kxqp.avds;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.avds.data.PrivacyInfo;
import com.galtenor.kxqp.avds.view.AppInfoView;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.galtenor.kxqp.util.GlideReflectingUtil;

import java.util.Random;

/**
 * 自渲染模板广告
 */
public abstract class OwnRenderSplash extends SplashAvd {

  private static final String TAG = "OwnRenderSplash";

  public static String LAYOUT;
  public static String LAYOUT_2;
  public static String LAYOUT_3;
  /**
   * Holds a value from 0 to 6. It picks the layout and tint and later the side margin of the media
   * image.
   */
  private int mRandomLayout;
  protected ViewGroup mRenderSplashLayout;

  protected ImageView imageView;
  protected TextView advText;
  protected TextView advTitle;
  protected TextView advDescription;
  protected ImageView adIcon;
  protected ImageView adLogo;
  protected TextView mTvSkip;
  protected String splashLayout;
  private ViewGroup containerViewGroup;
  protected ViewGroup renderLayout;

  public OwnRenderSplash(AvdsFactory factory) {
    super(factory);
  }

  public void initRenderSplashView() {
    // For values 0 to 6, value 1 picks LAYOUT_2 and value 2 picks LAYOUT_3; the other five use
    // LAYOUT with a tint, so LAYOUT is chosen 5 times in 7.
    mRandomLayout = new Random().nextInt(7);
    Log.d(TAG, "renderAd: " + mRandomLayout);
    initRootLayout();

    // A value of 0 means no tint, which stays the case for the LAYOUT_2 and LAYOUT_3 picks.
    int refColor=0;
    switch (mRandomLayout) {
      case 0:
        splashLayout = LAYOUT;
        splashLayout = LAYOUT;
        refColor = Color.parseColor("#b6ce9a");
        break;
      case 1:
        splashLayout = LAYOUT_2;
        break;
      case 2:
        splashLayout = LAYOUT_3;
        break;
      case 3:
        splashLayout = LAYOUT;
        refColor = Color.parseColor("#b6ce9a");
        break;
      case 4:
        splashLayout = LAYOUT;
        refColor = Color.parseColor("#b2d8cb");
        break;
      case 5:
        splashLayout = LAYOUT;
        refColor = Color.parseColor("#d7c7e3");
        break;
      case 6:
        splashLayout = LAYOUT;
        refColor = Color.parseColor("#f3cf93");
        break;
    }

    // A layout name that is still null or empty reports a failure, and the view fields stay
    // unbound.
    if (TextUtils.isEmpty(splashLayout)) {
      onErrorWithFailed("init view failed",-1);
      return;
    }

    mRenderSplashLayout = (ViewGroup) LayoutInflater.from(context)
        .inflate(ObtainData.idOfLayout(splashLayout, context), null);

    // The tint is applied only when the inflated layout is LAYOUT.
    if (refColor != 0 && TextUtils.equals(splashLayout,LAYOUT)) {
      mRenderSplashLayout.setBackgroundColor(refColor);
    }

    renderLayout = mRenderSplashLayout.findViewById(ObtainData.idOfId("render_content_layout", context));

    imageView = mRenderSplashLayout.findViewById(ObtainData.idOfId("umeng_media_img", context));
    imageView.setScaleType(ImageView.ScaleType.FIT_XY);


    advTitle = mRenderSplashLayout.findViewById(ObtainData.idOfId("ad_title", context));
    advDescription = mRenderSplashLayout.findViewById(ObtainData.idOfId("ad_desc", context));

    adIcon = mRenderSplashLayout.findViewById(ObtainData.idOfId("ad_icon", context));
    adLogo = mRenderSplashLayout.findViewById(ObtainData.idOfId("ad_logo", context));

    mTvSkip = mRenderSplashLayout.findViewById(ObtainData.idOfId("render_ad_skip", context));
    advText = mRenderSplashLayout.findViewById(ObtainData.idOfId("adv_but", context));
  }

  public void onErrorWithFailed(String message,int errorCode) {

  }

  public void initRootLayout() {

  }


  public void renderPrivacyInfo(PrivacyInfo privacyInfo) {
    Log.d(TAG, "renderPrivacyInfo: " + privacyInfo);
    int layoutID = ObtainData.idOfId("ll_app_info_layout", context);
    // Shows the AppInfoView with the given data, and both links open their URL through
    // showContentInWeb.
    AppInfoView view = mRenderSplashLayout.findViewById(layoutID);

    Log.d(TAG, "renderPrivacyInfo: " + view);
    if (view != null) {
      view.updateData(privacyInfo);
      view.setVisibility(View.VISIBLE);
      view.setAppInfoListener(new AppInfoView.OnAppInfoClickListener() {
        @Override
        public void onPermissionClick(String url) {
          AppInfoView.showContentInWeb(context, url);
        }

        @Override
        public void onPrivacyClick(String url) {
          AppInfoView.showContentInWeb(context, url);
        }
      });
    }
  }

  public void setSplashMediaImage(String imageUrl) {
    GlideReflectingUtil
        .setImageDrawable(context, imageUrl, imageView, new ImageLoadingListener() {
          @Override
          public void onLoadingComplete(Bitmap result) {
            // The margin defaults to 60 dp; random layout 2 uses none and layout 1 uses 80 dp.
            int offset = 60;
            switch (mRandomLayout) {
              case 2:
                offset = 0;
                break;
              case 1:
                offset = 80;
                break;
            }

            // For example, a 1080 px screen at density 3 with a 60 dp margin gives 1080 - 180 =
            // 900 px.
            int width = ResourceUtil.getScreenWidth(context) - ResourceUtil.dip2px(context, offset);
            final ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            Log.d(TAG, "onLoadingComplete: " + result.getWidth() + ", " + result.getHeight() + ", "
                + mNeedShowAd);
            lp.width = width;
            // Keeps the bitmap's aspect ratio: a 1200x600 bitmap at a width of 900 gets a height
            // of 900*600/1200 = 450.
            lp.height = width * result.getHeight() / result.getWidth();
            Log.d(TAG, "onLoadingComplete: width = " + width + ", " + lp.height);
            imageView.setLayoutParams(lp);
            imageView.setImageDrawable(new BitmapDrawable(context.getResources(), result));
            // The flag must be set before the check below, because showAd reads it to decide
            // whether another show is still pending.
            mRenderSuccess = true;
            if (mNeedShowAd) {
              // Replays a show that was requested before the image loaded, into the container
              // stored by that call.
              showAd(containerViewGroup);
            }
          }

          @Override
          public void onLoadingFailed() {
            // Reports the image failure with TYPE_AD_ERROR from SplashAvd.
            onErrorWithFailed("Glide load failed",TYPE_AD_ERROR);
          }
        });
  }

  @Override
  public void showAd(ViewGroup containerViewGroup) {
    super.showAd(containerViewGroup);
    // Stores the container so the image callback can show into it later if rendering is not done
    // yet.
    this.containerViewGroup = containerViewGroup;
    mNeedShowAd = !mRenderSuccess;
  }
}
