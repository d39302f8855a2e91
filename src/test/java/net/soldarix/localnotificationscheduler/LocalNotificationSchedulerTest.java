/*
 * Tests LocalNotificationScheduler against Robolectric's alarm and notification managers.
 * Scheduling adds an alarm and an id saved in LocalNotificationStorage. Firing the alarm posts the
 * notification and drops that id. cancelAllNotifications clears alarms, stored ids and shown
 * notifications. Alarms are fired by hand, and the main looper is idled so the receiver runs.
 */
package net.soldarix.localnotificationscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationSchedulerTest {
    private Activity activity;
    private NotificationManager notificationManager;
    /**
     * Shadow that lets a test inspect and fire pending alarms without waiting for their time.
     */
    private ShadowAlarmManager alarmManager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        notificationManager = activity.getSystemService(NotificationManager.class);
        alarmManager = shadowOf(activity.getSystemService(AlarmManager.class));
        // The scheduler's static storage outlives each test's application.
        LocalNotificationScheduler.cancelAllNotifications();
    }

    @Test
    public void channelIsCreatedUpdatedAndDeleted() {
        LocalNotificationScheduler.createNotificationChannel("news", "News", "Daily news");
        assertEquals("News", notificationManager.getNotificationChannel("news").getName());

        // A second create with the same id updates the name and description in place rather than
        // failing.
        LocalNotificationScheduler.createNotificationChannel("news", "Headlines", "Top stories");
        NotificationChannel channel = notificationManager.getNotificationChannel("news");
        assertEquals("Headlines", channel.getName());
        assertEquals("Top stories", channel.getDescription());

        LocalNotificationScheduler.deleteNotificationChannel("news");
        assertNull(notificationManager.getNotificationChannel("news"));
    }

    @Test
    public void scheduledNotificationShowsWhenItsAlarmFires() throws Exception {
        // Taken before scheduling, so the first alarm's trigger time can be checked against it.
        long now = System.currentTimeMillis();
        scheduleTwo();
        assertEquals(2, alarmManager.getScheduledAlarms().size());
        assertEquals(2, storedIds());

        // The earliest pending alarm is id 7's, due in 60 seconds, ahead of id 8's at 120.
        ShadowAlarmManager.ScheduledAlarm alarm = alarmManager.peekNextScheduledAlarm();
        // 60 seconds gives now + 60000 ms; the 5000 ms tolerance covers the time between taking
        // now and the schedule call.
        assertEquals(now + 60000, alarm.getTriggerAtMs(), 5000);
        alarmManager.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();

        Notification notification = shadowOf(notificationManager).getNotification(7);
        assertEquals("news", notification.getChannelId());
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", notification.extras.getString(Notification.EXTRA_TEXT));
        // Number 3 and DEFAULT_SOUND come from the last two arguments given for id 7 (sound true,
        // number 3).
        assertEquals(3, notification.number);
        assertEquals(Notification.DEFAULT_SOUND, notification.defaults);
        // The small icon is the app's mipmap named app_icon, looked up by name in the host
        // package.
        assertEquals(activity.getResources().getIdentifier("app_icon", "mipmap", activity.getPackageName()), notification.getSmallIcon().getResId());
        // Firing removed id 7 from storage; id 8 is still pending.
        assertEquals(1, storedIds());
    }

    @Test
    public void cancelAllNotificationsLeavesNothingScheduledOrShown() throws Exception {
        scheduleTwo();
        // Leaves id 7 shown and id 8 as an alarm plus a stored id, so cancelAllNotifications must
        // clear all three kinds.
        alarmManager.fireAlarm(alarmManager.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();

        LocalNotificationScheduler.cancelAllNotifications();
        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
        assertEquals(0, storedIds());
        assertEquals(0, shadowOf(notificationManager).size());
    }

    private void scheduleTwo() throws InterruptedException {
        LocalNotificationScheduler.createNotificationChannel("news", "News", "Daily news");
        LocalNotificationScheduler.scheduleNotification("news", 7, 60, "Title", "Body", true, 3);
        Thread.sleep(5);
        // Id 8, due in 120 seconds, without sound, number 1.
        LocalNotificationScheduler.scheduleNotification("news", 8, 120, "Later", "Other", false, 1);
    }

    private int storedIds() {
        // Opens the store under the name the scheduler writes to and counts the ids it holds.
        return new LocalNotificationStorage("LocalNotificationFile", activity).getIntentIDs().size();
    }
}
