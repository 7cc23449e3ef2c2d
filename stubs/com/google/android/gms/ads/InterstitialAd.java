package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the AdMob SDK's interstitial, with no network: loadAd makes one ad ready, show()
 * uses it up, draws nothing but a log line, and closes it as a user would.
 */
public class InterstitialAd {
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // Unlike the SDK, onAdLoaded is never called.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        android.util.Log.i("Ads", "AdMob interstitial shown");
        if (adListener != null) adListener.onAdClosed();
    }
}
