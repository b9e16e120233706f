/*
 * Shows one profile's header, with name, username and picture taken from the launching intent.
 * Below it are two tabs built for the same user id, and a banner ad chosen by the stored ad type
 * sits in the banner container. onCreate loads the banner first. bindViews must run before
 * readIntentAndSetup, which fills the bound views and builds the pager. onDestroy hands the banner
 * container to AdManager before the activity is torn down.
 */
package com.zalratec.video.insta.downloader.bright.activity;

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
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.zalratec.video.insta.downloader.bright.Ads.AdManager;
import com.zalratec.video.insta.downloader.bright.R;
import com.zalratec.video.insta.downloader.bright.adapter.FragmentTabAdapter;
import com.zalratec.video.insta.downloader.bright.fragment.ReelFeedFragment;
import com.zalratec.video.insta.downloader.bright.fragment.StoryFeedFragment;

import de.hdodenhof.circleimageview.CircleImageView;

public class BrStoryFeedDetailActivity extends AppCompatActivity {
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public ImageView backButton;
    public CircleImageView profileImage;
    public TextView nameText;
    public TextView userNameText;
    /**
     * Starts empty but is replaced by the "UserId" extra, which is null when the intent lacks it.
     */
    String userId = "";
    String userName, displayName;
    String profileImageUrl;
    BrStoryFeedDetailActivity activity;



    AdManager adManager;
    RelativeLayout bannerContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_feed_detail);
        activity = this;



        adManager = new AdManager(this);
        bannerContainer = findViewById(R.id.banner_container);


        // AD_TYPE "0" selects an AdMob banner and any other value an Audience Network banner,
        // following the type the splash screen stored.
        if (adManager.getValue(AdManager.AD_TYPE).equals("0")) {
            loadAdMobBanner();
        } else {
            loadFacebookBanner();
        }

        RelativeLayout headerLayout = findViewById(R.id.RLTab);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        bindViews();
        readIntentAndSetup();
    }


    /**
     * Computes the adaptive anchored banner width in dp as pixel width divided by density.
     * Example: 1080 px at density 2.625 gives 411 dp.
     */
    private AdSize createAdSize() {
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize
                .getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Both tabs receive userId. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible tab is
     * resumed, while the other stays started.
     */
    private void setupPager(ViewPager viewPager) {
        FragmentTabAdapter adapter = new FragmentTabAdapter(activity.getSupportFragmentManager(), FragmentStatePagerAdapter
                .BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        adapter.addFragment(StoryFeedFragment.newInstance(userId), activity.getResources().getString(R.string.feed));
        adapter.addFragment(ReelFeedFragment.newInstance(userId), activity.getResources().getString(R.string.story));

        viewPager.setAdapter(adapter);
    }



    public void loadAdMobBanner() {

        AdView adView = new AdView(this);

        adView.setAdUnitId(adManager.getValue(AdManager.ADMOB_BANNER_ID));
        bannerContainer.addView(adView);

        com.google.android.gms.ads.AdRequest adRequest;
        // Without personalization consent, the request carries AdManager's non-personalized extras
        // for the AdMob adapter.
        if (adManager.isPersonalizedAds()) {
            adRequest = new AdRequest.Builder().build();
        } else {
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, adManager.getNonPersonalizedExtras())
                    .build();
        }

        // AdMob requires the ad size to be set before loadAd is called.
        adView.setAdSize(createAdSize());
        adView.loadAd(adRequest);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError errorCode) {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }




    /**
     * Builds an Audience Network banner of fixed 50 dp height with the saved Facebook banner id;
     * load errors are only logged.
     */
    public void loadFacebookBanner() {

        com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this,
                adManager.getValue(AdManager.FB_BANNER_ID)
                , com.facebook.ads.AdSize.BANNER_HEIGHT_50);

        bannerContainer.addView(adView);
        adView.loadAd();


        com.facebook.ads.AdView.AdViewLoadConfig loadAdConfig =
                (com.facebook.ads.AdView.AdViewLoadConfig) adView.buildLoadAdConfig()
                        .withAdListener(new com.facebook.ads.AdListener() {
                            @Override
                            public void onAdClicked(Ad ad) {


                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }

                            @Override
                            public void onAdLoaded(Ad ad) {

                            }

                            @Override
                            public void onError(Ad ad, com.facebook.ads.AdError error) {
                                {
                                    Log.e("Fb :", error.getErrorMessage());
                                }
                            }
                        });

        adView.loadAd(loadAdConfig);
    }

    public void bindViews() {
        RelativeLayout headerLayout = findViewById(R.id.RLHeadProfile);
        RelativeLayout header = findViewById(R.id.head);
        backButton = findViewById(R.id.im_back);
        profileImage = findViewById(R.id.imHeadImage);
        nameText = findViewById(R.id.tvHeadName);
        userNameText = findViewById(R.id.tvHeadUserName);
        TextView titleText = findViewById(R.id.tv_HeaderTitle);
    }

    /**
     * Extras that are absent come back as null. Text and image failures are caught, so the pager
     * and tabs are still set up.
     */
    public void readIntentAndSetup() {
        userId = getIntent().getStringExtra("UserId");
        displayName = getIntent().getStringExtra("Name");
        userName = getIntent().getStringExtra("UserName");
        profileImageUrl = getIntent().getStringExtra("ProfileImage");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        try {
            nameText.setText(displayName);
            userNameText.setText(userName);
            com.bumptech.glide.Glide.with(activity).load(profileImageUrl).into(profileImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setupPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onDestroy() {
        // Banner cleanup runs before super.onDestroy, while the container still holds the ad view.
        AdManager.destroyBanner(bannerContainer);
        super.onDestroy();
    }
}
