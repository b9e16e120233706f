/* Stand-in for the Audience Network SDK (com.facebook.ads): AudienceNetworkAds. There is nothing
   to start; not the real SDK. */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }
}
