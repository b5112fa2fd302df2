/*
 * Renders a banner ad whose main content is a still image. render inflates the layout that the
 * subclass names, fills whichever of title, description, button and icon that layout has, and then
 * adds a full-size ImageView to the content frame for the main image. Only the load result of that
 * image reaches the render callback.
 */
package com.galtenor.kxqp.avds.view.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.kxqp.avds.ObtainData;
import com.galtenor.kxqp.avds.data.RenderBean;
import com.galtenor.kxqp.avds.view.BaseRenderView;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.galtenor.kxqp.util.GlideReflectingUtil;

public abstract class BaseBitmapBannerRenderView extends BaseRenderView {

    private final static String TAG = "BaseBitmapBannerRV";
    /**
     * Root found by the fl_root id. It stays null until render has run, so getRenderView returns
     * null before then.
     */
    protected View mRendLayout;

    protected Button mAdvBut;

    public BaseBitmapBannerRenderView(Context context) {
        super(context);
    }

    public BaseBitmapBannerRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseBitmapBannerRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getRenderView() {
        return mRendLayout;
    }

    @Override
    public void render(RenderBean bean) {
        Context context = getContext();
        ViewGroup container = getContainer();
        // Resource ids are resolved from names at runtime, so getLayout must name a layout that
        // exists in the package.
        LayoutInflater.from(context).inflate(ObtainData.idOfLayout(getLayout(), context), container);

        mRendLayout = findViewById(ObtainData.idOfId("fl_root", context));
        FrameLayout contentLayout = findViewById(ObtainData.idOfId("video_content_layout", context));
        TextView tvTitle = findViewById(ObtainData.idOfId("own_render_ad_title", context));
        TextView tvDesc = findViewById(ObtainData.idOfId("own_render_ad_desc", context));
        mAdvBut = findViewById(ObtainData.idOfId("adv_but_bottom", context));
        ImageView ivIcon = findViewById(ObtainData.idOfId("own_render_ad_icon", context));

        // Title, description, button and icon are optional and are filled only when found. The
        // content frame must exist in every layout, because it is used below without a null check.
        if (tvTitle != null) {
            tvTitle.setText(bean.getTitle());
        }

        if (tvDesc != null) {
            tvDesc.setText(bean.getDescription());
        }

        // App ads get the download label and all other ads get the see label. The button is made
        // non-clickable, so it does not consume taps itself.
        if (mAdvBut != null) {
            String buttonText = bean.isApp() ? context.getString(ObtainData.idOfString("ad_click_download", context))
                    : context.getString(ObtainData.idOfString("ad_click_see", context));
            mAdvBut.setText(buttonText);
            mAdvBut.setClickable(false);
        }

        if (ivIcon != null) {
            Log.d(TAG, "render: loadIcon:" + bean.getAdIconUrl());
            // Both icon callbacks are empty, so the result of the icon load never affects the
            // reported render result.
            GlideReflectingUtil.setImageDrawable(context, bean.getAdIconUrl(), ivIcon, new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(Bitmap bitmap) {

                }

                @Override
                public void onLoadingFailed() {

                }
            });
        }

        Log.d(TAG, "render: load imageUrl:" + bean.getImageUrl());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView ivContent = new ImageView(context);
        // FIT_XY stretches the image to fill the frame and does not keep its aspect ratio.
        ivContent.setScaleType(ImageView.ScaleType.FIT_XY);
        contentLayout.addView(ivContent, params);
        GlideReflectingUtil.setImageDrawable(context, bean.getImageUrl(), ivContent, new MyImageLoadLister());
        // Called right after the image load starts, possibly before the bitmap arrives.
        adjustView();
    }

    /**
     * 调整view大小
     */
    public void adjustView() {
    }

    public abstract String getLayout();

    //图像加载结果监听
    public class MyImageLoadLister implements ImageLoadingListener {

        private MyImageLoadLister() {
        }

        @Override
        public void onLoadingComplete(Bitmap bitmap) {
            if (mRenderCallback != null) {
                mRenderCallback.onRenderSuccess();
            }
        }

        @Override
        public void onLoadingFailed() {
            if (mRenderCallback != null) {
                mRenderCallback.onAdError("image loading failed");
            }
        }
    }
}
