/*
 * Stand-in for the WeChat OpenSDK (a sign-in, share and billing service; see WXAPIFactory): only
 * the members the app calls.
 */
package com.tencent.mm.opensdk.modelbase;

/** A request: sent to WeChat by the app, or to the app by WeChat. */
public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
