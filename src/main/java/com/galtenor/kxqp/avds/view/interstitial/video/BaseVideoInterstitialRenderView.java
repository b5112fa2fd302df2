/*
 * Builds a video interstitial ad view. render inflates a layout chosen by the subclass into the
 * container, may add a text button placed relative to the container, and fills the title,
 * description, logo and icon from the RenderBean. It then embeds the video view supplied by a
 * VideoViewProvider. setVideoProvider must be called before render; otherwise the embed step
 * reports an error and render ends without onRenderSuccess. The video container's height follows
 * the video's aspect ratio, using either the laid-out width or an estimate from the screen width.
 * Close clicks, errors and success go out through mRenderCallback, inherited from BaseRenderView.
 */
package com.galtenor.kxqp.avds.view.interstitial.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.avds.ObtainData;
import com.galtenor.kxqp.avds.data.RenderBean;
import com.galtenor.kxqp.avds.view.BaseRenderView;
import com.galtenor.kxqp.avds.view.IVideoView;
import com.galtenor.kxqp.avds.view.RenderViewCallback;
import com.galtenor.kxqp.avds.view.VideoViewProvider;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.galtenor.kxqp.util.GlideReflectingUtil;

public abstract class BaseVideoInterstitialRenderView extends BaseRenderView implements IVideoView {
    private static final String TAG = "BVInterstitialRView";
    /**
     * Set only after addVideoView accepts the provider's view and its dimensions are non-zero;
     * render clears it first, so null after render means the embed failed.
     */
    protected View mVideoView;
    /**
     * Found by resource name in the inflated layout; null if the layout lacks it, which makes
     * addVideoView report an error.
     */
    private ViewGroup mVideoContainer;
    private VideoViewProvider mVideoProvider;
    protected View mRenderLayout;
    private ImageView mAdLogo;
    private View mCloseRenderAd;
    private ImageView mImgShake;
    private TextView mHotText;

    /**
     * Resource name of the layout that render inflates; each concrete style returns its own.
     */
    public abstract String getLayoutName();

    public BaseVideoInterstitialRenderView(Context context) {
        super(context);
    }

    public BaseVideoInterstitialRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseVideoInterstitialRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void render(RenderBean bean) {
        Context context = getContext();
        ViewGroup container = getContainer();
        // The layout is attached to the container, so the findViewById lookups below search it.
        LayoutInflater.from(context).inflate(ObtainData.idOfLayout(getLayoutName(), context), container);
        int id = ObtainData.idOfId("dialog_own_render_layout", context);
        mRenderLayout = findViewById(id);
        TextView btnAdToPay = new TextView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Anchor for the button's ABOVE or BELOW rule: the container's own id when it has one,
        // otherwise the id of the inflated render layout.
        if (container.getId() != View.NO_ID) {
            id = container.getId();
        }
        // A 20dp gap from the anchor, and also from the end edge in the right-aligned cases.
        int margin = ObtainData.dip2px(context, 20f);

        boolean isParamsSet = true;
        int position = ObtainData.getNoAdBtnInsertPosType();
        switch (position) {
            case ObtainData.INSERT_POS_BOTTOM_RIGHT:
                params.addRule(RelativeLayout.BELOW, id);
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
                params.topMargin = margin;
                params.rightMargin = margin;
                break;
            case ObtainData.INSERT_POS_TOP_RIGHT:
                params.addRule(RelativeLayout.ABOVE, id);
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
                params.bottomMargin = margin;
                params.rightMargin = margin;
                break;
            case ObtainData.INSERT_POS_TOP_CENTER:
                params.addRule(RelativeLayout.ABOVE, id);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.bottomMargin = margin;
                break;
            // Any other position type adds no button; the TextView is dropped.
            default:
                isParamsSet = false;
                break;
        }

        if (isParamsSet) {
            btnAdToPay.setLayoutParams(params);
            btnAdToPay.setGravity(Gravity.CENTER);
            btnAdToPay.setId(ObtainData.idOfId("btn_ad_to_pay", context));
            int paddingHorizontal = ObtainData.dip2px(context, 12f);
            int paddingVertical = ObtainData.dip2px(context, 4f);
            btnAdToPay.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
            btnAdToPay.setTextSize(15f);
            addView(btnAdToPay);
        }

        setGravity(Gravity.CENTER);
        mVideoContainer = findViewById(ObtainData.idOfId("video_content_layout", context));

        TextView tvTitle = findViewById(ObtainData.idOfId("own_render_ad_title", context));
        TextView tvDes = findViewById(ObtainData.idOfId("own_render_ad_desc", context));
        ImageView adIcon = findViewById(ObtainData.idOfId("own_render_ad_icon", context));
        mAdLogo = findViewById(ObtainData.idOfId("ad_logo", context));
        TextView logoText = findViewById(ObtainData.idOfId("logo_text", context));
        mCloseRenderAd = findViewById(ObtainData.idOfId("close_render_ad", context));
        mImgShake = findViewById(ObtainData.idOfId("img_shake", context));
        mHotText = findViewById(ObtainData.idOfId("hot_text", context));
        // The shake icon starts hidden; showShakeView reveals and animates it.
        if (mImgShake != null) {
            mImgShake.setVisibility(View.GONE);
        }
        // Close clicks are wired only when the bean asks for it; otherwise no listener is set
        // here.
        if (bean.isDealCloseView()) {
            if (mCloseRenderAd != null) {
                mCloseRenderAd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mRenderCallback != null) {
                            mRenderCallback.onAdClose();
                        }
                    }
                });
            }
        }

        if (tvTitle != null) {
            tvTitle.setText(bean.getTitle());
        }
        if (tvDes != null) {
            tvDes.setText(bean.getDescription());
            // A null or empty description hides the text view instead of leaving a blank line.
            if (TextUtils.isEmpty(bean.getDescription())) {
                tvDes.setVisibility(View.GONE);
            }
        }
        // The logo image and the logo text are shown one at a time: a bitmap hides the text, and
        // no bitmap shows it. If a bitmap exists but the ad_logo view is missing, the text's
        // visibility is left as it is.
        if (bean.getAdLogoBitmap() != null) {
            if (mAdLogo != null) {
                mAdLogo.setImageBitmap(bean.getAdLogoBitmap());
                if (logoText != null) {
                    logoText.setVisibility(GONE);
                }
            }
        } else {
            // 没有logo图片时,使用logoText显示
            if (logoText != null) {
                logoText.setVisibility(VISIBLE);
            }
        }
        // A failure here is reported through onError, and render stops without calling
        // onRenderSuccess.
        mVideoView = null;
        addVideoView();
        if (mVideoView == null) {
            return;
        }
        // Hook for subclasses, run only once the video view is in place.
        adjustView();
        if (adIcon != null) {
            adIcon.setVisibility(VISIBLE);
            // onRenderSuccess below does not depend on this load, and a failed load leaves the
            // icon unchanged.
            GlideReflectingUtil.setImageDrawable(context, bean.getAdIconUrl(), adIcon, new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(Bitmap bitmap) {
                    adIcon.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadingFailed() {
                }
            });
        }

        // Reached only when the video embed succeeded.
        if (mRenderCallback != null) {
            mRenderCallback.onRenderSuccess();
        }
    }

    /**
     * Passes the message to the callback; with no callback set, the error is dropped.
     */
    public void onError(String msg) {
        if (mRenderCallback != null) {
            mRenderCallback.onAdError(msg);
        }
    }

    public void adjustView() {

    }

    /**
     * Checks run in this order: container, provider, provided view, then dimensions. The first
     * failure calls onError and returns with mVideoView still null.
     */
    private void addVideoView() {
        if (mVideoContainer == null) {
            onError("no video view cotnainer");
            return;
        }
        if (mVideoProvider == null) {
            onError("view provider is null");
            return;
        }
        View view = mVideoProvider.provideVideoView();
        if (view == null) {
            onError("no video view, has provider:" + (mVideoProvider != null));
            return;
        }
        int containerWidth = getContainerWidth(mVideoContainer);
        int videoWidth = mVideoProvider.getVideoWidth();
        int videoHeight = mVideoProvider.getVideoHeight();
        // The cast assumes the container's parent gives it MarginLayoutParams.
        MarginLayoutParams params = (MarginLayoutParams) mVideoContainer.getLayoutParams();
        if (videoWidth == 0 || videoHeight == 0) {
            onError("video width or height is zero");
            return;
        }
        mVideoView = view;
        // The height keeps the video's aspect ratio at the container width. For example, width 900
        // with a 1280x720 video gives 900*720/1280 = 506.25, truncated to 506. Float math avoids
        // integer overflow of the product.
        params.height = (int) ((containerWidth * 1.0F) * videoHeight / videoWidth);
        mVideoContainer.setLayoutParams(params);
        // A view that already has a parent is not moved; only an unattached view replaces the
        // container's children.
        if (view.getParent() == null) {
            mVideoContainer.removeAllViews();
            mVideoContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Rounded corners apply only when the container is inset on both sides.
        if (params.rightMargin > 0 && params.leftMargin > 0) {
            applyRoundView();
        }
    }

    /**
     * Returns the measured width once the view is laid out. Before layout, it starts from the
     * screen width and subtracts the left and right margins of the view and of each ancestor below
     * this one. For example, 1080 minus 16+16 and 24+24 gives 1000. Each view on that path must
     * have MarginLayoutParams, or the cast throws.
     */
    public int getContainerWidth(View view) {
        int width = view.getWidth();
        if (width > 0) {
            return width;
        }
        int result = ResourceUtil.getScreenWidth(getContext());
        // Stops at this view, whose own margins are not subtracted, or when the parent is not a
        // View.
        while (view != null && view != this) {
            MarginLayoutParams params = (MarginLayoutParams) view.getLayoutParams();
            result = result - params.leftMargin - params.rightMargin;
            if (view.getParent() instanceof View) {
                view = (View) view.getParent();
            } else {
                view = null;
            }
        }
        return result;
    }

    @Override
    public void setVideoProvider(VideoViewProvider provider) {
        mVideoProvider = provider;
    }

    /**
     * Applies a 4dp corner radius to the embedded video view.
     */
    public void applyRoundView() {
        setRoundView(mVideoView, ResourceUtil.dip2px(getContext(), 4.0F));
    }

    @Override
    public View getRenderView() {
        return mRenderLayout;
    }

    @Override
    public View getAdLogo() {
        return mAdLogo;
    }

    @Override
    public View getCloseView() {
        return mCloseRenderAd;
    }

    /**
     * Shows the shake icon and the guide text; any view the layout lacks is skipped.
     */
    public void showShakeView() {
        if (mImgShake != null) {
            mImgShake.setVisibility(View.VISIBLE);
            // Posting runs the animation in a later UI-thread message rather than inside this
            // call.
            mImgShake.post(new Runnable() {
                @Override
                public void run() {
                    shakeAnimation(mImgShake, 20);
                }
            });
        }
        if (mHotText != null) {
            // The text comes from the string resource named sdk_guide_shake.
            mHotText.setText(ObtainData.idOfString("sdk_guide_shake", mHotText.getContext()));
        }
    }

    public ViewGroup getVideoContainer() {
        return mVideoContainer;
    }

    /**
     * 获取视频容器的宽度
     */
    public int getContainerWidth() {
        if (mVideoContainer == null) {
            return 0;
        }
        return getContainerWidth(mVideoContainer);
    }
}
