/*
 * Main screen of the app: it shows a banner ad chosen by a config value, binds the header and
 * drawer views, sets up a three-page tab pager and wires the drawer rows to pages or to other
 * screens. onCreate must bind views and fetch preferences before initDrawerMenu, because that
 * method fills the header and drawer profile fields from stored preferences, asks for storage
 * permission and attaches click listeners to the bound fields. postDetailObserver turns a post's
 * JSON response into one or more AppUtils.downloadFile calls, naming each file from the media id.
 * Back presses use a timed flag, so that a second press within two seconds leaves the screen.
 */
package com.zalratec.video.insta.downloader.bright.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zalratec.video.insta.downloader.bright.R;
import com.zalratec.video.insta.downloader.bright.Ads.AdManager;
import com.zalratec.video.insta.downloader.bright.api.ApiRequester;
import com.zalratec.video.insta.downloader.bright.adapter.FragmentTabAdapter;
import com.zalratec.video.insta.downloader.bright.fragment.FollowingFragment;
import com.zalratec.video.insta.downloader.bright.fragment.FollowingFragment2;
import com.zalratec.video.insta.downloader.bright.fragment.TimelineFragment;
import com.zalratec.video.insta.downloader.bright.model.graph.DisplayResource;
import com.zalratec.video.insta.downloader.bright.model.graph.Edge;
import com.zalratec.video.insta.downloader.bright.model.graph.EdgeSidecarToChildren;
import com.zalratec.video.insta.downloader.bright.model.graph.ResponseModel;
import com.zalratec.video.insta.downloader.bright.util.AppUtils;
import com.zalratec.video.insta.downloader.bright.util.PrefsManager;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class BrMainActivity extends AppCompatActivity {
    /**
     * Holds this screen and is set in onCreate. The anonymous listeners and postDetailObserver use
     * it as their context, so it is null until onCreate runs.
     */
    BrMainActivity activity;
    AdManager adsConfig;
    /**
     * The two storage permissions checked by requestStoragePermissions; only the ones not yet
     * granted are requested.
     */
    String[] storagePermissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    RelativeLayout bannerContainer;
    public static int sessionCount = 0;

    public DrawerLayout drawerLayout;
    PrefsManager preferences;
    ImageView searchImage;
    public ImageView backImage;
    public CircleImageView headImage;
    public TextView headNameText;
    public TextView headUserNameText;
    public TabLayout tabLayout;
    public ViewPager viewPager;

    /**
     * Compared with "Download" in postDetailObserver. While it is empty, carousels yield only their first
     * item.
     */
    String mode = "";
    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later; while it is true,
     * the next back press leaves the screen.
     */
    boolean backPressedOnce = false;

    /**
     * Returns true only when every entry of storagePermissions is already granted. Otherwise it
     * starts the system request for the missing ones, with resultId as the request code, and
     * returns false at once without waiting for the user's answer. Example: if only read is
     * granted, the list holds write alone, one request is made and false is returned.
     */
    private boolean requestStoragePermissions(int resultId) {
        boolean allGranted = true;
        ArrayList<String> permissions = new ArrayList<>();

        for (String permission : storagePermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
        }

        if (!permissions.isEmpty()) {
            allGranted = false;

            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), resultId);
        }

        return allGranted;
    }

    // Parses a post's GraphQL response and downloads its media (all items of a carousel in "Download" mode)
    DisposableObserver<JsonObject> postDetailObserver = new DisposableObserver<JsonObject>()
    {
        @Override
        public void onComplete() {
            // The progress dialog is hidden in onNext, onError and onComplete, so whichever path
            // ends the stream clears it.
            AppUtils.hideProgressDialog();
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            AppUtils.hideProgressDialog();
            AppUtils.showMessage(activity, activity.getResources().getString(R.string.download_failed));
        }

        @Override
        public void onNext(JsonObject response) {
            AppUtils.hideProgressDialog();

            try {
                Gson gson = new Gson();
                // Gson maps the whole response into a ResponseModel through a TypeToken, going via
                // the JSON text of the response.
                ResponseModel responseModel = gson.fromJson(response.toString(), new TypeToken<ResponseModel>() {}.getType());

                // Any missing level here, such as a null graphql or shortcode_media, throws into
                // the catch below. Nothing is downloaded and the user is told.
                EdgeSidecarToChildren edgeSidecarToChildren = responseModel.getGraphql().getShortcode_media().getEdge_sidecar_to_children();

                // A non-null edge_sidecar_to_children marks a carousel post. Otherwise the single
                // shortcode_media holds the media itself.
                if(edgeSidecarToChildren != null) {
                    List<Edge> edgeModelList = edgeSidecarToChildren.getEdges();

                    if (mode.equals("Download")) {
                        // Each carousel item gets its own file named from its node id, with videos
                        // as .mp4 and images as .png; for example, id 123 gives insta_123.mp4.
                        for (int i = 0; i < edgeModelList.size(); i++) {
                            if (edgeModelList.get(i).getNode().isIs_video()) {
                                String video = edgeModelList.get(i).getNode().getVideo_url();
                                AppUtils.downloadFile(video, AppUtils.downloadPath, activity, "insta_" + edgeModelList.get(i).getNode().getId() + ".mp4", mode);
                            } else {
                                // The last entry of display_resources is taken. An empty list
                                // throws and is caught below, which ends the whole loop, so later
                                // items are skipped too, and the user is told.
                                String image = edgeModelList.get(i).getNode().getDisplay_resources().get(edgeModelList.get(i).getNode().getDisplay_resources().size() - 1).getSrc();

                                AppUtils.downloadFile(image, AppUtils.downloadPath, activity, "insta_" + edgeModelList.get(i).getNode().getId() + ".png", mode);
                            }
                        }
                    } else {

                        // Only index 0 is used here. An empty edges list throws and is caught
                        // below, and the user sees the failure message.
                        if (edgeModelList.get(0).getNode().isIs_video()) {
                            String video = edgeModelList.get(0).getNode().getVideo_url();

                            AppUtils.downloadFile(video, AppUtils.downloadPath, activity, "insta_" + edgeModelList.get(0).getNode().getId() + ".mp4", mode);
                        } else {
                            String image = edgeModelList.get(0).getNode().getDisplay_resources().get(edgeModelList.get(0).getNode().getDisplay_resources().size() - 1).getSrc();

                            AppUtils.downloadFile(image, AppUtils.downloadPath, activity, "insta_" + edgeModelList.get(0).getNode().getId() + ".png", mode);
                        }
                    }
                } else {

                    // Single post: the same video or image choice as for carousel items, with the
                    // image again taken from the last display_resources entry.
                    if (responseModel.getGraphql().getShortcode_media().isIs_video()) {
                        String video = responseModel.getGraphql().getShortcode_media().getVideo_url();

                        AppUtils.downloadFile(video, AppUtils.downloadPath, activity, "insta_" + responseModel.getGraphql().getShortcode_media().getId() + ".mp4", mode);
                    } else {
                        String image = responseModel.getGraphql().getShortcode_media().getDisplay_resources().get(responseModel.getGraphql().getShortcode_media().getDisplay_resources().size() - 1).getSrc();

                        AppUtils.downloadFile(image, AppUtils.downloadPath, activity, "insta_" + responseModel.getGraphql().getShortcode_media().getId() + ".png", mode);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The message is shown for any parsing or lookup failure, whereas onError covers
                // failures of the stream itself.
                AppUtils.showMessage(activity, activity.getResources().getString(R.string.download_failed));
            }
        }
    };

    /**
     * Adaptive banner width in dp is the screen width in pixels divided by density, truncated. For
     * example, 1080 px at density 2.75 gives 392.7, so 392 dp, which is passed in for the current
     * orientation.
     */
    private com.google.android.gms.ads.AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    /**
     * The unit id comes from adsConfig. The view is added to bannerContainer before the request is
     * built, and the request carries the non-personalized extras unless adsConfig allows
     * personalized ads.
     */
    public void loadAdMobBanner() {
        com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this);
        adView.setAdUnitId(adsConfig.getValue(AdManager.ADMOB_BANNER_ID));
        bannerContainer.addView(adView);
        AdRequest adRequest;

        if (adsConfig.isPersonalizedAds()) {
            adRequest = new AdRequest.Builder().build();
        } else {
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, adsConfig.getNonPersonalizedExtras())
                    .build();
        }

        // The size is set before loadAd, since the request goes out with the size the view holds
        // at that moment.
        adView.setAdSize(createAdSize());
        adView.loadAd(adRequest);
        // The listener is attached after loadAd, and every callback in it is empty.
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }

            @Override
            public void onAdImpression() {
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
        });
    }

    /**
     * Facebook banner with a fixed 50 dp height and its unit id from adsConfig; load errors are
     * only logged under the tag "Fb :".
     */
    public void loadFacebookBanner() {
        AdView adView = new AdView(this, adsConfig.getValue(AdManager.FB_BANNER_ID), AdSize.BANNER_HEIGHT_50);
        bannerContainer.addView(adView);
        adView.loadAd();
        adView.loadAd(
                adView.buildLoadAdConfig()
                        .withAdListener(new AdListener() {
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
                        })
                        .build());
    }

    /**
     * Turns the back icon into a drawer opener, fills header and drawer profile info, requests
     * storage permission, creates app folders and wires each drawer row. It reads fields set by
     * bindHeaderViews and bindDrawerViews and the preferences field, so it must run after those
     * are set.
     */
    @SuppressLint("WrongConstant")
    private void initDrawerMenu() {
        backImage.setImageResource(R.drawable.ic_menu);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        // Any exception while filling texts or loading images is printed and skipped; the
        // permission, folder and listener steps after it still run.
        try {
            headNameText.setText(preferences.getString(PrefsManager.KEY_FULLNAME));
            headUserNameText.setText(preferences.getString(PrefsManager.KEY_USERNAME));

            Glide.with(activity).load(preferences.getString(PrefsManager.KEY_PROFILE_IMAGE_URL)).into(headImage);

            drawerFullNameText.setText(preferences.getString(PrefsManager.KEY_FULLNAME));
            drawerUserNameText.setText(preferences.getString(PrefsManager.KEY_USERNAME));

            Glide.with(activity).load(preferences.getString(PrefsManager.KEY_PROFILE_IMAGE_URL)).into(drawerProfileImage);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runtime permission requests apply only from Android M. createAppFolders runs right
        // after, without waiting for the user's answer to the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermissions(100);
        }
        AppUtils.createAppFolders();

        // Home, timeline and feed move the pager to pages 0, 1 and 2, which match the order in
        // which onCreate adds the fragments.
        homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                viewPager.setCurrentItem(0);
            }
        });

        timelineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                viewPager.setCurrentItem(1);
            }
        });

        feedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                viewPager.setCurrentItem(2);
            }
        });

        // Gallery, favorites, download-from and settings each close the drawer and then start
        // their own activity.
        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                startActivity(new Intent(activity, BrGalleryActivity.class));
            }
        });

        favoriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                startActivity(new Intent(activity, BrFavoriteActvity.class));
            }
        });

        downloadFromLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                startActivity(new Intent(activity, BrInstagramActivity.class));
            }
        });

        // Rate and logout close the drawer and hand the work to AppUtils with this activity as
        // context.
        rateAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                AppUtils.rateApp(activity);
            }
        });

        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                startActivity(new Intent(activity, BrSettingsActivity.class));
            }
        });

        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                AppUtils.logout(activity);
            }
        });

        // Drawer labels are set from string resources; the version text gets its title plus a
        // trailing space only.
        versionInfoText.setText(activity.getResources().getString(R.string.version_title) + " ");
        homeText.setText(activity.getResources().getString(R.string.following));
        galleryText.setText(activity.getResources().getString(R.string.gallery_title));
        favoriteText.setText(activity.getResources().getString(R.string.favorite_title));
        downloadFromText.setText(activity.getResources().getString(R.string.reels_title));
        settingsText.setText(activity.getResources().getString(R.string.setings_title));
        helpText.setText(activity.getResources().getString(R.string.help_title));
        logoutText.setText(activity.getResources().getString(R.string.logout));

    }

    /**
     * Order matters here: the content view comes first, then the ad and view binding, the pager,
     * the preferences and finally initDrawerMenu, which needs all of them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        activity = this;

        adsConfig = new AdManager(this);
        bannerContainer = findViewById(R.id.banner_container);
        // An AD_TYPE of "0" selects AdMob; any other value selects the Facebook banner.
        if (adsConfig.getValue(AdManager.AD_TYPE).equals("0")) {
            loadAdMobBanner();
        } else {
            loadFacebookBanner();
        }

        // Both bind methods fill the fields that initDrawerMenu later reads and wires.
        bindHeaderViews();
        bindDrawerViews();

        searchImage = findViewById(R.id.im_search);
        searchImage.setVisibility(View.VISIBLE);

        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BrMainActivity.this, BrSearchUserActivity.class);
                startActivity(intent);
            }
        });

        privacyText = findViewById(R.id.txtprivacy);
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());

        // Used by the drawer listeners and by onBackPressed, so it has to be set before either can
        // run.
        drawerLayout = findViewById(R.id.drawer);
        RelativeLayout tabLayoutRL = findViewById(R.id.RLTab);

        tabLayout = findViewById(R.id.tabs);

        viewPager = findViewById(R.id.viewpager);
        // With this behavior only the visible page is moved to the resumed state; the pages beside
        // it stay started.
        FragmentTabAdapter viewPageAdapter = new FragmentTabAdapter(activity.getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // The order of addFragment fixes page indices 0, 1 and 2, which the drawer rows rely on.
        viewPageAdapter.addFragment(new FollowingFragment(), activity.getResources().getString(R.string.following));
        viewPageAdapter.addFragment(new TimelineFragment(), activity.getResources().getString(R.string.timeline));
        viewPageAdapter.addFragment(new FollowingFragment2(), activity.getResources().getString(R.string.story_title));

        viewPager.setAdapter(viewPageAdapter);
        // Opens on the timeline page, index 1.
        viewPager.setCurrentItem(1);

        // Linked after the adapter is set, so the tabs take their titles from the adapter.
        tabLayout.setupWithViewPager(viewPager);

        // Called with this activity as its argument; the returned instance is not kept.
        ApiRequester.getInstance(activity);
        // Must be set before initDrawerMenu, which reads the name, username and image URL from it.
        preferences = PrefsManager.getInstance(activity);

        initDrawerMenu();
    }

    public TextView downloadFromText;
    public TextView drawerFullNameText;
    public TextView drawerUserNameText;
    public TextView favoriteText;
    public TextView galleryText;
    public TextView helpText;
    public TextView homeText;
    public TextView logoutText;
    public TextView settingsText;
    public TextView versionInfoText;

    public CircleImageView drawerProfileImage;

    public View drawerTopView;

    public LinearLayout downloadFromLayout;
    public LinearLayout favoriteLayout;
    public LinearLayout galleryLayout;
    public LinearLayout homeLayout;
    public LinearLayout timelineLayout;
    public LinearLayout feedLayout;
    public LinearLayout logoutLayout;
    public LinearLayout rateAppLayout;
    public LinearLayout settingsLayout;

    public TextView privacyText;

    /**
     * Looks up drawer rows, labels and the profile image into fields. privacyLayout and
     * versionInfoLayout are kept only as locals.
     */
    public void bindDrawerViews() {
        downloadFromLayout = findViewById(R.id.LLDownloadFrom);
        favoriteLayout = findViewById(R.id.LLFavorite);
        LinearLayout privacyLayout = findViewById(R.id.LPravacy);
        galleryLayout = findViewById(R.id.LLGallery);
        homeLayout = findViewById(R.id.LLHome);
        timelineLayout = findViewById(R.id.LTimeline);
        feedLayout = findViewById(R.id.LFeed);
        logoutLayout = findViewById(R.id.LLLogoutDrawer);

        rateAppLayout = findViewById(R.id.LLRateApp);
        settingsLayout = findViewById(R.id.LLSettings);
        LinearLayout versionInfoLayout = findViewById(R.id.LLVersionInfo);
        drawerTopView = findViewById(R.id.drawerTopView);

        drawerProfileImage = findViewById(R.id.imDrawerProfile);

        downloadFromText = findViewById(R.id.tvDownloadFrom);
        drawerFullNameText = findViewById(R.id.tvDrawerFullName);
        drawerUserNameText = findViewById(R.id.tvDrawerUserName);
        favoriteText = findViewById(R.id.tvFavorite);
        helpText = findViewById(R.id.tvHelp);
        homeText = findViewById(R.id.tvHome);
        logoutText = findViewById(R.id.tvLogout);
        settingsText = findViewById(R.id.tvSetting);
        versionInfoText = findViewById(R.id.tvVersionInfo);
        galleryText = findViewById(R.id.tvYourGallery);
    }

    /**
     * Stores only the back icon, head image and the two head text views; the other lookups stay
     * local.
     */
    public void bindHeaderViews() {
        RelativeLayout backLayout = findViewById(R.id.RLHeadProfile);
        RelativeLayout toptobottomLayout = findViewById(R.id.head);
        backImage = findViewById(R.id.im_back);
        headImage = findViewById(R.id.imHeadImage);
        headNameText = findViewById(R.id.tvHeadName);
        headUserNameText = findViewById(R.id.tvHeadUserName);

        TextView headerTitle = findViewById(R.id.tv_HeaderTitle);
    }


    // A second back press within two seconds leaves the app
    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        // On the second press the home screen is launched first, which sends this task to the
        // background before finish runs below.
        if (backPressedOnce) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }

        // The drawer is closed on every press, and that press still counts toward the two-second
        // exit.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }

        // The second press within the window ends here; on the first press it falls through and
        // arms the flag.
        if (backPressedOnce) {
            finish();
            return;
        }

        backPressedOnce = true;
        Toast.makeText(this, R.string.press_back, Toast.LENGTH_SHORT).show();

        // The Handler is created on the thread that handles back presses and clears the flag after
        // 2000 ms, which ends the window for a second press.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    public void onDestroy() {
        // The banner container is handed to AdManager.destroyBanner before super.onDestroy runs.
        AdManager.destroyBanner(bannerContainer);
        super.onDestroy();
    }
}
