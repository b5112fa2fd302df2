/*
 * Converts a Guangdiantong native ad object into a RenderBean. It picks a render type from the
 * ad's pattern and picture shape, then copies the image, text, icon and app flag. The original SDK
 * object is kept in the bean so render views can read it later.
 */
package com.galtenor.kxqp.avds.guangdiantongnew.util;

import android.text.TextUtils;

import com.galtenor.kxqp.avds.data.RenderBean;
import com.qq.e.ads.nativ.NativeUnifiedADData;

/**
 * description：针对广点通的工具类
 */
public class GdtUtils {
    private static final String TAG = "GdtUtils";

    /**
     * A height equal to the width counts as landscape, so a 640x640 picture gets the landscape
     * video or single bitmap type.
     */
    private static int getRenderType(NativeUnifiedADData data) {
        int renderType;
        int height = data.getPictureHeight();
        int width = data.getPictureWidth();
        int patternType = data.getAdPatternType();
        if(patternType == 2) { //视频
            renderType = (height <= width) ? RenderBean.RENDER_TYPE_LAND_VIDEO : RenderBean.RENDER_TYPE_VERTICAL_VIDEO;
        } else { //单图、大图
            renderType = (height <= width) ? RenderBean.RENDER_TYPE_SINGLE_BITMAP : RenderBean.RENDER_TYPE_VERTICAL_BITMAP;
        }
        return renderType;
    }

    public static RenderBean transferBean(NativeUnifiedADData data) {
        RenderBean bean = new RenderBean();
        bean.setType(getRenderType(data));
        String imageUrl = data.getImgUrl();
        // When the main image URL is empty, the first entry of the image list is used. If that
        // list is null or empty, the empty value is kept.
        if(TextUtils.isEmpty(imageUrl)
                && data.getImgList() != null && data.getImgList().size() > 0) {
            imageUrl = data.getImgList().get(0);
        }
        bean.setImageUrl(imageUrl);
        bean.setTitle(data.getTitle());
        bean.setDescription(data.getDesc());
        bean.setAdIconUrl(data.getIconUrl());
        bean.setApp(data.isAppAd() ? true : false);
        bean.setOriginData(data);
        return bean;
    }
}
