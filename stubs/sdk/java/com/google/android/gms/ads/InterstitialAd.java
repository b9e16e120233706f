/* Stand-in for the AdMob SDK (com.google.android.gms.ads): InterstitialAd (the old API). A load
   reports onAdLoaded on the main looper, or onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR) while the
   device has no connected network; show() reports onAdOpened and then onAdClosed at once; not the
   real SDK. */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

    private final Context context;
    private AdListener adListener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /** Nothing is fetched, so the unit id is not needed. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Unlike the SDK, no unit id is needed first, and success depends only on whether a network is
     * connected when the posted task runs.
     */
    public void loadAd(AdRequest adRequest) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            loaded = network != null && network.isConnected();
            if (adListener != null && loaded) {
                adListener.onAdLoaded();
            } else if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Does nothing unless an ad is loaded; a shown ad is used up. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            adListener.onAdOpened();
            adListener.onAdClosed();
        }
    }
}
