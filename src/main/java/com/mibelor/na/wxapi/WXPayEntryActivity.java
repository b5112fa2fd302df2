/*
 * Receives WeChat payment results. onCreate and onNewIntent hand each intent to the SDK, which
 * calls onResp. Pay responses go to ZMPayment.handleResponse, and the activity then closes;
 * requests only close it.
 */
package com.mibelor.na.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import log.Logger;

import payment.ZMPayment;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private static final String TAG = "WXPayEntryActivity";
	private IWXAPI api;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		Logger.d(TAG,"WXPayEntryActivity onCreate()");
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// api is set in onCreate, which runs before onNewIntent can reach this instance.
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		Logger.d(TAG, "resp:" + resp);
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			switch (resp.errCode) {
				case -2:
					String text = "COMMAND_PAY_BY_WX, errCode = " + resp.errCode;
					//用户取消

					break;
			}
			// Every pay response, cancelled or not, reaches handleResponse; other response types
			// are dropped.
			ZMPayment.handleResponse(resp);
		}
		finish();
	}
}
