package net.soldarix.rebootchecker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Runs on the reboot broadcast. State is kept in RebootCheckerStorage so it survives process
 * restarts.
 */
public class RebootChecker extends BroadcastReceiver {
    static final String LOG_TAG = "SoldaRix-RC";

    /**
     * Static because the system creates a new receiver for each broadcast. It lives only as long
     * as the process, so after a fresh start the next broadcast sets the flag again.
     */
    private static boolean _hasBeenChecked;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Receiving the reboot broadcast means the reboot check is supported on this device.
        Log.e(LOG_TAG, "Received reboot broadcast");

        // A new storage object loads the current file, so it sees values saved by other instances.
        RebootCheckerStorage storage = new RebootCheckerStorage(context);
        storage.setSupportsRebootCheck();

        // Only flag a reboot if getHasRebootedSinceLastCheck has not yet been called.
        if(!_hasBeenChecked) {
            storage.setHasRebooted(true);
        }

        storage.save(context);
    }

    /**
     * Reading clears the stored flag, so each reboot is reported once and later calls return false
     * until the next broadcast. Setting _hasBeenChecked first stops a broadcast arriving later in
     * this process from flagging a reboot.
     */
    public static boolean getHasRebootedSinceLastCheck() {
        _hasBeenChecked = true;
        Context context = UnityPlayer.currentActivity.getApplicationContext();

        RebootCheckerStorage storage = new RebootCheckerStorage(context);

        boolean hasRebooted = storage.getHasRebooted();

        storage.setHasRebooted(false);
        storage.save(context);

        return hasRebooted;
    }

    public static boolean supportsRebootCheck() {
        try {
            Context context = UnityPlayer.currentActivity.getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);

            // Return false immediately if the app is installed on external storage.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE)
                return false;

            // Otherwise support is determined by whether a reboot broadcast has been received before
            // (see RebootCheckerStorage), so calls made before the first reboot return false.
            RebootCheckerStorage storage = new RebootCheckerStorage(context);
            return storage.getSupportsRebootCheck();
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is reported as unsupported.
            Log.d(LOG_TAG, "Package name could not be found: " + e.getMessage());
            return false;
        }
    }
}
