package com.galtenor.kxqp;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Waiting for the app's background work in the start part's tests. */
public final class StartTestSupport {

    private StartTestSupport() {
    }

    /** Lets the main looper and the background threads run until the condition holds (at most 20 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 200 && !met; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }
}
