package com.zalratec.video.insta.downloader.bright.Ads;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Shared holder for one Facebook interstitial. loadRetried allows at most one automatic reload
 * after a load error, and it is cleared only when an ad is actually shown.
 */
public class FacebookInterstitialManager {

    private InterstitialAd interstitialAd;
    private DismissCallback dismissCallback;
    private boolean loadRetried = false;
    private static FacebookInterstitialManager instance;
    AdManager adsHelper;
    String logTag = "FbInterAds";

    // Singleton pattern
    public static FacebookInterstitialManager getInstance() {
        // Created lazily on first use. initialize must run before showAd or reloadAd, because both
        // use the fields it sets.
        if (instance == null) {
            instance = new FacebookInterstitialManager();
        }
        return instance;
    }

    public void initialize(Context context) {
        adsHelper = new AdManager(context);
        AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CRASH_DEBUG_MODE);
        // The second call replaces the first, so callback mode is the setting that stays in
        // effect.
        AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);

        interstitialAd = new InterstitialAd(context, adsHelper.getValue(AdManager.KEY_FB_INTERSTITIAL_ID));

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e(logTag, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Load another interstitial
                if (dismissCallback != null) {
                    dismissCallback.onDismissed();
                }
                // The caller is resumed first, and only then is the next ad requested.
                reloadAd();
                Log.e(logTag, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // The first error triggers one reload. Later errors are only logged until showAd
                // resets the flag; showAd also asks for a load when its slot finds none.
                if (!loadRetried) {
                    loadRetried = true;
                    reloadAd();
                    Log.e(logTag, "false one time load");
                } else {
                    Log.e(logTag, "true no more load");
                }

                Log.e(logTag, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.e(logTag, "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(logTag, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(logTag, "Interstitial ad impression logged!");
            }

        };

        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

    public void reloadAd() {
        interstitialAd.loadAd();
    }

    /**
     * The callback is always run, either at once when nothing is shown or on dismissal of the
     * shown ad. The interval must be non-zero, or the modulo throws ArithmeticException.
     */
    public void showAd(DismissCallback dismissCallback) {
        // Only every interval-th request shows an ad; the others just advance the counter
        if (adsHelper.getAdCount() % adsHelper.getAdInterval(AdManager.KEY_AD_INTERVAL) == 0) {
            // The counter is not advanced here, so the next request lands on the same slot and
            // tries again, with a load requested for it: after a failed retry nothing else would.
            if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
                dismissCallback.onDismissed();
                reloadAd();
                return;
            }
            if (interstitialAd.isAdInvalidated()) {
                dismissCallback.onDismissed();
                return;
            }
            loadRetried = false;
            // Kept for onInterstitialDismissed. Each shown ad replaces the previous callback.
            this.dismissCallback = dismissCallback;

            interstitialAd.show();
            // With an interval of 3, counts 0, 3 and 6 reach this branch. Every other count skips
            // straight to the callback.
            adsHelper.incrementAdCount();
           }else {
            dismissCallback.onDismissed();

            adsHelper.incrementAdCount();

            Log.e("ADSCOUNT", "===Save" + String.valueOf(adsHelper
                    .getAdCount()));
        }
    }

    public interface DismissCallback {

        void onDismissed();
    }
}
