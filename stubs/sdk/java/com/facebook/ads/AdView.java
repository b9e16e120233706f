/* Stand-in for the Audience Network SDK (com.facebook.ads): AdView, a banner view. A load reports
   onAdLoaded to the listener of its config, on the main looper; not the real SDK. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {

    private AdListener adListener;

    /** Nothing is fetched, so the placement id is not needed. */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setMinimumHeight(Math.round(adSize.getHeight() * context.getResources().getDisplayMetrics().density));
    }

    /**
     * Always reports onAdLoaded without fetching, even offline; the real AdView requests an ad
     * over the network and can report onError.
     */
    public void loadAd() {
        final AdListener listener = adListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public void loadAd(AdViewLoadConfig config) {
        adListener = ((LoadConfig) config).listener;
        loadAd();
    }

    /** The view is done with: no more events reach its listener. */
    public void destroy() {
        adListener = null;
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfig();
    }

    public interface AdViewLoadConfig {
    }

    public interface AdViewLoadConfigBuilder {

        AdViewLoadConfigBuilder withAdListener(AdListener adListener);

        AdViewLoadConfig build();
    }

    /** The builder is its own config, so a builder passed to loadAd as the config works too. */
    private static class LoadConfig implements AdViewLoadConfigBuilder, AdViewLoadConfig {

        private AdListener listener;

        @Override
        public AdViewLoadConfigBuilder withAdListener(AdListener adListener) {
            listener = adListener;
            return this;
        }

        @Override
        public AdViewLoadConfig build() {
            return this;
        }
    }
}
