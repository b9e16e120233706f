package com.zalratec.video.insta.downloader.bright.Ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Native ad row of the timeline (layout ad_unified): shows the ad's headline, body and call to
 * action as text.
 */
public class TemplateFramelayout extends FrameLayout {

    private final TextView adText;
    private UnifiedNativeAd nativeAd;

    public TemplateFramelayout(Context context) {
        this(context, null);
    }

    public TemplateFramelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        adText = new TextView(context);
        addView(adText);
    }

    /** Shows the ad; the one it replaces (a row bound again) is destroyed. */
    public void setNativeAd(UnifiedNativeAd nativeAd) {
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }
        this.nativeAd = nativeAd;
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{nativeAd.getHeadline(), nativeAd.getBody(), nativeAd.getCallToAction()}) {
            if (part != null) {
                text.append(part).append('\n');
            }
        }
        adText.setText(text.toString().trim());
        setVisibility(VISIBLE);
    }
}
