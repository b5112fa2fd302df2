/*
 * Receives callbacks from the WeChat SDK. onCreate builds the IWXAPI and passes the launching
 * intent to handleIntent, onNewIntent does the same for later intents, and the SDK then calls
 * onReq or onResp. A show-message request may carry a JSON payload whose "data" link is opened in
 * this app. Each callback path ends with finish(), so the activity does not stay on screen.
 */
package com.mibelor.na.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import log.Logger;

import org.json.JSONObject;

public class WXEntryActivity extends FragmentActivity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";

    private IWXAPI mIWXAPI;

    public String getAppId() {
        return "YOUR_WECHAT_APP_ID";
    }

    private void initWXApi() {
        // Registration is attempted only when the WeChat app is installed, but the intent below is
        // handled either way.
        mIWXAPI = WXAPIFactory.createWXAPI(this, getAppId(), true);
        if (mIWXAPI.isWXAppInstalled()) {
            mIWXAPI.registerApp(getAppId());
        }
        Intent intent = getIntent();
        try {
            // A false result means the SDK did not handle the intent, so the activity closes
            // instead of showing an empty screen.
            boolean result = mIWXAPI.handleIntent(intent, this);
            if (!result) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "handle intent fail：" + e.getMessage());
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mIWXAPI == null) {
            initWXApi();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest intent. If mIWXAPI was never
        // created, the intent is ignored.
        setIntent(intent);
        if (mIWXAPI != null) {
            //处理intent跳转
            boolean result = mIWXAPI.handleIntent(intent, this);
            if (!result) {
                finish();
            }
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        if (baseReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            Logger.d(TAG, "onReq COMMAND_SHOWMESSAGE_FROM_WX ");
            ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) baseReq;
            WXMediaMessage wxMsg = showReq.message;
            if (wxMsg == null) {
                finish();
                return;
            }
            Logger.d(TAG, "onReq obj = " + (WXAppExtendObject) wxMsg.mediaObject + ", messageExt = " + wxMsg.messageExt);
            try {
                if (!TextUtils.isEmpty(wxMsg.messageExt)) {
                    JSONObject jsonObject = new JSONObject(wxMsg.messageExt);
                    // optString returns an empty string for a missing key, so a payload without
                    // "data" opens nothing. unionid is read only for the log line.
                    String dplink = jsonObject.optString("data");
                    String unionId = jsonObject.optString("unionid");
                    Logger.d(TAG, "onReq dpLink = " + dplink + ",unionid = " + unionId);
                    if (!TextUtils.isEmpty(dplink)) {
                        if (dplink.startsWith("na99://")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(dplink));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setPackage(getPackageName());
                            startActivity(intent);
                        } else if (dplink.startsWith("intent://")) {
                            Intent intent = Intent.parseUri(dplink, Intent.URI_INTENT_SCHEME);
                            if (intent.getPackage() == null) {
                                intent.setPackage(getPackageName());
                            }
                            startActivity(intent);
                        }
                    }
                }
            } catch (Exception e) {
                // Malformed JSON, an unparsable URI or a missing target activity lands here. The
                // error is printed, and finish() below still runs.
                e.printStackTrace();
            }
        }
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        String typeText = "onResp, type=" + baseResp.getType();
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            String extMsg = ((WXLaunchMiniProgram.Resp) baseResp).extMsg;
            String text = "wx_miniprogram response:" + extMsg;
        }
        finish();
    }
}
