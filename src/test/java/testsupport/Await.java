/*
 * Polls a condition, idling the Robolectric main looper between 10 ms sleeps, for at most 500
 * rounds (about 5 s).
 */
package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper while HTTP calls finish on their own threads, until the condition holds.
 */
public final class Await {

    public static void until(BooleanSupplier condition, Object state) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle runs callbacks posted during the last sleep before the verdict.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out: " + state, condition.getAsBoolean());
    }
}
