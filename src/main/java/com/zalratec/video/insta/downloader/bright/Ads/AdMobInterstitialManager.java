/*
 * Keeps one interstitial from the Google Mobile Ads SDK for the whole app and shows it only on
 * every interval-th showAd call, using the counter and interval that AdManager supplies.
 * initialize must run first, because it creates adsHelper and the ad, registers the listener and
 * starts the first load. The listener and showAd share loadRetried, which allows one extra load
 * after a failure, and closeCallback, which showAd stores and onAdClosed runs.
 */
package com.zalratec.video.insta.downloader.bright.Ads;

import android.content.Context;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobInterstitialManager {

    private InterstitialAd interstitialAd;

    private boolean loadRetried = false;
    /**
     * Created on the first getInstance call; later calls return the same object, with the same ad
     * and flags.
     */
    private static AdMobInterstitialManager instance;
    AdManager adsHelper;

    public static AdMobInterstitialManager getInstance() {
        if (instance == null) {
            instance = new AdMobInterstitialManager();
        }
        return instance;
    }

    /**
     * Set only when showAd actually shows an ad; onAdClosed runs it, and the reference stays until
     * the next show.
     */
    private CloseCallback closeCallback;


    public boolean isLoaded() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    /**
     * Each call replaces adsHelper and the ad with new ones, and the ad unit id comes from
     * AdManager.
     */
    public void initialize(Context context) {
        adsHelper = new AdManager(context);
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adsHelper.getValue(AdManager.KEY_ADMOB_INTERSTITIAL_ID));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("interstitialAd", "is onAdLoaded");
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
                Log.e("interstitialAd", "is onAdFailedToLoad");

                // Only one reload is attempted per failure streak. showAd clears the flag when an
                // ad is shown, and asks for a load when its slot finds none.
                if (!loadRetried) {
                    loadRetried = true;
                    loadAd();
                    Log.e("interstitialAd", "false one time load");
                } else {
                    Log.e("interstitialAd", "true no more load");
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.e("interstitialAd", "is onAdClosed");

                if (closeCallback != null) {
                    closeCallback.onClosed();
                }
                // Requests the next ad at once, so a later ad slot can find one ready.
                loadAd();
            }

        });
        loadAd();
    }


    public void loadAd() {

        // Skips the request while one is loading or an ad is already loaded, so the several
        // callers of loadAd do not stack requests; before initialize it does nothing.
        if (interstitialAd != null && !interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            // A personalized request is a plain request; otherwise AdManager's non-personalized
            // extras are attached for the AdMob adapter.
            if (adsHelper.isPersonalizedAds()) {
                AdRequest ConsentRequest = new AdRequest.Builder()
                        .build();
                interstitialAd.loadAd(ConsentRequest);

                Log.e("interstitialAd", "is loding = " + "Personalized ads");

            } else {
                AdRequest.Builder builder = new AdRequest.Builder();
                builder.addNetworkExtrasBundle(AdMobAdapter.class, adsHelper.getNonPersonalizedExtras());
                AdRequest adRequest = builder.build();
                interstitialAd.loadAd(adRequest);
                Log.e("interstitialAd", "is loding = " + "Non-Personalized ads");

            }

        }
    }

    public interface CloseCallback {
        void onClosed();
    }

    public void showAd(CloseCallback closeCallback) {

        // Only every interval-th request shows an ad; the others just advance the counter
        if (adsHelper.getAdCount() % adsHelper.getAdInterval(AdManager.KEY_AD_INTERVAL) == 0) {
            if (isLoaded()) {
                // Clears the retry flag so the next run of failed loads gets its own single
                // reload.
                loadRetried = false;
                this.closeCallback = closeCallback;
                interstitialAd.show();
                adsHelper.incrementAdCount();

            } else {
                // The counter is left unchanged, so the next call retries this slot, and a load is
                // requested for it: after a failed retry nothing else would ask for one.
                closeCallback.onClosed();
                loadAd();

            }

        } else {
            closeCallback.onClosed();
            adsHelper.incrementAdCount();
            Log.e("ADSCOUNT", "===Save" + String.valueOf(adsHelper
                    .getAdCount()));

        }
    }
}
