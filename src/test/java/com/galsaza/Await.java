package com.galsaza;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper (where the app's HTTP callbacks land) until a condition holds. */
public final class Await {

    public static void until(BooleanSupplier done) {
        until(done, 10000);
    }

    /** As until(done), waiting up to ms (the app's discovery and a speaker's reboot take seconds). */
    public static void until(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
