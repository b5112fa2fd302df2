/*
 * Stand-in for the WeChat OpenSDK (a sign-in, share and billing service; see WXAPIFactory): only
 * the members the app calls.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/** Receives what WeChat sends to the app's entry screens. */
public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
