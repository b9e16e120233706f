/* Stand-in for the AdMob SDK (com.google.android.gms.ads): AdView, a banner view. A load reports
   onAdLoaded on the main looper; nothing is fetched; not the real SDK. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        setMinimumHeight(adSize.getHeightInPixels(getContext()));
    }

    /** Nothing is fetched, so the unit id is not needed. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The listener set when the load completes is told, as with the real view. */
    public void loadAd(AdRequest adRequest) {
        // Unlike the SDK's AdView, no failure is ever reported and the size and unit id need not
        // be set first.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    /** The view is done with: no more events reach its listener. */
    public void destroy() {
        adListener = null;
    }
}
