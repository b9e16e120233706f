/*
 * Facebook interstitial callback for FollowingClickListener: onDismissed sends the stored user
 * index and its UserModel to the adapter's UserClickListener.
 */
package com.zalratec.video.insta.downloader.bright.adapter;

import com.zalratec.video.insta.downloader.bright.Ads.FacebookInterstitialManager;

class FollowingDismissCallback implements FacebookInterstitialManager.DismissCallback {
    final FollowingClickListener clickListener;

    FollowingDismissCallback(FollowingClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onDismissed() {
        // users.get runs when this fires, so it reads the list as it is then, not as it was at tap
        // time.
        clickListener.adapter.listener.onUserClick(clickListener.position, clickListener.adapter.users.get(clickListener.position));
    }
}
