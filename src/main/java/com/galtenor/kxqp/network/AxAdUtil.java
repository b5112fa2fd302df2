package com.galtenor.kxqp.network;

import com.galtenor.kxqp.info.DataInfo;

/**
 * The user's ad state that ad requests carry.
 */
public class AxAdUtil {
    private static final AxAdUtil INSTANCE = new AxAdUtil();

    public static AxAdUtil instance() {
        return INSTANCE;
    }

    /** 1 for a VIP, who sees no ads. */
    public int getVipNoAd() {
        return DataInfo.isIsVip() ? 1 : 0;
    }
}
