package com.galtenor.kxqp.ui.activity;

import android.widget.TextView;

import com.galtenor.kxqp.ui.vip.VipTestSupport;
import com.mibelor.na.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.VipEndpoints;

import static com.galtenor.kxqp.ui.vip.VipTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

/** The older purchase page orders the high-speed year through Alipay, whose stand-in answers unpaid, and offers the exclusive month. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    @Test
    public void yearOfTheHighSpeedLineIsOrderedAndEndsUnpaid() throws Exception {
        VipTestSupport.server();
        VipTestSupport.logIn("13300000013");
        PurchaseActivity page = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        TextView open = page.findViewById(R.id.tv_open_vip);
        // the server's month and year prices; the year is chosen first
        waitUntil(() -> open.getText().toString().contains("198"));
        assertEquals("16.50" + page.getString(R.string.yuan_per_month),
                ((TextView) page.findViewById(R.id.tv_high_speed_yearly_price)).getText().toString());

        int orders = VipEndpoints.orders.size();
        open.performClick();
        VipTestSupport.passRealNameCheck();
        waitUntil(() -> page.getSupportFragmentManager().findFragmentByTag("") != null);
        android.view.View dialog = page.getSupportFragmentManager().findFragmentByTag("").getView();
        dialog.findViewById(R.id.rb_ali_pay).performClick();
        dialog.findViewById(R.id.confirm).performClick();
        waitUntil(() -> page.getString(R.string.goods_pay_cancel).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(orders + 1, VipEndpoints.orders.size());
        String tradeNo = VipEndpoints.orders.keySet().stream().reduce((a, b) -> b).get();
        assertEquals("103", VipEndpoints.orders.get(tradeNo).get("goods_id").getAsString());
        assertEquals(0, VipEndpoints.orders.get(tradeNo).get("paid").getAsInt());

        // the exclusive month's order dialog lists its regions, its spinner selecting the first at once
        page.findViewById(R.id.tv_exclusive_monthly_price).performClick();
        open.performClick();
        waitUntil(() -> page.getSupportFragmentManager().findFragmentByTag("") != null);
        assertEquals("确认支付 ¥50", ((TextView) page.getSupportFragmentManager().findFragmentByTag("").getView()
                .findViewById(R.id.confirm)).getText().toString());
    }
}
