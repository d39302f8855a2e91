package net.soldarix.installreferrergoogleplay;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class InstallReferrerGooglePlay {

    private static final String STORAGE_FILE_NAME = "InstallReferrerGooglePlayFile";

    /**
     * Only touches the application context, so it throws if UnityPlayer.currentActivity is null
     * when Unity calls it.
     */
    public static void initialize() {
        getApplicationContext();
    }

    private static Context getApplicationContext() {
        return UnityPlayer.currentActivity.getApplicationContext();
    }

    public static boolean getInstantExperienceLaunched() {
        return true;
    }

    public static String getReferrerUrl() {
        return "";
    }

    public static long getAppInstallTime() {
        return 0;
    }

    public static long getReferrerClickTime() {
        return 0;
    }
}
