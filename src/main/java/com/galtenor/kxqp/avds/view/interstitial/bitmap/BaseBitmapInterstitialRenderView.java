/*
 * Renders an interstitial ad whose main content is an image, with optional title, description,
 * icon, ad logo, close view and shake hint. render inflates the subclass layout into the container
 * and may add a text button to this view, placed relative to the render layout or the container.
 * It binds the RenderBean to whichever views exist, rounds corners through applyRoundView, and
 * only then loads the main image. Only that image load reports to mRenderCallback, and on success
 * the image view is first resized to the bitmap's aspect ratio.
 */
package com.galtenor.kxqp.avds.view.interstitial.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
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
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.galtenor.kxqp.util.GlideReflectingUtil;

public abstract class BaseBitmapInterstitialRenderView extends BaseRenderView {
    private static final String TAG = "BaseBitmapIntersRView";

    /**
     * Root found by the dialog_own_render_layout id. It is rounded by applyRoundView and returned
     * by getRenderView.
     */
    protected View mRenderLayout;

    /**
     * Frame around the image, found by render_content_layout. Only overrides of applyRoundView
     * round it.
     */
    protected View mImageContent;

    /**
     * Close view from the layout. It gets a click handler only when the bean asks for one.
     */
    private View mCloseRenderAd;

    /**
     * The shake icon is hidden during render and revealed by showShakeView. The ad logo is
     * returned by getAdLogo.
     */
    private ImageView mImgShake, mAdLogo;

    private TextView mHotText;

    public BaseBitmapInterstitialRenderView(Context context) {
        super(context);
    }

    public BaseBitmapInterstitialRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseBitmapInterstitialRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 调整view大小
     */
    public void adjustView() {
    }

    public abstract String getLayoutName();

    @Override
    public View getAdLogo() {
        return mAdLogo;
    }

    @Override
    public View getCloseView() {
        return mCloseRenderAd;
    }

    @Override
    public View getRenderView() {
        return mRenderLayout;
    }

    /**
     * Default rounding of 4 dp on the render layout. render calls it once, before adjustView.
     */
    public void applyRoundView() {
        setRoundView(mRenderLayout, ResourceUtil.dip2px(getContext(), 4));
    }

    @Override
    public void render(RenderBean bean) {
        Context context = getContext();
        ViewGroup container = getContainer();
        LayoutInflater.from(context).inflate(ObtainData.idOfLayout(getLayoutName(), context), container);
        int layoutId = ObtainData.idOfId("dialog_own_render_layout", context);
        mRenderLayout = findViewById(layoutId);
        mImageContent = findViewById(ObtainData.idOfId("render_content_layout", context));
        // index is the anchor id for the button's RelativeLayout rules. It starts as the render
        // layout's id.
        int index = layoutId;

        TextView btnViewPay = new TextView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        Log.d(TAG, "render: " + container.getId());
        // When the container carries its own id, the rules anchor to the container instead.
        if (container.getId() != View.NO_ID) {
            layoutId = container.getId();
            index = layoutId;
        }

        int margin = ObtainData.dip2px(context, 20);
        int noAdBtnInsertPosType = ObtainData.getNoAdBtnInsertPosType();
        Log.d(TAG, "initView: noAdBtnInsertPosType=" + noAdBtnInsertPosType);
        // Bottom right puts the button below the anchor at the end edge. Both top types put it
        // above the anchor, either centred or at the end. Any other type leaves isNeedPay false,
        // so no button is added.
        boolean isNeedPay = true;
        // Position of the remove-ads button relative to the render layout
        switch (noAdBtnInsertPosType) {
            case ObtainData.INSERT_POS_BOTTOM_RIGHT:
                layoutParams.addRule(RelativeLayout.BELOW, index);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                layoutParams.topMargin = margin;
                layoutParams.rightMargin = margin;
                break;
            case ObtainData.INSERT_POS_TOP_CENTER:
                layoutParams.addRule(RelativeLayout.ABOVE, index);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.bottomMargin = margin;
                break;
            case ObtainData.INSERT_POS_TOP_RIGHT:
                layoutParams.addRule(RelativeLayout.ABOVE, index);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                layoutParams.bottomMargin = margin;
                layoutParams.rightMargin = margin;
                break;
            default:
                isNeedPay = false;
                break;
        }
        // The button goes into this view, not into the inflated layout. It gets 12 dp by 6 dp
        // padding, and setTextSize with a single argument uses sp units.
        if (isNeedPay) {
            btnViewPay.setLayoutParams(layoutParams);
            btnViewPay.setGravity(Gravity.CENTER);
            int btnViewPayId = ObtainData.idOfId("btn_ad_to_pay", context);
            btnViewPay.setId(btnViewPayId);
            int w = ObtainData.dip2px(context, 12);
            int h = ObtainData.dip2px(context, 6);
            btnViewPay.setPadding(w, h, w, h);
            btnViewPay.setTextSize(15);
            this.addView(btnViewPay);
        }

        setGravity(Gravity.CENTER);
        // own_render_img is required in every layout, because it is configured without a null
        // check. The views looked up after it are optional.
        ImageView ivContent = findViewById(ObtainData.idOfId("own_render_img", context));
        ivContent.setScaleType(ImageView.ScaleType.FIT_XY);
        TextView tvTitle = findViewById(ObtainData.idOfId("own_render_ad_title", context));
        TextView tvDesc = findViewById(ObtainData.idOfId("own_render_ad_desc", context));
        ImageView ivIcon = findViewById(ObtainData.idOfId("own_render_ad_icon", context));
        mAdLogo = findViewById(ObtainData.idOfId("ad_logo", context));
        TextView tvLogo = findViewById(ObtainData.idOfId("logo_text", context));
        mImgShake = findViewById(ObtainData.idOfId("img_shake", context));
        mHotText = findViewById(ObtainData.idOfId("hot_text", context));

        // The shake icon starts hidden until showShakeView is called.
        if (mImgShake != null) {
            mImgShake.setVisibility(View.GONE);
        }

        mCloseRenderAd = findViewById(ObtainData.idOfId("close_render_ad", context));

        // onAdClose is wired up only when bean.isDealCloseView() is true. Otherwise no listener is
        // set here.
        if (bean.isDealCloseView() && mCloseRenderAd != null) {
            mCloseRenderAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mRenderCallback != null) {
                        mRenderCallback.onAdClose();
                    }
                }
            });
        }


        if (tvTitle != null) {
            tvTitle.setText(bean.getTitle());
        }

        if (tvDesc != null) {
            tvDesc.setText(bean.getDescription());
            // A null or empty description also hides the view, so it takes no space.
            if (TextUtils.isEmpty(bean.getDescription())) {
                tvDesc.setVisibility(View.GONE);
            }
        }

        // With a logo bitmap, the logo view shows it and the text fallback is hidden. Without one,
        // the text fallback is shown. If the bitmap exists but the logo view is missing, tvLogo's
        // visibility is left unchanged.
        if (bean.getAdLogoBitmap() != null) {
            if (mAdLogo != null) {
                mAdLogo.setImageBitmap(bean.getAdLogoBitmap());
                if (tvLogo != null) {
                    tvLogo.setVisibility(View.GONE);
                }
            }
        } else {
            if (tvLogo != null) {
                tvLogo.setVisibility(View.VISIBLE);
            }
        }

        if (ivIcon != null) {
            // An icon URL takes precedence over an icon bitmap, and with neither the icon view is
            // hidden. On the URL path, the loaded bitmap is set on success and a failure is
            // ignored.
            if (bean.getAdIconUrl() != null) {
                ivIcon.setVisibility(View.VISIBLE);
                GlideReflectingUtil.setImageDrawable(context, bean.getAdIconUrl(), ivIcon, new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(Bitmap bitmap) {
                        Log.d(TAG, "onLoadingComplete: adIcon=" + bitmap.getWidth() + ", " + bitmap.getHeight());
                        ivIcon.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadingFailed() {

                    }
                });
            } else if (bean.getAdIconBitmap() != null) {
                ivIcon.setVisibility(View.VISIBLE);
                ivIcon.setImageBitmap(bean.getAdIconBitmap());
            } else {
                ivIcon.setVisibility(View.GONE);
            }
        }
        // Rounding and adjustView run before the main image load starts, so they work with the
        // layout's sizes, not the bitmap's.
        applyRoundView();
        adjustView();
        Log.d(TAG, "renderAd: getImageUrl()=" + bean.getImageUrl() + "  imageView:" + ivContent);
        GlideReflectingUtil.setImageDrawable(context, bean.getImageUrl(), ivContent, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(Bitmap bitmap) {
                // Height keeps the bitmap's aspect ratio. For example, a width of 900 px and a 600
                // x 400 bitmap give 900 * 400 / 600 = 600 px. Integer division drops any
                // remainder.
                int width = getImageViewWidth(ivContent);
                ViewGroup.LayoutParams layoutParams = ivContent.getLayoutParams();

                Log.d(TAG, "onLoadingComplete: " + bitmap.getWidth() + ", " + bitmap.getHeight());
                layoutParams.width = width;
                layoutParams.height = width * bitmap.getHeight() / bitmap.getWidth();

                ivContent.setLayoutParams(layoutParams);
                ivContent.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
                // Success is reported only after the image has been sized and set.
                if (mRenderCallback != null) {
                    mRenderCallback.onRenderSuccess();
                }
            }

            @Override
            public void onLoadingFailed() {
                if (mRenderCallback != null) {
                    mRenderCallback.onAdError("Glide load failed");
                }
            }
        });
    }

    /**
     * Returns the measured width once the view is laid out. Before that, it estimates the width as
     * the screen width minus the left and right margins of the image view and of each ancestor up
     * to, but not including, this view. For example, a 1080 px screen with 16 px image margins and
     * 24 px parent margins on each side gives 1080 - 32 - 48 = 1000.
     */
    public int getImageViewWidth(ImageView imageView) {
        int width = imageView.getWidth();
        if (width > 0) {
            return width;
        }

        width = ResourceUtil.getScreenWidth(getContext());

        View v = imageView;

        while (v != null && v != this) {
            // Every view on the path must have MarginLayoutParams, or this cast throws.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            width = width - (layoutParams.leftMargin + layoutParams.rightMargin);

            // If this view is not an ancestor, the walk ends at the root after subtracting every
            // ancestor's margins.
            if (v.getParent() instanceof View) {
                v = (View) v.getParent();
            } else {
                v = null;
            }
        }
        return width;
    }

    public void dealNoAdBannerStyle(Context context, int noAdBannerInsertPosType) {
    }

    public void dealNoAdBtnStyle(Context context, int noAdBannerInsertPosType) {
    }

    /**
     * Reveals the shake icon and starts shakeAnimation with the argument 20. The animation is
     * posted so it runs after the icon is laid out.
     */
    public void showShakeView() {
        if (mImgShake != null) {
            mImgShake.setVisibility(View.VISIBLE);
            mImgShake.post(new Runnable() {
                @Override
                public void run() {
                    shakeAnimation(mImgShake, 20);
                }
            });
        }

        if (mHotText != null) {
            // idOfString yields a resource id, so this uses the resource-id overload of setText.
            mHotText.setText(ObtainData.idOfString("sdk_guide_shake", mHotText.getContext()));
        }
    }
}
