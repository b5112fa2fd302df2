package com.galtenor.kxqp.avds.view;

/**
 * What a render view reports while it draws an ad and the user acts on it.
 */
public interface RenderViewCallback {
    void onRenderSuccess();

    void onAdError(String errorMsg);

    void onAdClick(boolean fromButton);

    void onAdClose();
}
