package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Facebook Audience Network interstitial, with no network: loadAd makes one ad
 * ready, show() uses it up and draws nothing but a log line.
 */
public class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
        // Ready at once; the real SDK loads asynchronously.
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        android.util.Log.i("Ads", "Facebook interstitial shown");
    }
}
