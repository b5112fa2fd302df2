package com.mibelor.na.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.mibelor.payment.sdk.jd.JdPayActivity;
import com.mibelor.payment.sdk.wechat.WechatCharge;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.WXApiStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.pay.core.CallbackAdapter;
import payment.ZMPayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that WeChat and JD's cashier come back to. */
@RunWith(RobolectricTestRunner.class)
public class WeChatEntriesTest {

    /** A pending payment as the purchase page leaves it: the server says its order is unpaid. */
    static class Pending extends CallbackAdapter {
        String result = "";

        @Override protected void onStart() { }
        @Override protected void onSuccess2() { result = "paid"; }
        @Override protected void onCancel2() { result = "unpaid"; }
        @Override protected void onError2(int code, String message) { result = "error " + code; }
        @Override protected boolean isPaid() { return false; }
    }

    @After
    public void tearDown() {
        ZMPayment.pendingCallbacks.clear();
    }

    @Test
    public void weChatAndJdAnswersReachThePendingPaymentAndWeChatLinksOpenTheApp() throws Exception {
        // WeChat Pay answers "cancelled" for the prepaid order: its payment ends unpaid.
        Pending wechat = new Pending();
        ZMPayment.pendingCallbacks.put("prepay-1", wechat);
        Intent payAnswer = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
                .putExtra(WXApiStandIn.COMMAND, ConstantsAPI.COMMAND_PAY_BY_WX)
                .putExtra(WXApiStandIn.IS_RESP, true)
                .putExtra(WXApiStandIn.ERR_CODE, -2)
                .putExtra(WXApiStandIn.PREPAY_ID, "prepay-1");
        Activity pay = Robolectric.buildActivity(WXPayEntryActivity.class, payAnswer).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("unpaid", wechat.result);
        assertTrue(pay.isFinishing());

        // JD's cashier returns by its link: the pending payment asks the server, which says unpaid.
        Pending jd = new Pending();
        WechatCharge charge = new WechatCharge();
        charge.setOutTradeNo("jd-1");
        jd.onCharged(charge);
        ZMPayment.pendingCallbacks.put("jd-1", jd);
        Activity jdReturn = Robolectric.buildActivity(JdPayActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("jdpay://return?unpaid=1"))).setup().get();
        for (int i = 0; i < 100 && jd.result.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("unpaid", jd.result);
        assertTrue(jdReturn.isFinishing());

        // A message tapped in WeChat carries an app link: the entry opens it in this app.
        Intent message = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra(WXApiStandIn.COMMAND, ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX)
                .putExtra(WXApiStandIn.MESSAGE_EXT, "{\"data\":\"na99://open/vip\"}");
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, message).setup().get();
        Intent opened = shadowOf(entry).getNextStartedActivity();
        assertEquals("na99://open/vip", opened.getDataString());
        assertEquals(entry.getPackageName(), opened.getPackage());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aMiniProgramsAnswerReachesThePendingPaymentByItsTradeNumber() {
        // The mini-program closes unpaid and names the order by the server's trade number.
        Pending applet = new Pending();
        ZMPayment.pendingCallbacks.put("ZM202612170001", applet);
        WXLaunchMiniProgram.Resp answer = new WXLaunchMiniProgram.Resp();
        answer.extMsg = "{\"selfMiniApp\":true,\"payResult\":0,\"outTradeNo\":\"ZM202612170001\"}";
        ZMPayment.handleResponse(answer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("unpaid", applet.result);
    }
}
