package com.galtenor.kxqp.ui.widget.banner.entity;

/**
 * A page of the banner: its image and its title.
 */
public interface BaseBannerInfo {
    Object getXBannerUrl();

    String getXBannerTitle();
}
