package com.unity3d.ads;

import android.app.Activity;

/**
 * Stand-in for the Unity Ads SDK, with no network: initialize makes one ad ready, show() uses it
 * up and draws nothing but a log line.
 */
public class UnityAds {
    private static boolean ready;

    public static void initialize(Activity activity, String gameId, Object listener) {
        // The real SDK becomes ready asynchronously.
        ready = true;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void show(Activity activity) {
        ready = false;
        android.util.Log.i("Ads", "Unity interstitial shown");
    }
}
