package com.galtenor.kxqp.ui.vip;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import account.dialog.UserManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * V1 from the nearest point the build reaches: the server's answer for the logged-in user as
 * AccountUtil.checkLoginState hands it to VipManager (AccountUtil is not built yet).
 */
@RunWith(RobolectricTestRunner.class)
public class VipManagerTest {

    @Test
    public void vipStateFollowsTheServersDataPerUserAndEndsAtExpiry() {
        Context app = RuntimeEnvironment.getApplication();
        UserManager.getInstance().saveUserInfoJson(app, "{\"\":10002,\"phoneNum\":\"13900000001\"}");
        long now = System.currentTimeMillis() / 1000;
        long end = now + 10 * 86400 + 3600;

        VipManager vip = VipManager.Companion.newInstance(app);
        vip.setVipState(now, true, end, false, 0);
        assertTrue(vip.isVip());
        assertTrue(vip.isHighSpeed());
        assertFalse(vip.isExclusive());
        assertEquals(11, vip.getHighSpeedRemainDays());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(end * 1000)),
                vip.getHighSpeedExpireDate());
        // The next start reads what was saved for this user.
        assertTrue(VipManager.Companion.newInstance(app).isVip());

        // The server still flags VIP, but its end has passed: no VIP; the last end stays known.
        vip.setVipState(now, true, now - 86400, false, 0);
        assertFalse(vip.isVip());
        assertEquals((now - 86400) * 1000, vip.getLastHighSpeedExpireTimeStamp());

        // Logged out, no one's VIP shows.
        vip.setVipState(now, true, end, true, end);
        UserManager.getInstance().clearUserInfo(app);
        vip.refreshVipState();
        assertFalse(vip.isVip());
    }
}
