package net.soldarix.updatechecker;

import android.util.Log;

public class UpdateChecker {
    private static final String LOG_TAG = "UpdateChecker";
    private static boolean _initialized = false;
    private static UpdateCheckerCallbackInterface _unityCallbackCollection;

    private static String _updateDialogTitle;
    private static String _updateDialogMessage;
    private static String _updateDialogInstallButton;
    private static String _updateDialogIgnoreButton;

    /**
     * Only the first call takes effect; later calls log and return, keeping the first callback and
     * dialog texts. deinitialize leaves _initialized set, so initialization cannot be repeated in
     * the same process.
     */
    public static void initialize(UpdateCheckerCallbackInterface callbackCollection, String updateDialogTitle, String updateDialogMessage, String updateDialogInstallButton, String updateDialogIgnoreButton) {
        if(_initialized) {
            Log.e(LOG_TAG, "UpdateChecker is already been initialized!");
            return;
        }

        _unityCallbackCollection = callbackCollection;

        _updateDialogTitle = updateDialogTitle;
        _updateDialogMessage = updateDialogMessage;
        _updateDialogInstallButton = updateDialogInstallButton;
        _updateDialogIgnoreButton = updateDialogIgnoreButton;

        _initialized = true;

        Log.e(LOG_TAG, "UpdateChecker initialized.");
    }

    public static void deinitialize() {
        Log.e(LOG_TAG, "UpdateChecker deinitialize.");
    }

    public static void checkForUpdate() {
        Log.e(LOG_TAG, "UpdateChecker checkForUpdate.");
    }

    public static void checkForPendingUpdate() {
        Log.e(LOG_TAG, "UpdateChecker checkForPendingUpdate.");
        // Logs when uninitialized but does not return, unlike installUpdate.
        if(!_initialized) {
            Log.e(LOG_TAG, "UpdateChecker has not been initialized! Did you forget to call initialize()?");
        }
    }

    public static void requestUpdateFromUser() {
        Log.e(LOG_TAG, "UpdateChecker requestUpdateFromUser.");
    }

    public static void installUpdate() {
        Log.e(LOG_TAG, "UpdateChecker installUpdate.");
        // Stops before the install step when initialize has not run.
        if (!_initialized) {
            Log.e(LOG_TAG, "UpdateChecker has not been initialized! Did you forget to call initialize()?");
            return;
        }

        Log.i(LOG_TAG, "Start installing update.");
    }

    public static void showInstallUpdateDialog() {
        Log.e(LOG_TAG, "UpdateChecker showInstallUpdateDialog.");
    }
}
