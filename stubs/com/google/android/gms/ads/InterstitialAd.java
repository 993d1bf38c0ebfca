/*
 * Stand-in for Google Mobile Ads' InterstitialAd (an ad service, not served by any registry
 * here). It contacts nothing: loading succeeds at once, as a test ad would, and showing displays
 * nothing and uses the ad up.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Loads nothing; the real class loads asynchronously over the network.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
