package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK's listener of interstitial events (an ad service is not rebuilt
 * here): each event does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
