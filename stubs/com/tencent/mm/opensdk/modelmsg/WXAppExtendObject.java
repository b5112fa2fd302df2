/*
 * Stand-in for the WeChat OpenSDK (a sign-in, share and billing service; see WXAPIFactory): only
 * the members the app calls.
 */
package com.tencent.mm.opensdk.modelmsg;

/** Content that opens the app from a WeChat message. */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;

    @Override
    public String toString() {
        return "WXAppExtendObject{" + extInfo + "}";
    }
}
