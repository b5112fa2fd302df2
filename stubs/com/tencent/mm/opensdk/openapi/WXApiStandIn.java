/*
 * Stand-in for the WeChat OpenSDK (see WXAPIFactory): the API object, and the intents that pass
 * between WeChat and the app.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public final class WXApiStandIn implements IWXAPI {
    /** Extras of an intent from WeChat: the command, whether it is an answer, and its fields. */
    public static final String COMMAND = "wx_command", IS_RESP = "wx_is_resp", ERR_CODE = "wx_err_code",
            PREPAY_ID = "wx_prepay_id", EXT_DATA = "wx_ext_data", EXT_MSG = "wx_ext_msg",
            MESSAGE_EXT = "wx_message_ext";

    /** WeChat Pay's answer to every pay request: unpaid. */
    static int payAnswer = -2;

    private final Context context;
    private String registeredAppId;

    WXApiStandIn(Context context, String appId) {
        this.context = context;
        this.registeredAppId = appId;
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            return context.getPackageManager().getPackageInfo("com.tencent.mm", 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean registerApp(String appId) {
        registeredAppId = appId;
        return isWXAppInstalled();
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!isWXAppInstalled()) {
            return false;
        }
        Intent answer;
        if (req instanceof PayReq) {
            answer = answer(".wxapi.WXPayEntryActivity", ConstantsAPI.COMMAND_PAY_BY_WX, payAnswer)
                    .putExtra(PREPAY_ID, ((PayReq) req).prepayId).putExtra(EXT_DATA, ((PayReq) req).extData);
        } else if (req instanceof WXLaunchMiniProgram.Req) {
            // The mini-program closes without paying and hands back no message.
            answer = answer(".wxapi.WXEntryActivity", ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM, payAnswer)
                    .putExtra(EXT_MSG, "");
        } else {
            return true;
        }
        context.startActivity(answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    private Intent answer(String activity, int command, int errCode) {
        String pkg = context.getPackageName();
        return new Intent().setComponent(new ComponentName(pkg, pkg + activity))
                .putExtra(COMMAND, command).putExtra(IS_RESP, true).putExtra(ERR_CODE, errCode);
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(COMMAND)) {
            return false;
        }
        int command = intent.getIntExtra(COMMAND, 0);
        if (intent.getBooleanExtra(IS_RESP, false)) {
            BaseResp resp;
            if (command == ConstantsAPI.COMMAND_PAY_BY_WX) {
                PayResp pay = new PayResp();
                pay.prepayId = intent.getStringExtra(PREPAY_ID);
                pay.extData = intent.getStringExtra(EXT_DATA);
                resp = pay;
            } else if (command == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
                WXLaunchMiniProgram.Resp launch = new WXLaunchMiniProgram.Resp();
                launch.extMsg = intent.getStringExtra(EXT_MSG);
                resp = launch;
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra(ERR_CODE, 0);
            handler.onResp(resp);
            return true;
        }
        if (command == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            ShowMessageFromWX.Req show = new ShowMessageFromWX.Req();
            show.message = new WXMediaMessage(new WXAppExtendObject());
            show.message.messageExt = intent.getStringExtra(MESSAGE_EXT);
            handler.onReq(show);
            return true;
        }
        return false;
    }
}
