package com.galtenor.kxqp.ui.activity;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.CouponDialog;
import app.util.CouponManager;
import com.galtenor.kxqp.ui.vip.VipTestSupport;
import com.mibelor.na.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.galtenor.kxqp.ui.vip.VipTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The coupon the server hands out shows in my coupons and the coupon dialog, and using it lowers the VIP price. */
@RunWith(RobolectricTestRunner.class)
public class MineCouponsActivityTest {

    @Test
    public void receivedCouponIsListedOfferedAndTakenOffTheVipPrice() throws Exception {
        VipTestSupport.server();
        VipTestSupport.logIn("13300000014");
        // my coupons, as the me tab's coupon row opens it
        MineCouponsActivity mine = Robolectric.buildActivity(MineCouponsActivity.class,
                new Intent().setClassName(RuntimeEnvironment.getApplication(), MineCouponsActivity.class.getName())).setup().get();
        RecyclerView list = mine.findViewById(R.id.rv_coupons);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals(mine.getString(R.string.immediate_use), ((TextView) list.getChildAt(0).findViewById(R.id.tv_use_status)).getText().toString());
        // the coupons received are offered in the coupon dialog, as the acceleration-time page
        // offers them (that page can't be built: its VIP goods view's card colours are hidden strings)
        waitUntil(() -> CouponManager.getAvailableCoupons().getValue() != null);
        CouponDialog offer = new CouponDialog(mine, "游戏加速时长页", R.style.update_no_title_2);
        offer.setCoupons(CouponManager.getAvailableCoupons().getValue());
        offer.show();
        RecyclerView offered = offer.findViewById(R.id.rv_coupons);
        waitUntil(() -> offered.getChildCount() == 1);
        assertEquals("满20减5", ((TextView) offered.getChildAt(0).findViewById(R.id.tv_coupon_desc)).getText().toString());
        offer.findViewById(R.id.btn_apply_coupon).performClick();

        list.getChildAt(0).performClick();

        // using it opens the VIP page with the coupon: the month card costs 25 less 5
        Intent use = shadowOf(mine).getNextStartedActivity();
        VipPurchaseActivity page = Robolectric.buildActivity(VipPurchaseActivity.class, use).setup().get();
        TextView buy = page.findViewById(R.id.open_vip_button);
        waitUntil(() -> buy.getText().toString().contains("20"));
        assertEquals("满20减5", ((TextView) page.findViewById(R.id.tv_coupon)).getText().toString());
        assertEquals(page.getString(R.string.reduce_money, "5.00"), ((TextView) page.findViewById(R.id.tv_discount_price)).getText().toString());
    }
}
