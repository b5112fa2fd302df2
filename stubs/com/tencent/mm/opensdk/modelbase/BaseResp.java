/*
 * Stand-in for the WeChat OpenSDK (a sign-in, share and billing service; see WXAPIFactory): only
 * the members the app calls.
 */
package com.tencent.mm.opensdk.modelbase;

/** WeChat's answer to a request: errCode 0 done, -2 cancelled by the user, other values failed. */
public abstract class BaseResp {
    public int errCode;
    public String errStr;

    public abstract int getType();

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{type=" + getType() + ", errCode=" + errCode + "}";
    }
}
