package com.garronex.piano;

import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Waits for work on other threads (the LeanCloud stand-in's answers, downloads), running the main looper meanwhile. */
final class Wait {

    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.getAsBoolean());
    }
}
