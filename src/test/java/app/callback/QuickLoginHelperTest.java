package app.callback;

import android.app.Activity;
import android.content.Intent;

import com.galtenor.user.account.ActivityLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuickLoginHelperTest {

    @Test
    public void oneTapLoginFallsBackToTheLoginScreenWhenTheDeviceCannotUseIt() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLogin.launchWithListener(host, null);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
    }
}
