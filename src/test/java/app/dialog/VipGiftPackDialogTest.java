package app.dialog;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.ui.vip.VipTestSupport;
import com.galtenor.user.account.ActivityLogin;
import com.mibelor.na.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bisdk.BiSdk;
import app.boot.AppAttributionHelper;

import static com.galtenor.kxqp.ui.vip.VipTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The new-device check at start, and the gift of line days it earns a new device after its first acceleration. */
@RunWith(RobolectricTestRunner.class)
public class VipGiftPackDialogTest {

    @Test
    public void newDeviceIsGivenTheGiftPackOnceAfterItsFirstAcceleration() throws Exception {
        VipTestSupport.server();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppAttributionHelper.Companion helper = AppAttributionHelper.Companion;
        // the app's start asks the server whether this device is new (StatisticsInitTask)
        helper.requestNewDeviceCheck(host);
        waitUntil(() -> helper.getNewDeviceState(host) != -1);
        assertEquals(1, helper.getNewDeviceState(host));

        // outside group AM (the BI server names none), its first acceleration earns no gift pack
        helper.checkPreVipAfterFirstAcc(host);
        helper.showPreVipDialog(host);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag(""));

        // the BI server's A/B config puts it in group AM-3: its first acceleration (GameLaunchActivity)
        // earns a day, which the accelerate tab offers in the gift pack, once
        BiSdk.abConfig.put("AM", "AM-3");
        try {
            helper.checkPreVipAfterFirstAcc(host);
            helper.showPreVipDialog(host);
        } finally {
            BiSdk.abConfig.remove("AM");
        }
        waitUntil(() -> host.getSupportFragmentManager().findFragmentByTag("") != null);
        DialogFragment gift = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("");
        TextView days = gift.getDialog().findViewById(R.id.tv_high_speed_day);
        assertEquals(host.getString(R.string.vip_pack_high_speed_day, 1), days.getText().toString());
        // logged out, its button logs in to activate them
        gift.getDialog().findViewById(R.id.confirm).performClick();
        waitUntil(() -> host.getSupportFragmentManager().findFragmentByTag("") == null);
        assertEquals(ActivityLogin.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        helper.showPreVipDialog(host);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag(""));
    }
}
