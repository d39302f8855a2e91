/*
 * Fetches the Google Play install referrer for a Unity app once and caches it in a private
 * SharedPreferences file, so later reads need no service call. initialize opens an
 * InstallReferrerClient connection. Its setup callback writes the referrer URL, click time,
 * install-begin time and instant flag in a single commit, then ends the connection. The four
 * static getters read that same file and return defaults until the callback has stored a result.
 * Every method reaches storage through UnityPlayer.currentActivity, so a Unity activity must exist
 * when any of them runs.
 */
package net.soldarix.installreferrergoogleplay;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.unity3d.player.UnityPlayer;

public class InstallReferrerGooglePlay {

    private static final String LOG_TAG = "InstallReferrerGooglePlay";
    private static final String STORAGE_FILE_NAME = "InstallReferrerGooglePlayFile";
    private static final String REFERRER_URL_KEY = "ReferrerUrl";
    private static final String REFERRER_CLICK_TIME_KEY = "ReferrerClickTime";
    private static final String APP_INSTALL_TIME_KEY = "AppInstallTime";
    private static final String INSTANT_EXPERIENCE_LAUNCHED_KEY = "InstantExperienceLaunched";

    /**
     * Asks Google Play's install referrer service once and keeps its answer in STORAGE_FILE_NAME;
     * returns at once when the file already holds an answer. It throws if
     * UnityPlayer.currentActivity is null when Unity calls it.
     */
    public static void initialize() {
        // The URL key serves as the "already fetched" marker because all four keys are written in
        // one commit. A failed or non-OK attempt writes nothing, so the next initialize call tries
        // again.
        if (getStorage().contains(REFERRER_URL_KEY)) {
            return;
        }

        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(getApplicationContext()).build();
        // startConnection returns at once and the answer arrives later in this listener, so
        // getters called right after initialize can still see defaults.
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        ReferrerDetails details = referrerClient.getInstallReferrer();
                        // commit writes synchronously, so the values are on disk before the
                        // connection is ended below.
                        getStorage().edit()
                                .putString(REFERRER_URL_KEY, details.getInstallReferrer())
                                .putLong(REFERRER_CLICK_TIME_KEY, details.getReferrerClickTimestampSeconds())
                                .putLong(APP_INSTALL_TIME_KEY, details.getInstallBeginTimestampSeconds())
                                .putBoolean(INSTANT_EXPERIENCE_LAUNCHED_KEY, details.getGooglePlayInstantParam())
                                .commit();
                    } catch (RemoteException e) {
                        Log.e(LOG_TAG, "Reading the install referrer failed: " + e.getMessage());
                    }
                } else {
                    Log.e(LOG_TAG, "Install referrer service answered with response code " + responseCode);
                }
                // Reached after success, after a RemoteException and after any error code, so the
                // single-query client is always released.
                referrerClient.endConnection();
            }

            // A disconnect needs no handling here: nothing was stored, so a later initialize call
            // builds a fresh client and asks again.
            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    private static Context getApplicationContext() {
        return UnityPlayer.currentActivity.getApplicationContext();
    }

    private static SharedPreferences getStorage() {
        return getApplicationContext().getSharedPreferences(STORAGE_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getInstantExperienceLaunched() {
        return getStorage().getBoolean(INSTANT_EXPERIENCE_LAUNCHED_KEY, false);
    }

    public static String getReferrerUrl() {
        // Returns the empty string until a referrer has been stored.
        return getStorage().getString(REFERRER_URL_KEY, "");
    }

    public static long getAppInstallTime() {
        // Seconds as reported by Play, or 0 while nothing is stored; getReferrerClickTime below
        // follows the same rule.
        return getStorage().getLong(APP_INSTALL_TIME_KEY, 0);
    }

    public static long getReferrerClickTime() {
        return getStorage().getLong(REFERRER_CLICK_TIME_KEY, 0);
    }
}
