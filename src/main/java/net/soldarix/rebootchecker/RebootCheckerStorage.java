/*
 * Holds the two reboot-checker flags and persists them in a private SharedPreferences file. Each
 * instance loads both flags in its constructor, defaulting to false, and save rewrites the file
 * with the current values. Callers therefore create a fresh instance, change flags, then save.
 */
package net.soldarix.rebootchecker;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class RebootCheckerStorage {
    private static final String LOCAL_FILE_NAME = "RebootCheckerStorage";
    private static final String HAS_REBOOTED_KEY = "HasRebooted";
    private static final String SUPPORTS_REBOOT_CHECK_KEY = "SupportsRebootCheck";

    private boolean _hasRebooted;
    private boolean _supportsRebootCheck;

    public RebootCheckerStorage(Context context) {
        load(context);
    }

    public synchronized boolean getHasRebooted()
    {
        return _hasRebooted;
    }

    public synchronized boolean getSupportsRebootCheck()
    {
        return _supportsRebootCheck;
    }

    public synchronized void setHasRebooted(boolean hasRebooted) {
        _hasRebooted = hasRebooted;
        Log.d(RebootChecker.LOG_TAG, "hasRebooted has been set to: " + _hasRebooted);
    }

    /**
     * Only ever sets the flag to true; no method resets it.
     */
    public synchronized void setSupportsRebootCheck() {
        _supportsRebootCheck = true;
    }

    public synchronized void save(Context context) {
        SharedPreferences.Editor editor = getStorage(context).edit();
        // Clearing first drops any other keys, so the file holds exactly these two after a save.
        editor.clear();

        editor.putBoolean(HAS_REBOOTED_KEY, _hasRebooted);
        editor.putBoolean(SUPPORTS_REBOOT_CHECK_KEY, _supportsRebootCheck);

        editor.commit();
    }

    private synchronized void load(Context context) {
        // Both flags read false until a save has written them.
        _hasRebooted = getStorage(context).getBoolean(HAS_REBOOTED_KEY, false);
        _supportsRebootCheck = getStorage(context).getBoolean(SUPPORTS_REBOOT_CHECK_KEY, false);
    }

    private SharedPreferences getStorage(Context context) {
        return context.getApplicationContext().getSharedPreferences(LOCAL_FILE_NAME, Context.MODE_PRIVATE);
    }
}
