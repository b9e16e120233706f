/*
 * Click handler that FollowingUserAdapter sets on user rows when AD_TYPE is not "0". A tap shows
 * an interstitial and hands the user index to a callback, which passes it on to the adapter's
 * listener.
 */
package com.zalratec.video.insta.downloader.bright.adapter;

import android.view.View;

import com.zalratec.video.insta.downloader.bright.Ads.AdManager;
import com.zalratec.video.insta.downloader.bright.Ads.AdMobInterstitialManager;
import com.zalratec.video.insta.downloader.bright.Ads.FacebookInterstitialManager;

class FollowingClickListener implements View.OnClickListener {
    final FollowingUserAdapter adapter;
    /**
     * Here the user index and the row position are the same number, because no ad rows are added
     * in this mode.
     */
    final int position;

    FollowingClickListener(FollowingUserAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {

        // AD_TYPE is read again at tap time, so the ad network follows the current setting: "0"
        // gives AdMob, anything else Facebook.
        if (adapter.adConfig.getValue(AdManager.AD_TYPE).equals("0")) {
            AdMobInterstitialManager.getInstance().showAd(new FollowingInterstitialCallback(this));
        } else {
            FacebookInterstitialManager.getInstance().showAd(new FollowingDismissCallback(this));
        }
    }
}
