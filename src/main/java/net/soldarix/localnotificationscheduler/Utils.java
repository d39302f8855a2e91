/*
 * Helpers for the notification scheduler: a log wrapper that puts a fixed tag and package prefix
 * on each message, and a check whether any broadcast receiver matches an intent.
 */
package net.soldarix.localnotificationscheduler;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.List;

public class Utils {

    public static void DebugLog(String message) {
        Log.e("yynl","localnotificationscheduler :" + message);
    }

    Utils() {
    }

    public static boolean canResolveBroadcast(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent, 0);
        // A null result counts like an empty list, so both give false.
        return receivers != null && receivers.size() > 0;
    }
}
