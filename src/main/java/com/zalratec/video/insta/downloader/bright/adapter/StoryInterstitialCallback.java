/*
 * AdMob interstitial callback for StoryClickListener. onClosed passes only the stored row index to
 * the adapter's ItemClickListener.
 */
package com.zalratec.video.insta.downloader.bright.adapter;

import com.zalratec.video.insta.downloader.bright.Ads.AdMobInterstitialManager;

class StoryInterstitialCallback implements AdMobInterstitialManager.CloseCallback {
    final StoryClickListener clickListener;

    StoryInterstitialCallback(StoryClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClosed() {
        clickListener.adapter.listener.onItemClick(clickListener.position);
    }
}
