/*
 * Builds an image-based splash ad view from a named layout and a RenderBean, and reports the
 * outcome through mRenderCallback. render() inflates the layout returned by the subclass's
 * getLayout(), looks up its child views by resource name, then fills in the text, logo and icon.
 * Last, it loads the main image. Only after that image loads does the subclass's adjustImageView
 * run and onRenderSuccess fire; a failed layout or image load reports onAdError instead. Countdown
 * text, the skip button and the hot-click and shake views are driven separately through
 * setCountDown and showHotShake.
 */
package com.galtenor.kxqp.avds.view.splalsh;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.avds.ObtainData;
import com.galtenor.kxqp.avds.data.RenderBean;
import com.galtenor.kxqp.avds.view.BaseRenderView;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.galtenor.kxqp.util.GlideReflectingUtil;

/**
 * Description: 图片开屏
 */
public abstract class BaseBitmapSplashRenderView extends BaseRenderView {
    private static final String TAG = "BaseBitmapSplashRV";
    /**
     * Set by initView from getLayout(); subclasses compare against it after inflation, as
     * RandomBitmapSplashRenderView.initViewInner does.
     */
    public String splashLayout;
    protected ViewGroup renderLayout;
    protected ImageView imageView;
    protected TextView advTitle;
    protected TextView advDescription;
    protected TextView advText;
    protected ImageView adIcon;
    protected ImageView adLogo;
    protected TextView mTvSkip;

    private ImageView imgShake;
    private TextView hotClick;
    private View mShakeLayout;

    public BaseBitmapSplashRenderView(Context context) {
        super(context);
    }

    public BaseBitmapSplashRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseBitmapSplashRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView(Context context) {
        splashLayout = getLayout();
        // An empty or null layout name reports an error and leaves every view field null;
        // updateView then skips each null view, and prepareResources returns early because
        // imageView is null.
        if (TextUtils.isEmpty(splashLayout)) {
            if (mRenderCallback != null) {
                mRenderCallback.onAdError("init view failed");
            }
            return;
        }
        // Inflates into getContainer() rather than this view itself; layout and child ids are
        // resolved by resource name through ObtainData.
        LayoutInflater.from(context).inflate(ObtainData.idOfLayout(splashLayout, context), getContainer());

        renderLayout = findViewById(ObtainData.idOfId("render_content_layout", context));
        imageView = findViewById(ObtainData.idOfId("umeng_media_img", context));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        advTitle = findViewById(ObtainData.idOfId("ad_title", context));
        advDescription = findViewById(ObtainData.idOfId("ad_desc", context));
        adIcon = findViewById(ObtainData.idOfId("ad_icon", context));
        adLogo = findViewById(ObtainData.idOfId("ad_logo", context));
        mTvSkip = findViewById(ObtainData.idOfId("render_ad_skip", context));
        advText = findViewById(ObtainData.idOfId("adv_but", context));
        imgShake = findViewById(ObtainData.idOfId("img_shake", context));
        hotClick = findViewById(ObtainData.idOfId("tv_click_ad", context));

        //包住点击和摇摇上下层
        View hotShake = findViewById(ObtainData.idOfId("hot_and_shake", context));
        // The hot-click and shake wrapper starts visible while hotClick starts hidden;
        // showHotShake later decides which of its children appear.
        if (hotShake != null) {
            hotShake.setVisibility(View.VISIBLE);
        }
        if (hotClick != null) {
            hotClick.setVisibility(View.GONE);
        }
        // Subclass hook, called only after every lookup, so overrides can rely on renderLayout and
        // the other fields.
        initViewInner();
    }

    public void initViewInner() {
    }

    /**
     * 用户可按需调整图片的宽高比
     */
    public abstract void adjustImageView(Context context, Bitmap bitmap);

    /**
     * 获得布局名
     */
    public abstract String getLayout();

    public View getHotClickView() {
        return hotClick;
    }

    @Override
    public View getRenderView() {
        return renderLayout;
    }


    /**
     * The outcome arrives asynchronously: success first lets the subclass size or set the image,
     * then signals onRenderSuccess, so a render counts as successful only once the main image
     * exists.
     */
    public void prepareResources(RenderBean bean) {
        if (imageView == null) {
            return;
        }
        final Context context = getContext();
        GlideReflectingUtil.setImageDrawable(getContext(), bean.getImageUrl(), imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(Bitmap bitmap) {
                adjustImageView(context, bitmap);
                if (mRenderCallback != null) {
                    mRenderCallback.onRenderSuccess();
                }
            }

            @Override
            public void onLoadingFailed() {
                if (mRenderCallback != null) {
                    mRenderCallback.onAdError("glide load failed");
                }
            }
        });
    }


    @Override
    public void render(RenderBean bean) {
        // Inflation must come first, because updateView and prepareResources work on the fields
        // that initView fills.
        initView(getContext());
        updateView(bean);
    }


    /**
     * @param countdownTime 倒计时
     * @return true 表示倒计时有效
     */
    @Override
    public boolean setCountDown(int countdownTime) {
        if (mTvSkip != null) {
            // The countdown number is appended directly to the localized skip text, e.g. skip text
            // followed by 5 when countdownTime is 5.
            String skipText = ResourceUtil.getString(getContext(), "skip_text") + countdownTime;
            mTvSkip.setText(skipText);
        }
        // False tells the caller that this layout has no skip view to show a countdown in.
        return mTvSkip != null;
    }

    /**
     * 摇摇定制
     */
    public void shakeAnim(final View imgShake) {
        if (imgShake != null) {
            // Posting defers shakeAnimation(view, 60) until the view's message queue runs, after
            // the current layout pass.
            imgShake.post(new Runnable() {
                @Override
                public void run() {
                    shakeAnimation(imgShake, 60);
                }
            });
        }
    }

    /**
     * 热点和摇摇
     */
    public void showHotShake(boolean showHot, boolean showShake) {
        View tvHot = hotClick;
        if (tvHot != null) {
            tvHot.setVisibility(showHot ? View.VISIBLE : View.GONE);
        }
        // These shake views are looked up on each call instead of being cached in initView.
        View shakeLayout = findViewById(ObtainData.idOfId("shake_layout", getContext()));
        View tvGuide = findViewById(ObtainData.idOfId("tv_shake_guide", getContext()));
        TextView tvShakeTip = findViewById(ObtainData.idOfId("shake_tip", getContext()));
        if (shakeLayout != null) {
            shakeLayout.setVisibility(showShake ? View.VISIBLE : View.GONE);
        }
        if (tvGuide != null) {
            tvGuide.setVisibility(showShake ? View.VISIBLE : View.GONE);
        }
        if (tvShakeTip != null) {
            tvShakeTip.setVisibility(showShake ? View.VISIBLE : View.GONE);
        }

        if (showShake) {
            shakeAnim(imgShake);
        }
    }

    public void updateView(RenderBean bean) {
        final Context context = getContext();
        //处理限时跳过
        if (mTvSkip != null) {
            // Tapping skip closes the ad through the callback; it does not wait for the countdown
            // to end.
            mTvSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRenderCallback != null) {
                        mRenderCallback.onAdClose();
                    }
                }
            });

        }
        if (advTitle != null) {
            advTitle.setText(bean.getTitle());
        }
        if (advDescription != null) {
            advDescription.setText(bean.getDescription());
        }
        if (adLogo != null) {
            adLogo.setImageBitmap(bean.getAdLogoBitmap());
        }
        if (advText != null) {
            // App ads get the download label and other ads the explore-more label; the id is found
            // by resource name.
            String string = bean.isApp() ? "ad_click_download" : "explore_more";
            advText.setText(ObtainData.idOfString(string, context));
        }
        if (adIcon != null) {
            adIcon.setVisibility(View.VISIBLE);
            // The icon is made visible before loading; a failed load leaves whatever the layout
            // already shows.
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

        // The main image loads last, so render success or failure is reported after all other
        // fields are set.
        prepareResources(bean);
    }


}
