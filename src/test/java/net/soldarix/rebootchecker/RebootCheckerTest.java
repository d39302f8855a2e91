/*
 * Tests that RebootChecker reports a boot broadcast once: supportsRebootCheck turns true after the
 * first broadcast, and reading the reboot flag clears it.
 */
package net.soldarix.rebootchecker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RebootCheckerTest {

    @Test
    public void bootBroadcastIsReportedOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // No boot broadcast has been received yet, so the check is not reported as supported.
        assertFalse(RebootChecker.supportsRebootCheck());

        sendBootCompleted(activity);
        assertTrue(RebootChecker.supportsRebootCheck());
        assertTrue(RebootChecker.getHasRebootedSinceLastCheck());
        assertFalse(RebootChecker.getHasRebootedSinceLastCheck());

        // Once checked, a later broadcast in the same process flags no reboot.
        sendBootCompleted(activity);
        assertFalse(RebootChecker.getHasRebootedSinceLastCheck());
    }

    private static void sendBootCompleted(Activity activity) {
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The receiver runs on the main looper, so the broadcast takes effect only after idling
        // it.
        ShadowLooper.idleMainLooper();
    }
}
