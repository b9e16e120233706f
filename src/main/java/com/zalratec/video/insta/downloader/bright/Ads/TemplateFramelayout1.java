package com.zalratec.video.insta.downloader.bright.Ads;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Native ad row of the user lists (layout ad_unified1); shows the ad like TemplateFramelayout.
 */
public class TemplateFramelayout1 extends TemplateFramelayout {

    public TemplateFramelayout1(Context context) {
        super(context);
    }

    public TemplateFramelayout1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
