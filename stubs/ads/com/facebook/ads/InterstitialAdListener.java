// Stand-in for the Facebook Audience Network SDK's interstitial listener: the members the app
// overrides. No ad is ever loaded, so none of them is called.
package com.facebook.ads;

public interface InterstitialAdListener {
    void a(Ad ad);

    void onError(Ad ad, AdError adError);

    void b(Ad ad);

    void c(Ad ad);

    void d(Ad ad);

    void e(Ad ad);
}
