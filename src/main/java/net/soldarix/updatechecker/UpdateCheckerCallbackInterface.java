/*
 * Reports each update check to the game as one boolean, true when an update exists.
 */
package net.soldarix.updatechecker;

/**
 * Implemented on the Unity side (an AndroidJavaProxy); tells the game the result of checkForUpdate.
 */
public interface UpdateCheckerCallbackInterface {
    void onUpdateCheckResult(boolean updateAvailable);
}
