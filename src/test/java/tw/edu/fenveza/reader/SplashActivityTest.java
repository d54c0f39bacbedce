/*
 * Checks under Robolectric that the splash screen starts nothing right after setup, and that once
 * SPLASH_MILLIS of main-looper time has passed it has started StoreAssetRactActivity and is
 * finishing.
 */
package tw.edu.fenveza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherHandsOnToTheStoreAndFinishes() {
        // setup() takes the activity through create, start and resume before any check, so
        // anything the splash posts for later is already queued.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // Nothing happens before the splash time is up.
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // Advances the main looper by exactly SPLASH_MILLIS and runs what has come due. With a
        // shorter idle, next below would be null and the test would fail with a
        // NullPointerException.
        ShadowLooper.idleMainLooper(SplashActivity.SPLASH_MILLIS, TimeUnit.MILLISECONDS);

        // Unlike the peek above, getNextStartedActivity also takes the intent off the shadow's
        // queue.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StoreAssetRactActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
