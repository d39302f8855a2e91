/*
 * Schedules one-shot local notifications for a Unity app by setting AlarmManager alarms that
 * broadcast to Notifier, and creates or deletes notification channels on Android 8 and later. Each
 * alarm gets an intent ID that serves as its PendingIntent request code. That ID is recorded in
 * one shared LocalNotificationStorage, so cancelAllNotifications can later rebuild and cancel
 * every pending alarm. Notifier calls removeScheduledNotification once it has posted a
 * notification, so stored IDs belong to alarms that have not yet fired. Every change to the list
 * is saved to SharedPreferences right away.
 */
package net.soldarix.localnotificationscheduler;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class LocalNotificationScheduler {

    private static final String LOCAL_NOTIFICATION_FILE_NAME = "LocalNotificationFile";
    /**
     * Created on first use by getLocalNotificationStorage and then kept for the life of the
     * process.
     */
    private static LocalNotificationStorage _localNotificationStorage;

    public static void createNotificationChannel (String identifier, String name, String description) {
        // Channels exist only from API 26; on older versions both channel methods do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);

            // An existing channel is reused so that its importance and user settings are kept;
            // re-registering it only updates the name and description.
            NotificationChannel channel = notificationManager.getNotificationChannel(identifier);
            if (channel == null) {
                channel = new NotificationChannel(identifier, name, NotificationManager.IMPORTANCE_DEFAULT);
            }
            channel.setDescription(description);
            channel.setName(name);

            notificationManager.createNotificationChannel(channel);
        }
    }

    public static void deleteNotificationChannel (String identifier) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.deleteNotificationChannel(identifier);
        }
    }

    public static void scheduleNotification(String channelIdentifier, int identifier, int delay, String title, String bodyText, boolean playSound, int badgeCount) {
        Log.e("yynl","LocalNotificationScheduler scheduleNotification");
        Context context = getApplicationContext();
        Intent intent = new Intent(context, Notifier.class);
        // Returns before an ID is created when no receiver matches Notifier, so no alarm is set
        // and nothing is stored.
        if (!Utils.canResolveBroadcast(context, intent)) {
            Utils.DebugLog("Notifier cannot receive broadcasts, the notification is not scheduled");
            return;
        }

        int intentId = createID();
        intent.putExtra(Notifier.CHANNEL_IDENTIFIER_KEY, channelIdentifier);
        intent.putExtra(Notifier.NOTIFICATION_IDENTIFIER_KEY, identifier);
        intent.putExtra(Notifier.INTENT_IDENTIFIER_KEY, intentId);
        intent.putExtra(Notifier.TITLE_KEY, title);
        intent.putExtra(Notifier.BODY_TEXT_KEY, bodyText);
        intent.putExtra(Notifier.SOUND_KEY, playSound);
        intent.putExtra(Notifier.BADGE_COUNT_KEY, badgeCount);

        // The intent ID as request code keeps one PendingIntent per scheduled notification;
        // FLAG_UPDATE_CURRENT replaces the extras if that code already exists.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, intentId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // delay is in seconds. Multiplying by 1000L does the math in long, so a delay of 3,000,000
        // s becomes 3,000,000,000 ms without int overflow. RTC_WAKEUP fires at that wall-clock
        // time even if the device is asleep.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay * 1000L, pendingIntent);

        // The ID is recorded only after the alarm is set, so cancelAllNotifications can find it
        // later.
        LocalNotificationStorage storage = getLocalNotificationStorage(context);
        storage.addIntentID(intentId);
        storage.save(context);
    }

    public static void cancelAllNotifications() {
        Log.e("yynl","LocalNotificationScheduler cancelAllNotifications");
        Context context = getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        LocalNotificationStorage storage = getLocalNotificationStorage(context);
        // Iterates the copy returned by getIntentIDs, then clears and saves, so the stored list is
        // empty afterwards.
        for (int intentId : storage.getIntentIDs()) {
            // Rebuilds a PendingIntent with the same request code and target class as scheduling
            // used. Intent matching ignores extras, so this identifies the scheduled alarm.
            alarmManager.cancel(getPendingIntent(intentId));
        }
        storage.clearIntentIDs();
        storage.save(context);

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * Uses the context passed by Notifier rather than UnityPlayer.currentActivity.
     */
    public static void removeScheduledNotification(int intentId, Context context) {
        Log.e("yynl","LocalNotificationScheduler removeScheduledNotification");
        LocalNotificationStorage storage = getLocalNotificationStorage(context);
        storage.removeIntentID(intentId);
        storage.save(context);
    }

    /**
     * Takes the current millisecond time truncated to int and applies Math.abs, so the value
     * depends only on when it is called.
     */
    private static int createID() {
        return Math.abs((int) System.currentTimeMillis());
    }

    private static LocalNotificationStorage getLocalNotificationStorage(Context context) {
        // Locking on the class makes concurrent first calls share one instance instead of each
        // loading its own.
        synchronized (LocalNotificationScheduler.class) {
            if (_localNotificationStorage == null) {
                _localNotificationStorage = new LocalNotificationStorage(LOCAL_NOTIFICATION_FILE_NAME, context);
                Utils.DebugLog("Creating LocalNotificationStorage instance");
            }
            return _localNotificationStorage;
        }
    }

    private static PendingIntent getPendingIntent(int intentId) {
        return PendingIntent.getBroadcast(UnityPlayer.currentActivity, intentId, new Intent(UnityPlayer.currentActivity, Notifier.class), 0);
    }

    private static Context getApplicationContext()
    {
        return UnityPlayer.currentActivity.getApplicationContext();
    }
}
