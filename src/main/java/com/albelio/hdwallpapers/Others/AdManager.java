/*
 * Keeps a single interstitial in a static field shared by every AdManager. createAd replaces it
 * and starts loading, and getAd returns it only once loading has finished.
 */
package com.albelio.hdwallpapers.Others;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Prepares the interstitial ad that ImageDetails shows when it opens.
 */
public class AdManager {

    /**
     * Because it is static, an ad created through one activity's AdManager is the one getAd
     * returns to another activity.
     */
    private static InterstitialAd interstitialAd;

    private Activity activity;
    private String adUnitId;

    public AdManager(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void createAd() {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(adUnitId);
        // Loading is asynchronous, so getAd still returns null right after this call.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The prepared interstitial once it has loaded, else null.
     */
    public static InterstitialAd getAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            return interstitialAd;
        }
        return null;
    }
}
