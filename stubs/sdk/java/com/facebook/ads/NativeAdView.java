/* Stand-in for the Audience Network SDK (com.facebook.ads): NativeAdView.render, which here draws
   a native ad as a line of text naming its placement; not the real SDK. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class NativeAdView {

    public static View render(Context context, NativeAd nativeAd) {
        TextView view = new TextView(context);
        view.setText("Ad " + nativeAd.getPlacementId());
        return view;
    }
}
