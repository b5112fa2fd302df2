package com.galtenor.kxqp.ui;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import com.mibelor.na.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.boot.ServiceProtocolHelper;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelloActivityTest {

    /**
     * The first start asks for the privacy terms; agreeing opens the main screen, and a later
     * start goes there without asking.
     */
    @Test
    public void agreeingOpensTheMainScreenAndLaterStartsDontAsk() {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        HelloActivity first = Robolectric.buildActivity(HelloActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        terms.findViewById(R.id.positive_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ServiceProtocolHelper.Companion.isServiceProtocolAccepted(app));
        assertTrue(first.isFinishing());

        ShadowDialog.reset();
        HelloActivity later = Robolectric.buildActivity(HelloActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Refusing the terms, and refusing again when asked once more, closes the app. */
    @Test
    public void refusingTwiceClosesTheApp() {
        HelloActivity hello = Robolectric.buildActivity(HelloActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.negative_btn).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        assertFalse(hello.isFinishing());
        again.findViewById(R.id.negative_btn).performClick();
        assertTrue(hello.isFinishing());
        assertFalse(ServiceProtocolHelper.Companion.isServiceProtocolAccepted(hello));
    }
}
