/*
 * Shows a Guangdiantong native ad as a banner. render inflates a layout chosen by the bean's
 * layout type into the container, looks up the child views, then fills in the text, button label
 * and image from the bean. Success reaches the render callback only when an image finishes loading
 * through MyImageLoadLister, and each failure path goes through onError. Layout type 2 exposes
 * container_root as its root, while other layouts expose fl_root; the root NativeAdContainer and
 * MediaView are returned through the IGdtRenderView getters.
 */
package com.galtenor.kxqp.avds.guangdiantongnew.view.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.avds.ObtainData;
import com.galtenor.kxqp.avds.data.RenderBean;
import com.galtenor.kxqp.avds.guangdiantongnew.view.IGdtRenderView;
import com.galtenor.kxqp.avds.view.BaseRenderView;
import com.galtenor.kxqp.avds.view.RenderViewCallback;
import com.galtenor.kxqp.avds.view.banner.LayoutManager;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.galtenor.kxqp.util.GlideReflectingUtil;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

/**
 * description：普通样式的广点通横幅广告渲染视图
 */
public class GdtNormalBannerRenderView extends BaseRenderView implements IGdtRenderView {
    private static final String TAG = "GdtNormalBannerRenderView";

    private NativeAdContainer container_root;
    private View fl_root;
    private ImageView imageView;
    private RelativeLayout bottomLayout;
    private TextView advTitle;
    private TextView advDescription;
    private TextView advBut;
    private ImageView adIconView;
    private MediaView gdt_media_view;
    /**
     * Copied from the bean in initData, so it stays 0 until render has run, and getRenderView
     * depends on it.
     */
    private int mLayoutType;

    public GdtNormalBannerRenderView(Context context) {
        super(context);
    }

    public GdtNormalBannerRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GdtNormalBannerRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public NativeAdContainer getGdtRootView() {
        return container_root;
    }

    @Override
    public MediaView getGdtVideoView() {
        return gdt_media_view;
    }

    @Override
    public View getRenderView() {
        // Only meaningful after render: before that the layout type is 0 and fl_root is still
        // null.
        return mLayoutType == 2 ? container_root : fl_root;
    }

    @Override
    public void render(RenderBean renderBean) {
        // The origin data is the SDK object stored by GdtUtils.transferBean, and a bean carrying
        // any other type is rejected with an error.
        Object data = renderBean.getOriginData();
        if (data instanceof NativeUnifiedADData) {
            int layoutType = renderBean.getLayoutType();
            // The layout resource name comes from LayoutManager, using the layout type and the
            // bd_nativead2 base name. The inflated views are attached to getContainer().
            View viewGroup = LayoutInflater.from(getContext())
                    .inflate(ObtainData.idOfLayout(LayoutManager
                            .getLayoutName(layoutType, "bd_nativead2", true), getContext()), getContainer());
            if (viewGroup == null) {
                onError("viewGroup == null");
                return;
            }
            // Views must be looked up before initData, which writes into them.
            initView(getContext(), viewGroup);
            initData(getContext(), renderBean);
        } else {
            onError("data error");
        }
    }

    private void initData(Context context, RenderBean bean) {
        mLayoutType = bean.getLayoutType();

        if (bottomLayout != null) {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        if (advTitle != null) {
            advTitle.setText(bean.getTitle());
        }
        if (advDescription != null) {
            advDescription.setText(bean.getDescription());
        }
        // Later assignments win: the ad_click_see label becomes ad_click_download for app ads, and
        // layout type 2 replaces either one with open_now.
        if (advBut != null) {
            String textStr = context.getString(ObtainData.idOfString("ad_click_see", context));
            if(bean.isApp()) {
                textStr = context.getString(ObtainData.idOfString("ad_click_download", context));
            }
            if (mLayoutType == 2) {
                textStr = context.getString(ObtainData.idOfString("open_now", context));
            }
            advBut.setText(textStr);
        }
        //图片的样式回调具体的view
        if (mLayoutType == 2) {
            // For layout type 2 the icon URL is preferred and the image URL is the fallback;
            // rendering fails only when both are empty.
            if (TextUtils.isEmpty(bean.getAdIconUrl()) && TextUtils.isEmpty(bean.getImageUrl())) {
                onError("url is empty");
                return;
            }

            String url = bean.getAdIconUrl();
            if (TextUtils.isEmpty(url)) {
                url = bean.getImageUrl();
            }

            GlideReflectingUtil.setImageDrawable(context, url, adIconView,
                    new MyImageLoadLister());
        } else {
            // Landscape video hides the image and loads nothing here, so this method produces no
            // success callback for that type.
            if (bean.getType() == RenderBean.RENDER_TYPE_LAND_VIDEO) {
                if (imageView != null) {
                    imageView.setVisibility(GONE);
                }
            } else {
                if(this.imageView != null) {
                    this.imageView.setVisibility(VISIBLE);
                }
                if (TextUtils.isEmpty(bean.getImageUrl())) {
                    onError("url is empty");
                    return;
                }
                // A vertical picture gets a blurred copy loaded as the background and the sharp
                // image fitted inside the view. Other pictures are stretched to fill it.
                if (bean.getType() == RenderBean.RENDER_TYPE_VERTICAL_BITMAP) {
                    //竖屏需要填充为背景效果
                    GlideReflectingUtil.loadAsBlurBackground(context, bean.getImageUrl(), imageView);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                GlideReflectingUtil.setImageDrawable(context, bean.getImageUrl(), imageView,
                        new MyImageLoadLister());
            }
        }
    }

    private void initView(Context context, View viewGroup) {
        // container_root is resolved by name through the app's own package resources instead of
        // ObtainData.
        container_root =  viewGroup.findViewById(context.getResources()
                .getIdentifier("container_root", "id", context.getPackageName()));
        fl_root = viewGroup.findViewById(ObtainData.idOfId("fl_root", context));
        imageView = viewGroup.findViewById(ObtainData.idOfId("native_ad_media", context));
        gdt_media_view = viewGroup.findViewById(ObtainData.idOfId("gdt_media_view", context));

        bottomLayout = viewGroup.findViewById(ObtainData.idOfId("rl_bottom_content", context));
        advTitle = viewGroup.findViewById(ObtainData.idOfId("adv_title_bottom", context));
        advDescription = viewGroup.findViewById(ObtainData.idOfId("adv_dec_bottom", context));
        advBut = viewGroup.findViewById(ObtainData.idOfId("adv_but_bottom", context));

        adIconView = viewGroup.findViewById(ObtainData.idOfId("native_ad_icon", context));

        // Hides the ad_but view in each inflated layout.
        viewGroup.findViewById(ObtainData.idOfId("ad_but", context)).setVisibility(View.GONE);
    }

    /**
     * Bridges image loading to the render callback: a loaded bitmap counts as a successful render,
     * and a failed load counts as an ad error.
     */
    public class MyImageLoadLister implements ImageLoadingListener {
        @Override
        public void onLoadingComplete(Bitmap bitmap) {
            if(mRenderCallback != null) {
                mRenderCallback.onRenderSuccess();
            }
        }

        @Override
        public void onLoadingFailed() {
            onError("image loading failed");
        }
    }

    private void onError(String msg) {
        // The callback is read once into a local, so the null check and the call use the same
        // reference.
        RenderViewCallback callback = mRenderCallback;
        if(callback != null) {
            callback.onAdError(msg);
        }
    }
}
