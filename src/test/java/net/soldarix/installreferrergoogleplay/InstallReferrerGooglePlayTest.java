/*
 * Checks that InstallReferrerGooglePlay keeps the first referrer the Play Store gives it and that,
 * with no Play Store to bind to, its getters keep the defaults: an empty string, zero and false.
 * Each initialize is followed by idling the main looper, since the binding and the answer are
 * delivered there.
 */
package net.soldarix.installreferrergoogleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.vending.FakePlayStore;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerGooglePlayTest {

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initializeKeepsThePlayStoreAnswerOnce() throws Exception {
        // Click at 1700000000 s and install begun at 1700000100 s, from an instant launch; each
        // getter must return exactly these.
        FakePlayStore.install(RuntimeEnvironment.getApplication(), "utm_source=game", 1700000000L, 1700000100L, true);
        initialize();

        assertEquals("utm_source=game", InstallReferrerGooglePlay.getReferrerUrl());
        assertEquals(1700000000L, InstallReferrerGooglePlay.getReferrerClickTime());
        assertEquals(1700000100L, InstallReferrerGooglePlay.getAppInstallTime());
        assertTrue(InstallReferrerGooglePlay.getInstantExperienceLaunched());

        // A stored answer is not asked for again.
        FakePlayStore.install(RuntimeEnvironment.getApplication(), "utm_source=other", 1L, 2L, false);
        // Every value in the second answer differs, so any refetch would change the URL checked
        // next.
        initialize();
        assertEquals("utm_source=game", InstallReferrerGooglePlay.getReferrerUrl());
    }

    @Test
    public void withoutPlayStoreTheGettersKeepTheirDefaults() {
        // No FakePlayStore is installed in this test, so the bind finds no referrer service.
        initialize();

        assertEquals("", InstallReferrerGooglePlay.getReferrerUrl());
        assertEquals(0, InstallReferrerGooglePlay.getReferrerClickTime());
        assertEquals(0, InstallReferrerGooglePlay.getAppInstallTime());
        assertFalse(InstallReferrerGooglePlay.getInstantExperienceLaunched());
    }

    private static void initialize() {
        InstallReferrerGooglePlay.initialize();
        ShadowLooper.idleMainLooper();
    }
}
