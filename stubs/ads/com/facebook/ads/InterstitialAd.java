// Stand-in for the Facebook Audience Network SDK's interstitial: loadAd() finds no ad, so
// isAdLoaded() is always false and show() shows nothing.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
