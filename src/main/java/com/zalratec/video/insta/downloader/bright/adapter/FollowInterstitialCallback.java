/*
 * AdMob interstitial callback for FollowClickListener: onClosed sends the stored user index and
 * its UserModel to the adapter's UserClickListener.
 */
package com.zalratec.video.insta.downloader.bright.adapter;

import com.zalratec.video.insta.downloader.bright.Ads.AdMobInterstitialManager;

class FollowInterstitialCallback implements AdMobInterstitialManager.CloseCallback {
    final FollowClickListener clickListener;
    FollowInterstitialCallback(FollowClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClosed() {
        // The UserModel is fetched by index only now, so it reflects the list at close time, not
        // at tap time.
        clickListener.adapter.listener.onUserClick(clickListener.position, clickListener.adapter.users.get(clickListener.position));
    }
}
