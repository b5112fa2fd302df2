/*
 * Stand-in for the WeChat OpenSDK (a sign-in, share and billing service; see WXAPIFactory): only
 * the members the app calls.
 */
package com.tencent.mm.opensdk.constants;

/** The command types of the requests and answers that pass between the app and WeChat. */
public final class ConstantsAPI {
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
    public static final int COMMAND_PAY_BY_WX = 5;
    public static final int COMMAND_SHOWMESSAGE_FROM_WX = 4;
    public static final int COMMAND_LAUNCH_WX_MINIPROGRAM = 19;

    private ConstantsAPI() {
    }
}
