package net.soldarix.nativesharing;

import android.content.Intent;
import android.util.Log;

public class NativeSharingAdapter {

    public static void ShareText (String text) {
        Log.e("yynl","NativeSharingAdapter ShareText");
    }

    public static void ShareScreenshotAndText (String filename, final String text) {
        Log.e("yynl","NativeSharingAdapter ShareScreenshotAndText");
    }

    private static void StartIntent(Intent intent) {
        Log.e("yynl","NativeSharingAdapter StartIntent");
    }
}
