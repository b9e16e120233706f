/*
 * Click handler for StoryItemAdapter rows. A tap shows an AdMob interstitial when AD_TYPE is "0"
 * and a Facebook one otherwise, then hands the row index to a callback that reports it.
 */
package com.zalratec.video.insta.downloader.bright.adapter;

import android.view.View;

import com.zalratec.video.insta.downloader.bright.Ads.AdManager;
import com.zalratec.video.insta.downloader.bright.Ads.AdMobInterstitialManager;
import com.zalratec.video.insta.downloader.bright.Ads.FacebookInterstitialManager;

class StoryClickListener implements View.OnClickListener {
    final StoryItemAdapter adapter;
    final int position;

    StoryClickListener(StoryItemAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {

        // adapter.adConfig is assigned in onCreateViewHolder, so any row that can be tapped has
        // already set it.
        if (adapter.adConfig.getValue(AdManager.AD_TYPE).equals("0")) {
            AdMobInterstitialManager.getInstance().showAd(new StoryInterstitialCallback(this));
        } else {
            FacebookInterstitialManager.getInstance().showAd(new StoryDismissCallback(this));
        }
    }
}
