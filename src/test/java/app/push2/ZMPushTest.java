package app.push2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.android.push.core.DeeplinkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import common.PushCallback;
import common.PushPlatform;
import common.Sentinel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZMPushTest {

    /** P4: on a Xiaomi phone the Xiaomi channel registers and its receiver hands the token on. */
    @Test
    public void registersWithThePhoneMakersChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("Xiaomi");
        Bundle meta = new Bundle();
        meta.putString("MI_APP_ID", "PUSH-2882303761");
        meta.putString("MI_APP_KEY", "PUSH-5172");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        List<PushPlatform> platforms = new CopyOnWriteArrayList<>();
        ZMPush.init(new PushCallback() {
            @Override
            public void onDeeplink(Activity activity, DeeplinkInfo deeplinkInfo) {
            }

            @Override
            public void onPlatformRegistered(Context context, PushPlatform platform) {
                platforms.add(platform);
            }
        });
        ZMPush.register(app, Sentinel.Empty.INSTANCE);
        for (int i = 0; i < 100 && (platforms.isEmpty() || ZMPush.currentBrand() == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(1, platforms.size());
        assertEquals("xiaomi", platforms.get(0).getName());
        assertTrue(platforms.get(0).getToken().startsWith("xiaomi-"));
        assertEquals("小米", ZMPush.currentBrand());
    }
}
