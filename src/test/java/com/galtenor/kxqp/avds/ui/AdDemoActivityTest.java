package com.galtenor.kxqp.avds.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.handle.manager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdDemoActivityTest {

    /** The ad demo screens open by name; the video demo plays the ad video it is given. */
    @Test
    public void demoScreensOpenByNameAndShowTheirAd() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent video = new Intent().setComponent(new ComponentName(pkg, "com.galtenor.kxqp.avds.ui.AdDemoActivity"))
                .putExtra("videoUrl", "https://sdk.gdt-ads.example/creative/demo.mp4");
        AdDemoActivity demo = Robolectric.buildActivity(AdDemoActivity.class, video).setup().get();
        VideoView player = demo.findViewById(R.id.ad_video_view);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals("https://sdk.gdt-ads.example/creative/demo.mp4", shadowOf(player).getVideoURIString());

        Intent reward = new Intent().setComponent(new ComponentName(pkg, "com.galtenor.kxqp.avds.ui.RewardAdActivity"));
        RewardAdActivity rewardDemo = Robolectric.buildActivity(RewardAdActivity.class, reward).setup().get();
        assertEquals("观看激励视频", ((TextView) rewardDemo.findViewById(R.id.tv_reward_ad)).getText().toString());
    }
}
