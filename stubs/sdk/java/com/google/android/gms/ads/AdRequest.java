/* Stand-in for the AdMob SDK (com.google.android.gms.ads): AdRequest and its Builder. Nothing is
   sent anywhere, so the extras are not kept; not the real SDK. */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    /** The error code of a load that failed for want of a network. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    public static final class Builder {

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
