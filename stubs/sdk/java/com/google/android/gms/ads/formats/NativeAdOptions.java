/* Stand-in for the AdMob SDK (com.google.android.gms.ads.formats): NativeAdOptions, with the
   defaults only; not the real SDK. */
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {

    private NativeAdOptions() {
    }

    /**
     * No setters, unlike the SDK's Builder.
     */
    public static final class Builder {

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
