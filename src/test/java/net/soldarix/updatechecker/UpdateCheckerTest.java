/*
 * Tests UpdateChecker with a FakeAppUpdateManager injected into its static manager field. The
 * tests cover availability reports and the install dialog after an accepted download. They check
 * that checkForPendingUpdate shows the dialog again after the user declines, and that deinitialize
 * stops the dialog. Every step that waits on a Play Core task or listener idles the main looper
 * before asserting.
 */
package net.soldarix.updatechecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    private FakeAppUpdateManager fakeAppUpdateManager;
    /**
     * Null until the callback runs, so a test can tell a missing report from a false one.
     */
    private Boolean updateAvailable;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        fakeAppUpdateManager = new FakeAppUpdateManager(activity);
        // Same package, so the field is assigned directly; each test gets a fresh fake.
        UpdateChecker._appUpdateManager = fakeAppUpdateManager;
        // Only a process's first initialize takes effect, and Robolectric keeps statics between tests.
        Field initialized = UpdateChecker.class.getDeclaredField("_initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        // The strings are the dialog's title, message, positive and negative button texts, as the
        // dialog test asserts.
        UpdateChecker.initialize(available -> updateAvailable = available, "New version", "Install it now?", "Install", "Later");
    }

    @Test
    public void checkForUpdateReportsAvailability() {
        fakeAppUpdateManager.setUpdateAvailable(2);
        checkForUpdate();
        assertEquals(Boolean.TRUE, updateAvailable);

        fakeAppUpdateManager.setUpdateNotAvailable();
        checkForUpdate();
        assertEquals(Boolean.FALSE, updateAvailable);

        // The real manager, with no Play Store to ask, fails.
        updateAvailable = null;
        UpdateChecker._appUpdateManager = null;
        checkForUpdate();
        // A failed check is reported to the game as no update rather than left unanswered.
        assertEquals(Boolean.FALSE, updateAvailable);
    }

    @Test
    public void downloadedUpdateIsInstalledFromTheDialog() {
        downloadAcceptedUpdate();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New version", shadowOf(dialog).getTitle());
        assertEquals("Install it now?", shadowOf(dialog).getMessage());
        assertEquals("Install", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        // Declining only dismisses this dialog; the downloaded update stays pending.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        UpdateChecker.checkForPendingUpdate();
        ShadowLooper.idleMainLooper();
        AlertDialog pendingDialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // checkForPendingUpdate builds a new dialog rather than reusing the dismissed one.
        assertNotSame(dialog, pendingDialog);
        pendingDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Install starts the update's installation, which the fake shows as its install splash
        // screen.
        assertTrue(fakeAppUpdateManager.isInstallSplashScreenVisible());
    }

    @Test
    public void deinitializeStopsListening() {
        UpdateChecker.deinitialize();
        downloadAcceptedUpdate();
        // Deinitialized before the download completed, so no dialog was built.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private void downloadAcceptedUpdate() {
        fakeAppUpdateManager.setUpdateAvailable(2);
        UpdateChecker.requestUpdateFromUser();
        ShadowLooper.idleMainLooper();
        // requestUpdateFromUser has opened the fake's update confirmation before the user accepts.
        assertTrue(fakeAppUpdateManager.isConfirmationDialogVisible());
        fakeAppUpdateManager.userAcceptsUpdate();
        fakeAppUpdateManager.downloadStarts();
        fakeAppUpdateManager.downloadCompletes();
        // The install-state listener reacts to the completed download on the main looper.
        ShadowLooper.idleMainLooper();
    }

    private static void checkForUpdate() {
        UpdateChecker.checkForUpdate();
        ShadowLooper.idleMainLooper();
    }
}
