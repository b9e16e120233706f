/* Stand-in for the Audience Network SDK (com.facebook.ads): AdSize, a banner size in dp (width -1:
   full width); not the real SDK. */
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);

    private final int height;

    /**
     * Width is dropped; the real AdSize keeps it.
     */
    public AdSize(int width, int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
