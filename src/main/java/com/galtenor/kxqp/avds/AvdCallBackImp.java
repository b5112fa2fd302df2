package com.galtenor.kxqp.avds;

import android.view.ViewGroup;

import java.util.Map;

/**
 * Callback of a native ad that takes every ad state through onHandle, with the action codes of
 * AvdSplashCallBackImp.
 */
public abstract class AvdCallBackImp extends AvdCallBack {

    public abstract void onHandle(int action, Map<String, Object> map);

    @Override
    public void onAdLoaded(ViewGroup viewGroup, Avds_TongjiData tongjiData) {
        callBackHasUsed = true;
    }

    @Override
    public void onError(String message, int error_code) {
        callBackHasUsed = true;
    }

    @Override
    public void onAdclick(Avds_TongjiData tongjiData) {
        callBackHasUsed = true;
    }
}
