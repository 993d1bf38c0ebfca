/*
 * Stand-in for Google Mobile Ads' AdRequest (an ad service, not served by any registry here):
 * the request that loading an InterstitialAd takes. It carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
