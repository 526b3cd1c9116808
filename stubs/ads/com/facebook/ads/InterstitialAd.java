// Stand-in for the Facebook Audience Network SDK's interstitial: a() (load) finds no ad, so b()
// (is an ad loaded) is always false and c() (show) shows nothing.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
    }

    public void a() {
    }

    public boolean b() {
        return false;
    }

    public void c() {
    }
}
