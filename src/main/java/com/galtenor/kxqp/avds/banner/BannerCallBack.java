/*
 * Wraps an ad platform's banner view in the app's own banner container and can run a "shake" hint
 * animation on it. scheduleBannerAdMapWithShakeBean is called first: it picks the ShakeBean for
 * this ad's platform, position and id, and sets mSupportPlatShake. Then onHandle, on the show
 * action, inflates the container, puts the ad view inside it, starts initShake and passes the
 * container on in place of the raw view. The main-thread handler runs the animation steps in
 * order: the large shake after the bean's delay, then the move to the small slot after the bean's
 * length. destroy stops both animators.
 */
package com.galtenor.kxqp.avds.banner;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.admodule.impl.IAdModuleImpl;
import com.android.handle.manager.R;
import com.galtenor.kxqp.avds.AvdCallBackImp;
import com.galtenor.kxqp.avds.AvdParallelCallBack;
import com.galtenor.kxqp.avds.AvdSplashCallBackImp;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.NativeAvd;
import com.galtenor.kxqp.avds.ObtainData;
import com.galtenor.kxqp.avds.constant.AdPosition;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ShakeBean;
import com.galtenor.kxqp.util.LogUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import logging.Logger;

public class BannerCallBack extends AvdCallBackImp {
    private static final String TAG = "BannerCallBack";
    private final ParallelAdBean parallelAdBean;
    private final AvdParallelCallBack adCallBack;
    private final NativeAvd nativeAvd;
    private final Context mContext;
    private final BannerAdManager nativeAdManager;
    /**
     * Rotation of the large shake icon. It is created on the first MSG_ANIM and restarted on later
     * ones.
     */
    private ObjectAnimator mShakeAnimation;
    private ObjectAnimator mSmallShakeAnimation;
    /**
     * Created in initShake. The animation methods use it without a null check, so they depend on
     * onHandle having run first.
     */
    ShakeHolder shakeHolder;

    /**
     * Message codes for mHandler. MSG_ANIM starts the large shake and MSG_ANIM_MOVE starts the
     * shrink-and-move step.
     */
    final int MSG_ANIM = 1;

    final int MSG_ANIM_MOVE = 2;

    final int MSG_BE_COVERED = 3;

    /**
     * 是否支持平台二次点击
     */
    private boolean mSupportPlatShake;

    /**
     * 平台二次点击信息
     */
    private ShakeBean mShakeBean;

    private ViewTreeObserver.OnWindowFocusChangeListener mFocusChangeListener;

    /**
     * 挂载的view
     */
    private View banner_container;
    /**
     * 布局类型
     */
    private final int layoutType;
    /**
     * 底部标题容器
     */
    private View mBottomContainer;

    final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The manager's best bean tells which banner is current. When the hash codes differ,
            // the message is not MSG_BE_COVERED and a best bean exists, every pending message of
            // this handler is removed. Only the banner being shown keeps animating.
            ParallelAdBean bestParallelAdBean = nativeAdManager.getBestParallelAdBean();

            if (bestParallelAdBean != null) {
                Logger.d(TAG, "handleMessage: msg.what=" + msg.what + ", " + parallelAdBean.hashCode() + ", " + bestParallelAdBean.hashCode());
                if (msg.what != MSG_BE_COVERED && (parallelAdBean.hashCode() != bestParallelAdBean.hashCode())) {
                    removeCallbacksAndMessages(null);
                    return;
                }
            }
            switch (msg.what) {
                case MSG_ANIM:
                    showBannerShakeAnim();
                    break;
                case MSG_ANIM_MOVE:
                    bannerTranslateAnimation();
                    break;
            }
        }
    };


    public BannerCallBack(Context context, int layoutType, AvdParallelCallBack adCallBack, NativeAvd nativeAvd,
                          ParallelAdBean parallelAdBean, BannerAdManager nativeAdManager) {
        this.mContext = context;
        this.adCallBack = adCallBack;
        this.nativeAvd = nativeAvd;
        this.parallelAdBean = parallelAdBean;
        this.nativeAdManager = nativeAdManager;
        this.layoutType = layoutType;
    }

    /**
     * 初始化摇一摇对象
     */
    private void initShake(Context context, int adPlat) {
        // The holder is built before the null check of the container, so it always exists after
        // this call.
        shakeHolder = new ShakeHolder(banner_container);
        log("initShake: " + mSupportPlatShake + ", " + banner_container + ", adPlat = " + adPlat);

        // The small icon starts hidden. Only the end of the move animation makes it visible.
        if (shakeHolder.getImgSmallShake() != null) {
            shakeHolder.getImgSmallShake().setVisibility(View.GONE);
        }
        if (banner_container != null) {

            if (shakeHolder.getShakeClickTip() != null) {
                if (mSupportPlatShake) {
                    shakeHolder.getShakeClickTip().setText(R.string.shake_click_tip);
                    shakeHolder.getShakeClickTip().setTextSize(12);
                }
            }
            log("initShake: " + mFocusChangeListener + ", " + banner_container.hasWindowFocus() + ", " + adPlat);

            if (!mSupportPlatShake) {
                return;
            }
            // MSG_ANIM is queued only when a bean was chosen, which lets showBannerShakeAnim read
            // mShakeBean later. Earlier messages are removed first, so a second call does not
            // queue a second shake.
            if (mShakeBean != null) {
                mHandler.removeMessages(MSG_ANIM);
                mHandler.sendEmptyMessageDelayed(MSG_ANIM, mShakeBean.getDelayTime());
            }
        }
    }


    /**
     * 摇一摇动画开始
     */
    private void showBannerShakeAnim() {
        log("showBannerShakeAnim: ");
        if (shakeHolder.getBannerShake() != null) {
            shakeHolder.getBannerShake().setVisibility(View.VISIBLE);
            shakeHolder.getBannerShake().setBackgroundResource(R.drawable.bg_translucent_circle);
        }
        if (shakeHolder.getShakeTip() != null) {
            shakeHolder.getShakeTip().setVisibility(View.VISIBLE);
        }
        // shakeAnimation starts the animator it returns, so the first run needs no start call
        // here. A 40 dp reference puts the pivot at the bottom centre of a 40 dp box.
        if (mShakeAnimation == null) {
            mShakeAnimation = shakeAnimation(shakeHolder.getImgBannerShake(), 40);
        } else {
            mShakeAnimation.start();
        }

        // Queues the move step after the bean's length, so the large shake plays for that long
        // before it shrinks away.
        mHandler.removeMessages(MSG_ANIM_MOVE);
        mHandler.sendEmptyMessageDelayed(MSG_ANIM_MOVE, mShakeBean.getLen());

    }

    /**
     * banner位移动画
     */
    private void bannerTranslateAnimation() {
        if (mShakeAnimation != null) {
            mShakeAnimation.pause();
        }
        // Both arrays stay at (0, 0) when their view is missing.
        int[] tempLocation1 = new int[2];
        int[] tempLocation2 = new int[2];
        if (shakeHolder.getImgBannerShake() != null) {
            shakeHolder.getImgBannerShake().getLocationInWindow(tempLocation1);
        }
        if (shakeHolder.getImgSmallShake() != null) {
            ((View) shakeHolder.getImgSmallShake().getParent()).getLocationInWindow(tempLocation2);
        }

        if (shakeHolder.getBannerShake() != null) {
            shakeHolder.getBannerShake().setBackground(null);
        }
        if (shakeHolder.getShakeTip() != null) {
            shakeHolder.getShakeTip().setVisibility(View.GONE);
        }
        float pivotH = shakeHolder.getBannerShake().getWidth();
        // Moves the large icon to the small icon's slot. Example: large icon at (100, 200), small
        // parent at (300, 500), shake view 60x80 px, 24 dp = 72 px: distX = 300 - 100 - 60 = 140
        // and distY = 500 - 200 + (80 - 72) = 308.
        float distX = tempLocation2[0] - tempLocation1[0] - pivotH;
        float distY = tempLocation2[1] - tempLocation1[1] + (shakeHolder.getBannerShake().getHeight() - ObtainData.dip2px(mContext, 24));
        log("showShakeAndMoveAnimation: " + Arrays.toString(tempLocation1) + Arrays.toString(tempLocation2) + ", " + distX + ", " + distY);
        //位移+缩放 动画
        TranslateAnimation transAnim = new TranslateAnimation(0, distX, 0, distY);
        //目标缩放
        ScaleAnimation scAnim = new ScaleAnimation(1, 0.6f, 1, 0.6f);
        AnimationSet set = new AnimationSet(false);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addAnimation(transAnim);
        set.addAnimation(scAnim);
        // The set's duration is applied to both child animations, so the move and the scale each
        // take 800 ms.
        set.setDuration(800);
        set.setFillBefore(true);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the move ends, the large icon is hidden and the small one is shown with its
                // own looping shake, using a 24 dp pivot reference.
                if (shakeHolder.getBannerShake() != null) {
                    shakeHolder.getBannerShake().setVisibility(View.GONE);
                }
                if (shakeHolder.getImgSmallShake() != null) {
                    shakeHolder.getImgSmallShake().setVisibility(View.VISIBLE);
                    mSmallShakeAnimation = shakeAnimation(shakeHolder.getImgSmallShake(), 24);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        if (shakeHolder.getBannerShake() != null) {
            shakeHolder.getBannerShake().startAnimation(set);
        }

        View bannerBottomContent = shakeHolder.getBannerBottomContent();
        // Slides the bottom text 36 dp to the right over the same 800 ms. No fill-after is set, so
        // the text draws at its old place again once the slide ends.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, ObtainData.dip2px(mContext, 36), 0, 0);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setDuration(800);
        if (bannerBottomContent != null) {
            bannerBottomContent.startAnimation(translateAnimation);
        }
    }

    /**
     * 设置动画
     *
     * @param img 添加动画的view
     * @param pivotPseudo 旋转中心参考尺寸(dp)
     */
    public ObjectAnimator shakeAnimation(ImageView img, int pivotPseudo) {
        // Returns null when there is no view, so the animator fields can stay null and callers
        // must check them.
        if (img == null) return null;
        // Keyframes are in degrees: rotate left 30, right to 45, then back to 0, taking 1000 ms
        // per cycle and looping until paused or cancelled.
        ObjectAnimator oAnim = ObjectAnimator.ofFloat(img, "rotation", 0, -30, 45, 0);
        //修改这个值可以改变抖动快慢
        oAnim.setDuration(1000);
        oAnim.setRepeatCount(Animation.INFINITE);
        oAnim.start();
        //设置旋转中心
        int px = ObtainData.dip2px(img.getContext(), pivotPseudo);
        img.setPivotX(px >> 1);
        img.setPivotY(px);
        return oAnim;
    }

    private void cancelBannerAnimation() {
        mHandler.removeMessages(MSG_ANIM);
        new StringBuilder().append("cancelBannerAnimation: mShakeAnimation = ").append(mShakeAnimation);
        // The move message and the large icon are handled only if the large shake has already
        // started. The bottom container is hidden in every case.
        if (mShakeAnimation != null) {
            mShakeAnimation.pause();
            mHandler.removeMessages(MSG_ANIM_MOVE);
            if (shakeHolder.getBannerShake() != null) {
                shakeHolder.getBannerShake().setVisibility(View.GONE);
            }
        }
        if (mBottomContainer != null) {
            mBottomContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化信息
     *
     * @param nativeAvd
     */
    private void initAdInfoView(NativeAvd nativeAvd) {
        if (nativeAvd == null) return;

        String ad_body = nativeAvd.getAd_body();
        String ad_title = nativeAvd.getAd_title();

        TextView adv_title = banner_container.findViewById(R.id.adv_title);
        TextView adv_title_little = banner_container.findViewById(R.id.adv_title_little);
        TextView adv_dec_little = banner_container.findViewById(R.id.adv_dec_little);

        //有描述显示小组件，没有描述显示title
        if (!TextUtils.isEmpty(ad_body)) {
            adv_title.setVisibility(View.GONE);

            adv_dec_little.setVisibility(View.VISIBLE);
            adv_dec_little.setText(ad_body);

            adv_title_little.setVisibility(View.VISIBLE);
            adv_title_little.setText(ad_title);
        } else {
            adv_title_little.setVisibility(View.GONE);
            adv_dec_little.setVisibility(View.GONE);

            adv_title.setVisibility(View.VISIBLE);
            adv_title.setText(ad_title);
        }

    }

    public void log(String content) {
        // Output is written only in debug builds. LogUtil.splitOut is used so that long bundle
        // dumps can be printed.
        if (Logger.isDebug) {
            LogUtil.splitOut(TAG, content);
        }
    }

    public void destroy() {
        cancelBannerAnimation();
        if (mSmallShakeAnimation != null) {
            mSmallShakeAnimation.cancel();
        }
    }

    @Override
    public void onHandle(int type, Map<String, Object> bundle) {
        log(TAG + " onHandle: " + type + ", " + bundle);
        if (type == AvdSplashCallBackImp.ACTION_AD_SHOW && bundle != null) {
            // The bundle must hold "adPlat" as a value whose string form is an integer. A missing
            // key becomes "null", which makes parseInt throw.
            int adPlat = Integer.parseInt(String.valueOf(bundle.get("adPlat")));

            if (bundle.containsKey("ad_view")) {
                View view = (View) bundle.get("ad_view");
                log("onHandle: view = " + view + ", nativeAvd = " + nativeAvd.toString());
                if (view != null) {
                    // Registers this callback as the manager's best one before building the view.
                    nativeAdManager.setBestBannerCallBack(this);
                    // Inflated with no parent, so the caller that receives the replaced "ad_view"
                    // attaches it.
                    banner_container = LayoutInflater.from(mContext).inflate(R.layout.layout_banner_container, null);
                    ViewGroup fl_ad_container = banner_container.findViewById(R.id.fl_ad_container);
                    mBottomContainer = banner_container.findViewById(R.id.adv_title_fl);

                    fl_ad_container.addView(view);
                    initShake(mContext, adPlat);

                    // Layout type 0 fills in the title and description texts. Types 1 and 2 only
                    // remove the bottom background.
                    if (layoutType == 0) {
                        initAdInfoView(nativeAvd);
                    } else {
                        //不需要背景
                        mBottomContainer.setBackground(null);
                    }
                    // The next callback receives the wrapped container instead of the platform
                    // view.
                    bundle.put("ad_view", banner_container);
                }
            }
        }

        // Every action type is passed on, not only the show action.
        if (adCallBack != null) {
            adCallBack.onAdHandle(type, bundle);
        }
    }

    /**
     * 构建广告出现几秒后执行操作ShakeBean
     *
     * @param shakeBeanMap
     * @param infoMap
     */
    public void scheduleBannerAdMapWithShakeBean(Map<Integer, List<ShakeBean>> shakeBeanMap, Map<String, Object> infoMap) {
        log("scheduleBannerAdMapWithShakeBean: " + nativeAdManager.getAdPosition() + ", " + shakeBeanMap);
        // The do-while(false) works as a block that break can leave. Without a map entry for this
        // platform, nothing changes and no log line is written.
        do {
            if (shakeBeanMap == null) break;
            if (!shakeBeanMap.containsKey(parallelAdBean.getAdPlat())) break;

            List<ShakeBean> list = shakeBeanMap.get(parallelAdBean.getAdPlat());
            ShakeBean result = null;

            if (list != null) {
                // Picks the first bean whose position list contains this slot's adapted position
                // and whose shake ids accept this ad id. Beans with an empty position list are
                // skipped.
                for (ShakeBean sb : list) {
                    List<Integer> poss = sb.getPos();
                    if (poss == null || poss.isEmpty()) continue;

                    if (!poss.contains(IAdModuleImpl.adaptSplashPositionToAdPosition(nativeAdManager.getAdPosition()))) continue;
                    if (sb.checkShakeId(parallelAdBean.getAdId())) {
                        result = sb;
                        break;
                    }
                }
            }

            if (result != null) {
                // Type 1 turns shake on only when showShake equals 1. Other types need an sk_v2
                // array of at least three values. Either way the value is copied into infoMap,
                // which must be non-null here.
                if (result.getShakeType() == 1) {
                    mSupportPlatShake = result.getShowShake() == 1;
                    infoMap.put("show_shake", result.getShowShake());
                } else {
                    int[] sk_v2 = result.getSk_v2();
                    mSupportPlatShake = !(sk_v2 == null || sk_v2.length < 3);
                    infoMap.put("shake_range", result.getSk_v2());
                }

                //平台101不启用摇一摇
                if (parallelAdBean.getAdPlat() == AvdsFactory.BD_OPT) {
                    mSupportPlatShake = false;
                }

                this.mShakeBean = result;
            }
            log("scheduleBannerAdMapWithShakeBean: " + mSupportPlatShake + ", " + mShakeBean + ", " + infoMap);
            return;
        } while (false);
    }

    /**
     * 将字符转成整数
     *
     * @param o
     */
    private int parseInt(Object o) {
        if (o != null) {
            try {
                return Integer.parseInt(String.valueOf(o));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -2;
    }

}
