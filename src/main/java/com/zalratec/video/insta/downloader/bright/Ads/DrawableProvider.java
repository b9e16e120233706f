/*
 * Its one method yields no drawable, because throwing null raises a NullPointerException.
 */
package com.zalratec.video.insta.downloader.bright.Ads;

import android.graphics.drawable.ColorDrawable;

public class DrawableProvider {
    public ColorDrawable getDrawable() {
        throw null;
    }
}
