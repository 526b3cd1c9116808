// Stand-in for the Facebook Audience Network SDK's interstitial listener: the members the app
// overrides. No ad is ever loaded, so none of them is called.
package com.facebook.ads;

public interface InterstitialAdListener {
    void onInterstitialDisplayed(Ad ad);

    void onError(Ad ad, AdError adError);

    void onInterstitialDismissed(Ad ad);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
