/* Stand-in for the AdMob SDK (com.google.android.gms.ads): AdSize, the banner size in dp;
   not the real SDK. */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    private final int height;

    /** Only the height is kept: the banner fills the width of its container. */
    public AdSize(int width, int height) {
        // The width is dropped, while the SDK's AdSize keeps it for getWidth.
        this.height = height;
    }

    /** An anchored adaptive banner: the given width, 15% of the screen height kept within 50..90 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        int screenHeight = context.getResources().getConfiguration().screenHeightDp;
        return new AdSize(width, Math.max(50, Math.min(90, Math.round(screenHeight * 0.15f))));
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
