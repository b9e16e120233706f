/*
 * Facebook interstitial callback for StoryClickListener. onDismissed passes only the stored row
 * index to the adapter's ItemClickListener.
 */
package com.zalratec.video.insta.downloader.bright.adapter;

import com.zalratec.video.insta.downloader.bright.Ads.FacebookInterstitialManager;

class StoryDismissCallback implements FacebookInterstitialManager.DismissCallback {
    final StoryClickListener clickListener;

    StoryDismissCallback(StoryClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onDismissed() {
        clickListener.adapter.listener.onItemClick(clickListener.position);
    }
}
