package app.dialog;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mibelor.na.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * V6 from the nearest point the build reaches: the gift dialog as DialogUtilKt.showGiftDialog
 * shows it (DialogUtilKt is not built yet).
 */
@RunWith(RobolectricTestRunner.class)
public class VipGiftPackDialogTest {

    @Test
    public void giftDialogShowsTheDaysGivenAndConfirms() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        boolean[] confirmed = {false};
        VipGiftPackDialog dialog = new VipGiftPackDialog(activity.getSupportFragmentManager());
        dialog.setDayCount(3);
        dialog.setOnConfirmListener(d -> {
            confirmed[0] = true;
            return kotlin.Unit.INSTANCE;
        });
        dialog.show3();
        shadowOf(Looper.getMainLooper()).idle();

        TextView days = dialog.getDialog().findViewById(R.id.tv_high_speed_day);
        assertEquals(activity.getString(R.string.vip_pack_high_speed_day, 3), days.getText().toString());
        dialog.getDialog().findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed[0]);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(""));
    }
}
