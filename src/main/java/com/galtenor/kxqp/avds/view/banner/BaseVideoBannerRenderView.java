/*
 * Renders a banner ad whose content is a video view. render inflates the subclass layout, fills
 * the optional title, description, button and icon the same way the bitmap banner does, then puts
 * the provider's view full size into the content frame. setVideoProvider must be called before
 * render, because the provider is used without a check. Success is reported as soon as the view is
 * attached, without waiting for any media.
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
import com.galtenor.kxqp.avds.view.IVideoView;
import com.galtenor.kxqp.avds.view.VideoViewProvider;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.galtenor.kxqp.util.GlideReflectingUtil;

public abstract class BaseVideoBannerRenderView extends BaseRenderView implements IVideoView {
    private final static String TAG = "BaseVideoBannerRV";

    protected View mRendLayout;

    protected Button mAdvBut;

    /**
     * View handed out by the provider during the latest render.
     */
    protected View mVideoView;

    /**
     * Source of the video view. It is set through setVideoProvider and is required by render.
     */
    private VideoViewProvider mProvider;

    public BaseVideoBannerRenderView(Context context) {
        super(context);
    }

    public BaseVideoBannerRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseVideoBannerRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getRenderView() {
        return mRendLayout;
    }

    @Override
    public void render(RenderBean bean) {
        Log.d(TAG, "render: " + bean);
        Context context = getContext();
        ViewGroup container = getContainer();
        LayoutInflater.from(context).inflate(ObtainData.idOfLayout(getLayout(), context), container);

        mRendLayout = findViewById(ObtainData.idOfId("fl_root", context));
        FrameLayout contentLayout = findViewById(ObtainData.idOfId("video_content_layout", context));
        TextView tvTitle = findViewById(ObtainData.idOfId("own_render_ad_title", context));
        TextView tvDesc = findViewById(ObtainData.idOfId("own_render_ad_desc", context));
        mAdvBut = findViewById(ObtainData.idOfId("adv_but_bottom", context));
        ImageView ivIcon = findViewById(ObtainData.idOfId("own_render_ad_icon", context));

        if (tvTitle != null) {
            tvTitle.setText(bean.getTitle());
        }

        if (tvDesc != null) {
            tvDesc.setText(bean.getDescription());
        }

        // App ads get the download label and all other ads get the see label. The button itself is
        // made non-clickable.
        if (mAdvBut != null) {
            String buttonText = bean.isApp() ? context.getString(ObtainData.idOfString("ad_click_download", context))
                    : context.getString(ObtainData.idOfString("ad_click_see", context));
            mAdvBut.setText(buttonText);
            mAdvBut.setClickable(false);
        }

        // The icon load result is ignored, so the render outcome never depends on the icon.
        if (ivIcon != null) {
            GlideReflectingUtil.setImageDrawable(context, bean.getAdIconUrl(), ivIcon, new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(Bitmap bitmap) {

                }

                @Override
                public void onLoadingFailed() {

                }
            });
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mVideoView = mProvider.provideVideoView();
        contentLayout.addView(mVideoView, params);
        // Overrides can size the attached video view here, before success is reported.
        adjustView();
        if (mRenderCallback != null) {
            mRenderCallback.onRenderSuccess();
        }
    }

    /**
     * Layout name resolved at runtime. The layout must contain the fl_root and
     * video_content_layout ids.
     */
    public abstract String getLayout();

    /**
     * 调整view大小
     */
    public void adjustView() {
    }

    @Override
    public void setVideoProvider(VideoViewProvider provider) {
        mProvider = provider;
    }

}
