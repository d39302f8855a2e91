// Stand-in for Unity's player, which the Unity engine provides at run time: it only holds the
// running activity that the plug-ins use.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /**
     * Null until a test assigns it; Unity's player sets it itself.
     */
    public static Activity currentActivity;
}
