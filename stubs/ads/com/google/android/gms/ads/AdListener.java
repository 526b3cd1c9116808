// Stand-in for the Google Mobile Ads SDK's listener: the members the app overrides. No ad is ever
// loaded, so none of them is called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
