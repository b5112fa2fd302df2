/*
 * Describes one banner entry for the banner widget, which gets its image through getXBannerUrl and
 * its caption through getXBannerTitle. The redirect_type field is compared with the integer
 * constants, and isAd checks it against BANNER_AD.
 */
package com.galtenor.kxqp.ui.data.model;

import com.galtenor.kxqp.ui.widget.banner.entity.BaseBannerInfo;

public class BannerInfo implements BaseBannerInfo {

    public static final int INNER_WEBVIEW = 0;
    public static final int OUTER_BROWSER = 1;
    public static final int WX_MINI_PROGRAM = 2;
    public static final int GAME_DETAIL = 3;
    public static final int BANNER_AD = 4;
    public static final int VIP_PURCHASE = 5;

    public int id;
    public String title;
    public String img;
    public String redirect;
    public int redirect_type;
    public int position;


    @Override
    public Object getXBannerUrl() {
        return img;
    }

    @Override
    public String getXBannerTitle() {
        return title;
    }

    public boolean isAd(){
        // True only when redirect_type is 4.
        return redirect_type == BANNER_AD;
    }
}
