/*
 * Tests that both sharing entry points start a chooser wrapping an ACTION_SEND intent. Text is
 * shared directly. A screenshot is first handed to the media scanner, and only the Uri the scanner
 * answers with is shared. The screenshot test therefore installs a scanner shadow that answers at
 * once.
 */
package net.soldarix.nativesharing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class NativeSharingAdapterTest {
    private Activity activity;

    /** Robolectric's own scanner never answers; this one answers with a content Uri for the path. */
    @Implements(MediaScannerConnection.class)
    public static class AnsweringMediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
            callback.onScanCompleted(paths[0], Uri.parse("content://media" + paths[0]));
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    @Test
    public void shareTextStartsChooserForText() {
        NativeSharingAdapter.ShareText("Hello");

        Intent target = chosenIntent();
        assertEquals(Intent.ACTION_SEND, target.getAction());
        assertEquals("text/plain", target.getType());
        assertEquals("Hello", target.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    @Config(shadows = AnsweringMediaScanner.class)
    public void shareScreenshotStartsChooserForScannedImage() {
        NativeSharingAdapter.ShareScreenshotAndText("/sdcard/shot.png", "Look");

        Intent target = chosenIntent();
        assertEquals(Intent.ACTION_SEND, target.getAction());
        assertEquals("image/png", target.getType());
        assertEquals(Uri.parse("content://media/sdcard/shot.png"), target.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Look", target.getStringExtra(Intent.EXTRA_TEXT));
    }

    private Intent chosenIntent() {
        // getNextStartedActivity removes the intent from Robolectric's list, so each test reads
        // its chooser once.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent as its EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
