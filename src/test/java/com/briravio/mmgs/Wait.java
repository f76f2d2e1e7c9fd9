package com.briravio.mmgs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper while the app's background work (server calls, threads) goes on. */
public final class Wait {

    private Wait() {
    }

    /**
     * Tries up to 200 rounds, then asserts, so a condition that never holds fails the test instead
     * of hanging.
     */
    public static void until(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Lets 50 ms pass on the main looper's clock and for the background threads. */
    public static void idle() {
        // Due timers fire first. The sleep then gives background threads time, and the final idle
        // runs whatever they posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
