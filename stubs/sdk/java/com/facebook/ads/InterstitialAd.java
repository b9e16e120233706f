/* Stand-in for the Audience Network SDK (com.facebook.ads): InterstitialAd. A load reports
   onAdLoaded on the main looper, or onError with a network error while the device has no
   connected network; show() reports displayed and then dismissed at once; not the real SDK. */
package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private final Context context;
    private InterstitialAdListener adListener;
    private boolean loaded;

    /**
     * The placement id is dropped; the real ad requests its ad by it.
     */
    public InterstitialAd(Context context, String placementId) {
        this.context = context;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            loaded = network != null && network.isConnected();
            // Success depends only on connectivity here; the real SDK can also fail for lack of
            // fill or a bad placement.
            if (adListener != null && loaded) {
                adListener.onAdLoaded(this);
            } else if (adListener != null) {
                adListener.onError(this, new AdError(AdError.NETWORK_ERROR_CODE, "Network Error"));
            }
        });
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        adListener = ((LoadConfig) config).listener;
        loadAd();
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfig();
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** A stand-in ad does not expire. */
    public boolean isAdInvalidated() {
        return false;
    }

    /** A shown ad is used up until the next load. */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        if (adListener != null) {
            adListener.onInterstitialDisplayed(this);
            adListener.onInterstitialDismissed(this);
        }
        return true;
    }

    public interface InterstitialLoadAdConfig {
    }

    public interface InterstitialAdLoadConfigBuilder {

        InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener);

        InterstitialLoadAdConfig build();
    }

    private static class LoadConfig implements InterstitialAdLoadConfigBuilder, InterstitialLoadAdConfig {

        private InterstitialAdListener listener;

        @Override
        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public InterstitialLoadAdConfig build() {
            return this;
        }
    }
}
