/* Stand-in for the AdMob SDK (com.google.android.gms.ads.formats): UnifiedNativeAd. Its texts
   name the ad unit it was loaded for; not the real SDK. */
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {

    private final String adUnitId;

    public UnifiedNativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getHeadline() {
        return "Ad " + adUnitId;
    }

    public String getBody() {
        return "Native ad of unit " + adUnitId;
    }

    /**
     * Fixed here; the SDK's ad returns the call to action the advertiser set.
     */
    public String getCallToAction() {
        return "Open";
    }

    /** The stand-in's ad holds nothing to release. */
    public void destroy() {
    }

    public interface OnUnifiedNativeAdLoadedListener {

        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
