/*
 * Receives the broadcasts that the scheduler's alarms send and turns the intent extras into a
 * posted notification. Notify uses the channel-aware builder on Android 8 and later and the legacy
 * builder before that. It picks the icon by resource name at run time and adds a big-picture style
 * when a drawable named notification_background_image exists. After posting, it removes the
 * alarm's intent ID from the scheduler's storage.
 */
package net.soldarix.localnotificationscheduler;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

public class Notifier extends BroadcastReceiver {

    /**
     * These extra keys are shared with LocalNotificationScheduler, so both sides must use the same
     * strings.
     */
    static final String CHANNEL_IDENTIFIER_KEY = "channelIdentifier";
    static final String NOTIFICATION_IDENTIFIER_KEY = "identifier";
    static final String INTENT_IDENTIFIER_KEY = "intentIdentifier";
    static final String TITLE_KEY = "title";
    static final String BODY_TEXT_KEY = "bodyText";
    static final String SOUND_KEY = "sound";
    static final String BADGE_COUNT_KEY = "badgeCount";

    @Override
    public void onReceive(Context context, Intent intent) {
        String channelIdentifier = intent.getStringExtra(CHANNEL_IDENTIFIER_KEY);
        if (channelIdentifier == null) {
            // Falls back to a fixed channel ID when the extra is missing.
            channelIdentifier = "LocalNotificationScheduler";
        }

        // A missing int extra reads as 0. The notification identifier passed to notify decides
        // replacement, so two alarms with the same identifier show as one notification.
        int identifier = intent.getIntExtra(NOTIFICATION_IDENTIFIER_KEY, 0);
        int intentIdentifier = intent.getIntExtra(INTENT_IDENTIFIER_KEY, 0);
        String title = intent.getStringExtra(TITLE_KEY);
        String bodyText = intent.getStringExtra(BODY_TEXT_KEY);
        boolean sound = intent.getBooleanExtra(SOUND_KEY, false);
        int badgeCount = intent.getIntExtra(BADGE_COUNT_KEY, 0);

        Notify(context, channelIdentifier, identifier, intentIdentifier, title, bodyText, sound, badgeCount);
    }

    public static void Notify(Context context, String channelIdentifier, int notificationIdentifier, int intentIdentifier, String title, String bodyText, boolean sound, int badgeCount) {
        Log.e("yynl","Notifier Notify");
        Resources resources = context.getResources();
        String packageName = context.getPackageName();

        // The channel constructor is required from API 26, since notifications without a valid
        // channel are not shown there.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelIdentifier)
                : new Notification.Builder(context);
        builder.setContentTitle(title)
                .setContentText(bodyText)
                .setSmallIcon(GetSmallIconId(resources, packageName))
                .setNumber(badgeCount);
        if (sound) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }

        int backgroundImageId = GetBackgroundImageId(resources, packageName);
        // getIdentifier returns 0 for a missing name, so the style is added only when the drawable
        // exists.
        if (backgroundImageId != 0) {
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(BitmapFactory.decodeResource(resources, backgroundImageId)));
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationIdentifier, builder.build());

        // Runs after notify, so the ID leaves storage only once posting has been reached.
        LocalNotificationScheduler.removeScheduledNotification(intentIdentifier, context);
    }

    /**
     * getIdentifier returns 0 for a missing name, which drives each fallback below. If all three
     * lookups miss, the result is 0.
     */
    private static int GetSmallIconId(Resources resources, String packageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Prefer a dedicated notification icon if one exists
            int iconId = resources.getIdentifier("notification_icon", "drawable", packageName);

            if (iconId != 0)
                return iconId;
        }

        // Fall back to the app icon from mipmap resources
        int appIconId = GetAppIconId(resources, packageName, "mipmap");

        if (appIconId != 0)
            return appIconId;

        // Otherwise use the app icon from drawable resources
        return GetAppIconId(resources, packageName);
    }

    private static int GetAppIconId(Resources resources, String packageName) {
        return GetAppIconId(resources, packageName, "drawable");
    }

    private static int GetAppIconId(Resources resources, String packageName, String defType) {
        return resources.getIdentifier("app_icon", defType, packageName);
    }

    private static int GetBackgroundImageId(Resources resources, String packageName) {
        return resources.getIdentifier("notification_background_image", "drawable", packageName);
    }
}
