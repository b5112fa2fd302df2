package com.galtenor.kxqp.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galtenor.kxqp.gs.util.AccountUtil;
import com.galtenor.kxqp.ui.vip.VipManager;
import com.galtenor.kxqp.ui.vip.VipTestSupport;
import com.mibelor.na.R;
import com.mibelor.payment.h5.PaymentWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import standin.VipEndpoints;

import static com.galtenor.kxqp.ui.vip.VipTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A logged-in user buys VIP on the VIP page; Alipay's stand-in answers unpaid (paid only here), and so does friend pay. */
@RunWith(RobolectricTestRunner.class)
public class VipPurchaseActivityTest {

    @Test
    public void goodsWithTheCouponArePaidThroughAlipayAndEndUnpaid() throws Exception {
        VipTestSupport.server();
        VipTestSupport.logIn("13300000012");
        VipPurchaseActivity page = Robolectric.buildActivity(VipPurchaseActivity.class).setup().get();
        ViewGroup grid = page.findViewById(R.id.vip_grid_layout);
        TextView buy = page.findViewById(R.id.open_vip_button);
        // the goods of the server, the first checked, less the coupon the user was handed (20 off 5)
        waitUntil(() -> grid.getChildCount() == 3 && buy.getText().toString().contains("20"));
        assertEquals("月卡", ((TextView) grid.getChildAt(0).findViewById(R.id.title)).getText().toString());

        page.findViewById(R.id.rb_alipay).performClick();
        page.findViewById(R.id.cb_protocol).performClick();
        int orders = VipEndpoints.orders.size();
        buy.performClick();
        VipTestSupport.passRealNameCheck();
        waitUntil(() -> page.getString(R.string.goods_pay_cancel).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(orders + 1, VipEndpoints.orders.size());
        String tradeNo = VipEndpoints.orders.keySet().stream().reduce((a, b) -> b).get();
        assertEquals(20.0, VipEndpoints.orders.get(tradeNo).get("price").getAsDouble(), 0.001);
        assertEquals(0, VipEndpoints.orders.get(tradeNo).get("paid").getAsInt());

        // The paid path, as only a test may set it: Alipay's cashier answers paid and its notice
        // marks the order paid at the server, whose login check then grants the month card's days.
        Field answer = PayTask.class.getDeclaredField("answer");
        answer.setAccessible(true);
        answer.set(null, "9000");
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a second tap, not a double tap
            buy.performClick();
            waitUntil(() -> page.getString(R.string.goods_pay_success).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            answer.set(null, "6001");
        }
        VipEndpoints.markPaid(VipEndpoints.orders.keySet().stream().reduce((a, b) -> b).get());
        AccountUtil.checkLoginState(page, page.getSupportFragmentManager(), "me");
        waitUntil(() -> VipManager.Companion.getInstance(page).getHighSpeedRemainDays() == 30);
        assertTrue(VipManager.Companion.getInstance(page).isVip());
    }

    @Test
    public void friendPayOpensTheOrdersPayPageAndEndsUnpaid() throws Exception {
        VipTestSupport.server();
        VipTestSupport.logIn("13300000017");
        // WeChat is on the phone, and the server offers its friend-pay (H5) channel
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        System.setProperty("standin.paychannels", "friendpay");
        try {
            ActivityController<VipPurchaseActivity> controller = Robolectric.buildActivity(VipPurchaseActivity.class).setup();
            VipPurchaseActivity page = controller.get();
            ViewGroup grid = page.findViewById(R.id.vip_grid_layout);
            waitUntil(() -> grid.getChildCount() == 3);
            page.findViewById(R.id.cb_protocol).performClick();
            page.findViewById(R.id.open_vip_button).performClick();
            VipTestSupport.passRealNameCheck();
            waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
            Intent web = shadowOf(page).getNextStartedActivity();
            String tradeNo = VipEndpoints.orders.keySet().stream().reduce((a, b) -> b).get();
            assertEquals(PaymentWebActivity.class.getName(), web.getComponent().getClassName());
            assertTrue(web.getStringExtra("url").endsWith("out_trade_no=" + tradeNo));
            // back from the page, the order is asked for: unpaid
            controller.pause().stop().restart().start().resume();
            waitUntil(() -> page.getString(R.string.goods_pay_cancel).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, VipEndpoints.orders.get(tradeNo).get("paid").getAsInt());
        } finally {
            System.clearProperty("standin.paychannels");
        }
    }

    @Test
    public void thePayPagesScriptReachesTheTokenThroughItsBridge() throws Exception {
        PaymentWebActivity web = Robolectric.buildActivity(PaymentWebActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PaymentWebActivity.class).putExtra("channel", 6).putExtra("url", "https://h5.app.example/pay")).setup().get();
        Object bridge = shadowOf((WebView) web.findViewById(com.mibelor.payment.R.id.webView)).getJavascriptInterface("zmpayment");
        // the page calls zmpayment.getToken() and zmpayment.getUserInfo(), with no arguments
        for (String name : new String[] {"getToken", "getUserInfo"}) {
            Method method = bridge.getClass().getMethod(name);
            assertNotNull(method.getAnnotation(JavascriptInterface.class));
            assertEquals("", method.invoke(bridge));
        }
    }

    @Test
    public void aMinorIsRefusedBeforeAnyOrder() throws Exception {
        VipTestSupport.server();
        VipTestSupport.logIn("13300000016");
        VipPurchaseActivity page = Robolectric.buildActivity(VipPurchaseActivity.class).setup().get();
        ViewGroup grid = page.findViewById(R.id.vip_grid_layout);
        waitUntil(() -> grid.getChildCount() == 3);
        page.findViewById(R.id.rb_alipay).performClick();
        page.findViewById(R.id.cb_protocol).performClick();
        int orders = VipEndpoints.orders.size();
        page.findViewById(R.id.open_vip_button).performClick();
        // the real name of a child born in 2015: no VIP for a minor, the page closes unordered
        VipTestSupport.realNameCheck("110105201503071235");
        waitUntil(page::isFinishing);
        assertEquals(page.getString(R.string.minority_cannot_buy), ShadowToast.getTextOfLatestToast());
        assertEquals(orders, VipEndpoints.orders.size());
    }
}
