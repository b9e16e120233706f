/*
 * Hosts a two-tab gallery: a ViewPager with an images tab backed by GalleryFragment and a videos
 * tab backed by GalleryFragment2, linked to a TabLayout. onCreate first loads a banner chosen by
 * AD_TYPE, then looks up the pager, tabs and header views in findViews, and setupViews builds the
 * pager, swaps the profile header for a plain title, wires the back button and asks AppUtils to
 * create the app folders. The banner container is handed back to AdManager on destroy.
 */
package com.zalratec.video.insta.downloader.bright.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.tabs.TabLayout;
import com.zalratec.video.insta.downloader.bright.Ads.AdManager;
import com.zalratec.video.insta.downloader.bright.R;
import com.zalratec.video.insta.downloader.bright.adapter.FragmentTabAdapter;
import com.zalratec.video.insta.downloader.bright.fragment.GalleryFragment;
import com.zalratec.video.insta.downloader.bright.fragment.GalleryFragment2;
import com.zalratec.video.insta.downloader.bright.util.AppUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class BrGalleryActivity extends AppCompatActivity {

    public ViewPager viewPager;
    public TabLayout tabLayout;
    public RelativeLayout headProfile;
    public TextView titleView;
    public ImageView backButton;
    /**
     * Set to this in onCreate; used for resources and the fragment manager when building the tabs.
     */
    BrGalleryActivity activity;

    AdManager adsManager;
    RelativeLayout bannerContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        activity = this;
        adsManager = new AdManager(this);
        bannerContainer = findViewById(R.id.banner_container);
        // "0" selects the AdMob banner, anything else the Facebook banner
        if (adsManager.getValue(AdManager.AD_TYPE).equals("0"))
            loadAdMobBanner();
        else
            loadFacebookBanner();
        RelativeLayout tabRow = findViewById(R.id.RLTab);
        this.tabLayout = findViewById(R.id.tabs);
        this.viewPager = findViewById(R.id.viewpager);

        // findViews must run before setupViews, which reads headProfile, titleView and backButton.
        findViews();
        setupViews();
    }

    /**
     * Loads an adaptive AdMob banner into bannerContainer; when isPersonalizedAds() is false the
     * request carries AdManager's non-personalized extras under AdMobAdapter. All listener
     * callbacks are empty.
     */
    public void loadAdMobBanner() {
        com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this);
        adView.setAdUnitId(adsManager.getValue(AdManager.ADMOB_BANNER_ID));
        bannerContainer.addView(adView);
        AdRequest adRequest;
        if (adsManager.isPersonalizedAds()) {
            adRequest = new AdRequest.Builder().build();
        } else {
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, adsManager.getNonPersonalizedExtras()).build();
        }
        adView.setAdSize(getAdSize());
        adView.loadAd(adRequest);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClicked() {
            }
        });
    }

    /**
     * Screen width in dp, truncated to an int: 720 px at density 2.0 gives 360.
     */
    private com.google.android.gms.ads.AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void setupViewPager(ViewPager viewPager) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible tab's fragment reaches the
        // resumed state; the others stop at started. Tabs follow the addFragment order, images at
        // index 0 and videos at 1.
        FragmentTabAdapter adapter = new FragmentTabAdapter(activity.getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        adapter.addFragment(new GalleryFragment(), activity.getResources().getString(R.string.images));
        adapter.addFragment(new GalleryFragment2(), activity.getResources().getString(R.string.videos));
        viewPager.setAdapter(adapter);
    }

    /**
     * Loads a Facebook banner with the fixed 50 dp height into bannerContainer; the second loadAd
     * call carries the listener, which only logs error messages under the tag "Fb :".
     */
    public void loadFacebookBanner() {
        AdView adView = new AdView(this, adsManager.getValue(AdManager.FB_BANNER_ID), AdSize.BANNER_HEIGHT_50);
        bannerContainer.addView(adView);
        adView.loadAd();
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Fb :", adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        AdView.AdViewLoadConfig loadAdConfig = adView.buildLoadAdConfig().withAdListener(adListener).build();
        adView.loadAd(loadAdConfig);
    }

    /**
     * Looks up the header views; headProfile, backButton and titleView are stored in fields for
     * setupViews.
     */
    public void findViews() {
        headProfile = findViewById(R.id.RLHeadProfile);
        RelativeLayout head = findViewById(R.id.head);
        backButton = findViewById(R.id.im_back);
        CircleImageView headImage = findViewById(R.id.imHeadImage);
        TextView headName = findViewById(R.id.tvHeadName);
        TextView headUserName = findViewById(R.id.tvHeadUserName);
        titleView = findViewById(R.id.tv_HeaderTitle);
    }

    /**
     * setupWithViewPager follows setupViewPager so the tabs are built from the adapter's pages and
     * their titles.
     */
    @SuppressLint("WrongConstant")
    public void setupViews() {
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);

        // The profile header is hidden and the gallery title is shown in its place.
        headProfile.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(activity.getResources().getString(R.string.gallery_title));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BrGalleryActivity.this.onBackPressed();
            }
        });

        AppUtils.createAppFolders();
    }

    @Override
    public void onDestroy() {
        // Hands the banner container to AdManager before super.onDestroy runs.
        AdManager.destroyBanner(bannerContainer);
        super.onDestroy();
    }
}
