/*
 * Drives every plug-in through its static entry points on a Robolectric activity, in an order a
 * game session might use, and prints each result instead of asserting it. Each section first puts
 * the fake platform into a state, such as a fired alarm, a boot broadcast, an installed Play Store
 * or an offered update. It then idles the main looper, because receivers and callbacks run there
 * and nothing is delivered until it is idled. The plug-ins find their context through
 * UnityPlayer.currentActivity, so that field is set before the first call.
 */
package net.soldarix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.android.vending.FakePlayStore;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

import net.soldarix.installreferrergoogleplay.InstallReferrerGooglePlay;
import net.soldarix.localnotificationscheduler.LocalNotificationScheduler;
import net.soldarix.nativesharing.NativeSharingAdapter;
import net.soldarix.rebootchecker.RebootChecker;
import net.soldarix.updatechecker.UpdateChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** Plays the Unity game: calls each entry point once, as C# would, and prints what came back. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The entry points take no context argument, so the activity must be in place here before
        // any of them is called.
        UnityPlayer.currentActivity = activity;
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);

        LocalNotificationScheduler.createNotificationChannel("news", "News", "Daily news");
        // Channel "news", notification id 1, due in 30 seconds, with sound, notification number 1;
        // the id is what getNotification(1) looks up below.
        LocalNotificationScheduler.scheduleNotification("news", 1, 30, "Daily reward", "Your reward is waiting", true, 1);
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // Delivers the alarm's broadcast at once instead of waiting the 30 seconds.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // The receiver that posts the notification runs only when the main looper is idled.
        ShadowLooper.idleMainLooper();
        System.out.println("shown: " + shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TITLE) + " on " + shadowOf(notifications).getNotification(1).getChannelId());
        LocalNotificationScheduler.cancelAllNotifications();
        LocalNotificationScheduler.deleteNotificationChannel("news");
        // Expected to print 0, since cancelAllNotifications also removes notifications already
        // shown, as the scheduler test checks.
        System.out.println("shown after cancelAllNotifications: " + shadowOf(notifications).size());

        NativeSharingAdapter.ShareText("I reached level 3!");
        // The started activity is a chooser; the shared text sits in the ACTION_SEND intent it
        // carries as EXTRA_INTENT.
        System.out.println("shared: " + shadowOf(activity).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        NativeSharingAdapter.ShareScreenshotAndText("/sdcard/screenshot.png", "Look at this!");
        // Robolectric's default scanner records the path but never answers, so no chooser is
        // started here; only the recorded path shows the request.
        System.out.println("screenshot scan asked for: " + ShadowMediaScannerConnection.getSavedPaths());

        // A boot broadcast sent by the app reaches the reboot receiver in Robolectric, standing in
        // for a real reboot.
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // Both print true; a second getHasRebootedSinceLastCheck would give false, because reading
        // clears the flag.
        System.out.println("reboot check supported: " + RebootChecker.supportsRebootCheck() + ", rebooted: " + RebootChecker.getHasRebootedSinceLastCheck());

        // Referrer "utm_source=example", clicked at 1700000000 s, install begun at 1700000100 s,
        // not an instant launch.
        FakePlayStore.install(activity.getApplication(), "utm_source=example", 1700000000L, 1700000100L, false);
        InstallReferrerGooglePlay.initialize();
        // The service connection and its answer arrive through the main looper, so the answer is
        // stored only after idling.
        ShadowLooper.idleMainLooper();
        System.out.println("referrer: " + InstallReferrerGooglePlay.getReferrerUrl() + " " + InstallReferrerGooglePlay.getReferrerClickTime()
                + " " + InstallReferrerGooglePlay.getAppInstallTime() + " " + InstallReferrerGooglePlay.getInstantExperienceLaunched());

        FakeAppUpdateManager play = new FakeAppUpdateManager(activity);
        // Reflection is needed because this class sits outside UpdateChecker's package; a static
        // field takes null as its target.
        Field appUpdateManager = UpdateChecker.class.getDeclaredField("_appUpdateManager");
        appUpdateManager.setAccessible(true);
        appUpdateManager.set(null, play);
        // Offers an update with available version code 2 to the next check or request.
        play.setUpdateAvailable(2);
        // The arguments after the callback are the install dialog's title, message, positive and
        // negative button texts.
        UpdateChecker.initialize(available -> System.out.println("update available: " + available), "New version", "Install it now?", "Install", "Later");
        UpdateChecker.checkForUpdate();
        // Starts the update flow; the fake's confirmation dialog appears once the looper is idled.
        UpdateChecker.requestUpdateFromUser();
        ShadowLooper.idleMainLooper();
        play.userAcceptsUpdate();
        play.downloadStarts();
        // Simulates the user accepting and the download finishing, which leaves an update waiting
        // to be installed.
        play.downloadCompletes();
        // Asks whether a downloaded update is waiting, which brings up the install dialog built
        // from the initialize strings.
        UpdateChecker.checkForPendingUpdate();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("install dialog: " + shadowOf(dialog).getTitle());
        // The positive button starts the install, which the fake reports through
        // isInstallSplashScreenVisible.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        System.out.println("installing: " + play.isInstallSplashScreenVisible());
        // Stops the checker listening for update states; after this, a finished download raises no
        // dialog.
        UpdateChecker.deinitialize();
    }
}
