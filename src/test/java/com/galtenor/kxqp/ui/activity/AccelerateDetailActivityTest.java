package com.galtenor.kxqp.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.mibelor.na.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.AccelerateEndpoints;
import standin.StandIn;

import static com.galtenor.kxqp.support.AccelerateTestSupport.waitUntil;
import static com.galtenor.kxqp.support.AccelerateTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccelerateDetailActivityTest {

    /**
     * The history screen lists the acceleration time that the server granted for videos
     * watched earlier, newest first, under the end of the time granted.
     */
    @Test
    public void listsTheTimeGrantedEarlierAndItsEnd() throws Exception {
        StandIn.start();
        AccelerateDetailActivity history = Robolectric.buildActivity(AccelerateDetailActivity.class).setup().get();
        View screen = history.getWindow().getDecorView();
        int granted = AccelerateEndpoints.history.size();
        assertTrue(granted >= 2);
        assertTrue(waitUntil(() -> withText(screen, "观看视频").size() == granted));
        assertEquals(View.GONE, history.findViewById(R.id.empty_tv).getVisibility());
        assertEquals(1, withText(screen, "+1小时").size());
        assertEquals(1, withText(screen, "+2小时").size());
        assertEquals("有效期至：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(AccelerateEndpoints.speedEndTime / 1000 * 1000)),
                ((TextView) history.findViewById(R.id.tv_valid_duration)).getText().toString());
    }
}
