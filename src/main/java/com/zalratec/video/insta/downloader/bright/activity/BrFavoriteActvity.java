/*
 * onCreate loads the banner first, then binds the views, sets activity and favoriteDatabase, and
 * only then calls setupViews, which builds the adapter over the shared favorites list and fills it
 * through refreshList. refreshList is the single path that syncs the screen with the database: it
 * rereads every row, toggles the empty label and stops the refresh spinner. onFavoriteClicked
 * toggles a row and refreshes, and openStoryDetail starts BrStoryFeedDetailActivity with the
 * profile as string extras. onDestroy hands the banner container to AdManager.destroyBanner.
 */
package com.zalratec.video.insta.downloader.bright.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.zalratec.video.insta.downloader.bright.Ads.AdManager;
import com.zalratec.video.insta.downloader.bright.R;
import com.zalratec.video.insta.downloader.bright.adapter.FavoriteAdapter;
import com.zalratec.video.insta.downloader.bright.favorite.FavoriteDatabase;
import com.zalratec.video.insta.downloader.bright.model.FavModel;
import com.zalratec.video.insta.downloader.bright.util.PrefsManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Lists saved favorites from FavoriteDatabase, with a banner above them. The setting
 * AD_TYPE chooses which network supplies the banner.
 */
public class BrFavoriteActvity extends AppCompatActivity{
    AdManager adsHelper;
    RelativeLayout bannerContainer;
    /**
     * Set to this in onCreate just before setupViews, so setupViews, refreshList,
     * onFavoriteClicked and openStoryDetail must not run earlier.
     */
    private BrFavoriteActvity activity;
    FavoriteDatabase favoriteDatabase;
    /**
     * Refilled in place by refreshList instead of being replaced, so the object handed to the
     * adapter in setupViews stays the one being shown.
     */
    ArrayList<FavModel> favorites;
    FavoriteAdapter adapter;
    public RelativeLayout headProfileLayout;
    public ImageView backButton;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    public TextView headerTitle;
    public TextView noResultView;
    /**
     * Converts the screen width from pixels to dp for the adaptive banner; for example, 1080 px at
     * density 2.625 gives 411 dp after truncation.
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
    @SuppressLint("WrongConstant")
    private void setupViews() {
        // The list must exist before the adapter is built from it below.
        this.favorites = new ArrayList<>();
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                BrFavoriteActvity.this.onBackPressed();
            }
        });
        // The shared header is reused: the profile block is hidden and only the title is shown.
        this.headProfileLayout.setVisibility(View.GONE);
        this.headerTitle.setVisibility(View.VISIBLE);
        this.headerTitle.setText(this.activity.getResources().getString(R.string.favorite_title));
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public final void onRefresh() {
                BrFavoriteActvity.this.refreshList();
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.activity);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setNestedScrollingEnabled(false);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        this.adapter = new FavoriteAdapter(this.activity,this.favorites, this.activity);
        this.recyclerView.setAdapter( this.adapter);
        // First fill of the list; it needs favoriteDatabase, which onCreate sets before calling
        // setupViews.
        refreshList();
    }
    /**
     * The view is added to the container before loading. The size is set before loadAd, which the
     * SDK needs for a banner built in code. The listener's handlers are empty.
     */
    public void loadAdMobBanner() {
        com.google.android.gms.ads.AdView mAdView = new com.google.android.gms.ads.AdView(this);
        mAdView.setAdUnitId(adsHelper.getValue(AdManager.ADMOB_BANNER_ID));
        bannerContainer.addView(mAdView);
        AdRequest adRequest;
        if (adsHelper.isPersonalizedAds()) {
            AdRequest ConsentRequest = new AdRequest.Builder()
                    .build();
            adRequest = ConsentRequest;
        } else {
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addNetworkExtrasBundle(AdMobAdapter.class, adsHelper.getNonPersonalizedExtras());
            adRequest = builder.build();
        }
        mAdView.setAdSize(getAdSize());
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdImpression() {
            }
        });
    }

    /**
     * Toggles the favorite by its pk as a string. Since saveFavorite is reached only when no row
     * exists, it inserts, and refreshList then shows the new state.
     */
    public void onFavoriteClicked(int pos, FavModel favModel) {
        if (this.favoriteDatabase.isFavorite(String.valueOf(favModel.getPk()))) {
            this.favoriteDatabase.removeFavorite(String.valueOf(favModel.getPk()));

        } else {
            this.favoriteDatabase.saveFavorite( String.valueOf(favModel.getPk()), favModel.getUsername(),
                    favModel.getFull_name(), favModel.getProfile_pic_id(),favModel.getProfile_pic_url());
        }

        refreshList();
    }
    /**
     * Builds a 50 dp high banner in the container. The final loadAd carries the listener, which
     * only logs errors.
     */
    public void loadFacebookBanner() {
        AdView adView = new AdView(this, adsHelper.getValue(AdManager.FB_BANNER_ID), AdSize.BANNER_HEIGHT_50);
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

// Request an ad
        adView.loadAd(
                adView.buildLoadAdConfig()
                        .withAdListener(adListener)
                        .build());
    }

    /**
     * Keeps the header views that setupViews configures; the other header views looked up here are
     * held only in locals.
     */
    public void bindViews() {

        this.headProfileLayout = findViewById(R.id.RLHeadProfile);
        RelativeLayout headLayout = findViewById(R.id.head);
        this.backButton = findViewById(R.id.im_back);
        CircleImageView imHeadImage = findViewById(R.id.imHeadImage);
        TextView tvHeadName = findViewById(R.id.tvHeadName);
        TextView tvHeadUserName = findViewById(R.id.tvHeadUserName);
        this.headerTitle = findViewById(R.id.tv_HeaderTitle);

    }

    /**
     * Each extra is built by concatenating with the empty string, so a null value arrives as the
     * text null.
     */
    public void openStoryDetail(int position, FavModel model) {
        Intent intent = new Intent(this.activity, BrStoryFeedDetailActivity.class);
        intent.putExtra("UserId", "" + model.getPk());
        intent.putExtra("Name", "" + model.getFull_name());
        intent.putExtra("UserName", "" + model.getUsername());
        intent.putExtra("ProfileImage", "" + model.getProfile_pic_url());
        startActivity(intent);

    }
    @SuppressLint("WrongConstant")
    public void refreshList() {
        ArrayList<FavModel> newFavorites = this.favoriteDatabase.getFavorites();
        this.favorites.clear();
        this.favorites.addAll(newFavorites);
        if (this.favorites.size() == 0) {
            this.noResultView.setVisibility(View.VISIBLE);
        } else {
            this.noResultView.setVisibility(View.GONE);
        }

        this.adapter.notifyDataSetChanged();
        this.swipeRefresh.setRefreshing(false);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_actvity);
        adsHelper = new AdManager(this);
        bannerContainer = findViewById(R.id.banner_container);
        // An AD_TYPE value of 0 picks AdMob; any other value picks the Facebook banner.
        if (adsHelper.getValue(AdManager.AD_TYPE).equals("0")) {
            loadAdMobBanner();
        } else {
            loadFacebookBanner();
        }

        this.recyclerView = findViewById(R.id.rvList);

        this.swipeRefresh = findViewById(R.id.swiperefresh);
        this.noResultView = findViewById(R.id.tv_NoResult);
        bindViews();
        this.activity = this;
        this.favoriteDatabase = new FavoriteDatabase(this.activity);

        PrefsManager.getInstance(this.activity);
        setupViews();
    }

    @Override
    public void onDestroy() {
        // The banner is released before the activity finishes its own teardown.
        AdManager.destroyBanner(bannerContainer);
        super.onDestroy();
    }
}
