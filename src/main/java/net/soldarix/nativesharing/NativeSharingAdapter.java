/*
 * Opens the Android share chooser from Unity, with either plain text or a PNG image plus text. The
 * image path first goes through MediaScannerConnection, and its callback puts the resulting URI in
 * EXTRA_STREAM before starting the chooser.
 */
package net.soldarix.nativesharing;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class NativeSharingAdapter {

    public static void ShareText (String text) {
        Log.e("yynl","NativeSharingAdapter ShareText");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        StartIntent(intent);
    }

    public static void ShareScreenshotAndText (String filename, final String text) {
        Log.e("yynl","NativeSharingAdapter ShareScreenshotAndText");
        // scanFile is asynchronous, so the chooser opens only after the scan finishes and supplies
        // the URI.
        MediaScannerConnection.scanFile(UnityPlayer.currentActivity, new String[] { filename }, null, (path, uri) -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            StartIntent(intent);
        });
    }

    private static void StartIntent(Intent intent) {
        Log.e("yynl","NativeSharingAdapter StartIntent");
        // A null title lets the system show its default chooser title.
        UnityPlayer.currentActivity.startActivity(Intent.createChooser(intent, null));
    }
}
