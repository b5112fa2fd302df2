package com.galtenor.kxqp.avds.banner;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.handle.manager.R;

/**
 * The shake views of a banner (layout_banner_container): the large shake badge with its icon and
 * tip, the small icon it shrinks into, and the bottom content they overlay.
 */
public class ShakeHolder {
    private final View bannerShake;
    private final ImageView imgBannerShake;
    private final ImageView imgSmallShake;
    private final TextView shakeTip;
    private final TextView shakeClickTip;
    private final View bannerBottomContent;

    public ShakeHolder(View container) {
        bannerShake = container.findViewById(R.id.banner_shake);
        imgBannerShake = container.findViewById(R.id.img_banner_shake);
        imgSmallShake = container.findViewById(R.id.img_small_shake);
        shakeTip = container.findViewById(R.id.tv_shake_tip);
        shakeClickTip = container.findViewById(R.id.tv_shake_click_tip);
        bannerBottomContent = container.findViewById(R.id.adv_title_fl);
    }

    public View getBannerShake() {
        return bannerShake;
    }

    public ImageView getImgBannerShake() {
        return imgBannerShake;
    }

    public ImageView getImgSmallShake() {
        return imgSmallShake;
    }

    public TextView getShakeTip() {
        return shakeTip;
    }

    public TextView getShakeClickTip() {
        return shakeClickTip;
    }

    public View getBannerBottomContent() {
        return bannerBottomContent;
    }
}
