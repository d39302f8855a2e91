/*
 * Wraps the Play Core in-app update API for Unity, using flexible updates. initialize stores the
 * Unity callback and dialog texts and registers a listener that shows an install dialog once a
 * download finishes. checkForUpdate reports availability to the callback, requestUpdateFromUser
 * starts the Play update flow, and checkForPendingUpdate shows the dialog for an update downloaded
 * earlier. installUpdate calls completeUpdate. All state is static and shared, and the
 * AppUpdateManager is created on first use from the current Unity activity.
 */
package net.soldarix.updatechecker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.unity3d.player.UnityPlayer;

public class UpdateChecker {
    private static final String LOG_TAG = "UpdateChecker";
    /**
     * The request code for startUpdateFlowForResult; the activity gets the flow's result back
     * under this value.
     */
    private static final int UPDATE_REQUEST_CODE = 5327;
    /** Tests put a FakeAppUpdateManager here. */
    static AppUpdateManager _appUpdateManager;
    /**
     * Kept as one static instance so deinitialize unregisters the same object that initialize
     * registered.
     */
    private static final InstallStateUpdatedListener _installStateUpdatedListener = state -> {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            showInstallUpdateDialog();
        }
    };
    /**
     * Blocks a second registration of the listener; nothing here sets it back to false.
     */
    private static boolean _initialized = false;
    private static UpdateCheckerCallbackInterface _unityCallbackCollection;

    private static String _updateDialogTitle;
    private static String _updateDialogMessage;
    private static String _updateDialogInstallButton;
    private static String _updateDialogIgnoreButton;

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

        getAppUpdateManager().registerListener(_installStateUpdatedListener);

        _initialized = true;

        Log.e(LOG_TAG, "UpdateChecker initialized.");
    }

    public static void deinitialize() {
        Log.e(LOG_TAG, "UpdateChecker deinitialize.");
        getAppUpdateManager().unregisterListener(_installStateUpdatedListener);
    }

    public static void checkForUpdate() {
        Log.e(LOG_TAG, "UpdateChecker checkForUpdate.");
        // Reports true only when an update is available and the flexible type is allowed. A failed
        // query reports false, so the callback hears back on both success and failure.
        getAppUpdateManager().getAppUpdateInfo()
                .addOnSuccessListener(info -> _unityCallbackCollection.onUpdateCheckResult(
                        info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)))
                .addOnFailureListener(e -> {
                    Log.e(LOG_TAG, "Checking for an update failed: " + e.getMessage());
                    _unityCallbackCollection.onUpdateCheckResult(false);
                });
    }

    public static void checkForPendingUpdate() {
        Log.e(LOG_TAG, "UpdateChecker checkForPendingUpdate.");
        // Only logs here: unlike installUpdate it does not return, so the query below still runs.
        if(!_initialized) {
            Log.e(LOG_TAG, "UpdateChecker has not been initialized! Did you forget to call initialize()?");
        }

        getAppUpdateManager().getAppUpdateInfo().addOnSuccessListener(info -> {
            // Catches a download that finished while no listener was registered to show the
            // dialog.
            if (info.installStatus() == InstallStatus.DOWNLOADED) {
                showInstallUpdateDialog();
            }
        });
    }

    public static void requestUpdateFromUser() {
        Log.e(LOG_TAG, "UpdateChecker requestUpdateFromUser.");
        getAppUpdateManager().getAppUpdateInfo()
                .addOnSuccessListener(info -> {
                    // Only availability is checked before startUpdateFlowForResult opens Play's
                    // flexible update UI over the Unity activity.
                    if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                        try {
                            getAppUpdateManager().startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, UnityPlayer.currentActivity, UPDATE_REQUEST_CODE);
                        } catch (IntentSender.SendIntentException e) {
                            Log.e(LOG_TAG, "Starting the update flow failed: " + e.getMessage());
                        }
                    }
                })
                .addOnFailureListener(e -> Log.e(LOG_TAG, "Requesting the update failed: " + e.getMessage()));
    }

    public static void installUpdate() {
        Log.e(LOG_TAG, "UpdateChecker installUpdate.");
        // Without initialize the update is not completed, and the call just returns.
        if (!_initialized) {
            Log.e(LOG_TAG, "UpdateChecker has not been initialized! Did you forget to call initialize()?");
            return;
        }

        Log.i(LOG_TAG, "Start installing update.");
        // The dialog paths call this only after the status is DOWNLOADED.
        getAppUpdateManager().completeUpdate();
    }

    public static void showInstallUpdateDialog() {
        Log.e(LOG_TAG, "UpdateChecker showInstallUpdateDialog.");
        final Activity activity = UnityPlayer.currentActivity;
        // Callers may be on any thread, so the dialog is built and shown on the UI thread. A null
        // listener on the ignore button just dismisses the dialog.
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(_updateDialogTitle)
                .setMessage(_updateDialogMessage)
                .setPositiveButton(_updateDialogInstallButton, (dialog, which) -> installUpdate())
                .setNegativeButton(_updateDialogIgnoreButton, null)
                .show());
    }

    /**
     * Built from the application context, and only when the field is null, so a manager placed
     * here by tests is kept.
     */
    private static AppUpdateManager getAppUpdateManager() {
        if (_appUpdateManager == null) {
            _appUpdateManager = AppUpdateManagerFactory.create(UnityPlayer.currentActivity.getApplicationContext());
        }
        return _appUpdateManager;
    }
}
