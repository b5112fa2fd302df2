package com.galtenor.kxqp.avds;

import android.content.Intent;

/**
 * Holds the bid, upload flag and source that a factory passes on to the ads it creates.
 */
public class BaseAvd {

    public static final String AD_INFO_KEY = "ad_info_key";
    String ad_bid;
    int ad_flag_upload = 0;
    int ad_source = -1;
    protected boolean showAdAction;//是否已经执行了AD的展示步骤
    public boolean hasSendBiddingNotification = false;//是否已经发送了竞价通知
    private String mAppId;
    /**
     * -1 means the image load result is not known yet. Otherwise it holds LOAD_SUCCESS (1) or
     * LOAD_FAILED (2).
     */
    protected int adImageLoadSuccess = -1;
    protected static final int LOAD_SUCCESS = 1;
    protected static final int LOAD_FAILED = 2;
    /**
     * True for an ad that is loaded ahead and rendered when shown; cacheDiffTime then tells how
     * old the loaded ad is.
     */
    protected boolean supportPreRender;
    private long loadSuccessTime;
    /**
     * Percent of the price that a won bid reports to the platform; 0 or less reports it whole.
     */
    protected int winRatio;
    /**
     * The shake range that the ad config gives the ad, or null when it does not shake.
     */
    protected int[] mShakeRange;

    /**
     * Whether a loaded ad is still fresh enough to show; none is by default.
     */
    public boolean cacheCanUse() {
        return false;
    }

    protected void setLoadSuccessTime() {
        loadSuccessTime = System.currentTimeMillis();
    }

    /**
     * Milliseconds since the ad loaded, or -1 before it has.
     */
    protected long cacheDiffTime() {
        return loadSuccessTime == 0 ? -1 : System.currentTimeMillis() - loadSuccessTime;
    }

    public void sendLossNotification(int winEcpm, int lossReason, String winBidder) {
    }


    /**
     * Copies only ad_bid, ad_flag_upload and ad_source. The app id and the bidding flag stay as
     * they were. A null source changes nothing and returns false.
     */
    public boolean cloneBaseData(BaseAvd baseAvd) {
        if (baseAvd != null) {
            setAd_bid(baseAvd.ad_bid);
            setAd_flag_upload(baseAvd.ad_flag_upload);
            setAd_source(baseAvd.ad_source);
            return true;
        }
        return false;
    }

    @Override
    public String toString() {

        return "BaseAvd{" +
                "ad_flag_upload=" + ad_flag_upload +
                ", ad_bid='" + ad_bid + '\'' +
                ", ad_source=" + ad_source +
                ", hasSendBiddingNotification=" + hasSendBiddingNotification +
                ", mAppId='" + mAppId + '\'' +
                '}';
    }

    public int getAd_source() {
        return ad_source;
    }

    public void setAd_bid(String ad_bid) {
        this.ad_bid = ad_bid;
    }

    public void setAd_flag_upload(int ad_flag_upload) {
        this.ad_flag_upload = ad_flag_upload;
    }

    public void setAd_source(int ad_source) {
        this.ad_source = ad_source;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
