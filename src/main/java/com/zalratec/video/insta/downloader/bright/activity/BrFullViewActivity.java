/*
 * Shows a swipeable pager of images and videos and lets the user download, share or repost the one
 * currently on screen. Items come either from a serialized list of story items passed in the
 * intent and converted in initViews, or from a post fetched by shortcode, where fetchPost sends
 * the request and responseObserver turns the JSON reply into FullViewModel entries. Both paths
 * fill the shared items list, whose index matches the pager page, and page listeners copy the
 * selected page into position, which downloadMedia reads. The three action buttons set the action
 * string, pass through the storage permission check and then download the current item. A banner
 * ad chosen by AdManager is loaded on creation and handed back to AdManager on destroy.
 */
package com.zalratec.video.insta.downloader.bright.activity;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zalratec.video.insta.downloader.bright.Ads.AdManager;
import com.zalratec.video.insta.downloader.bright.R;
import com.zalratec.video.insta.downloader.bright.adapter.MediaPagerAdapter;
import com.zalratec.video.insta.downloader.bright.api.ApiRequester;
import com.zalratec.video.insta.downloader.bright.api.ApiUrls;
import com.zalratec.video.insta.downloader.bright.model.FullViewModel;
import com.zalratec.video.insta.downloader.bright.model.graph.DisplayResource;
import com.zalratec.video.insta.downloader.bright.model.graph.Edge;
import com.zalratec.video.insta.downloader.bright.model.graph.EdgeSidecarToChildren;
import com.zalratec.video.insta.downloader.bright.model.graph.ResponseModel;
import com.zalratec.video.insta.downloader.bright.model.story.CandidatesModel;
import com.zalratec.video.insta.downloader.bright.model.story.ItemModel;
import com.zalratec.video.insta.downloader.bright.model.story.VideoVersionModel;
import com.zalratec.video.insta.downloader.bright.util.AppUtils;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class BrFullViewActivity extends AppCompatActivity {

    public ViewPager viewPager;
    public LinearLayout sliderDots;
    /**
     * Set to this in onCreate and again in onResume; used as the Context for views, drawables,
     * dialogs and the adapter, and as the Activity for permission requests.
     */
    public BrFullViewActivity context;
    MediaPagerAdapter adapter;
    /**
     * Index of the item on screen; starts from the "Position" extra and is overwritten by the page
     * listeners, so downloadMedia acts on the visible page.
     */
    public int position = 0;

    public ImageView closeButton;
    public ImageButton downloadButton;

    public FloatingActionButton shareButton, repostButton;

    /**
     * action is set to "Download", "Share" or "Repost" by the matching button before the
     * permission check, so a download that resumes in onRequestPermissionsResult still carries it.
     * storyType "1" selects the story path; shortcode is read only by fetchPost.
     */
    String storyType, shortcode, action = "";
    ArrayList<ItemModel> stories;
    /**
     * Created fresh in initViews; holds one FullViewModel per pager page in page order, so a page
     * index is also an index into this list.
     */
    public ArrayList<FullViewModel> items;
    /**
     * One indicator per page, created in setupDots; dotCount is the adapter's page count at that
     * moment and bounds every loop over dots.
     */
    ImageView[] dots;
    int dotCount;
    ApiRequester apiService;

    /**
     * Checked together by checkPermissions; every one still missing is requested in a single
     * dialog.
     */
    String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    AdManager adsManager;
    RelativeLayout bannerContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_view);

        context = this;
        adsManager = new AdManager(this);
        bannerContainer = findViewById(R.id.banner_container);
        // "0" selects the AdMob banner, anything else the Facebook banner
        if (adsManager.getValue(AdManager.AD_TYPE).equals("0"))
            loadAdMobBanner();
        else
            loadFacebookBanner();

        sliderDots = findViewById(R.id.SliderDots);
        closeButton = findViewById(R.id.im_close);
        downloadButton = findViewById(R.id.imDownload);
        repostButton = findViewById(R.id.imRepost);
        shareButton = findViewById(R.id.imShare);
        viewPager = findViewById(R.id.vp_view);
        apiService = ApiRequester.getInstance(this);

        // The "Story" extra must be present, since equals is called on it here and in initViews;
        // for stories "StoryList" must hold an ArrayList of ItemModel.
        storyType = getIntent().getStringExtra("Story");
        // story items come with the intent, posts are fetched by their shortcode
        if (storyType.equals("1"))
            stories = (ArrayList<ItemModel>) getIntent().getSerializableExtra("StoryList");

        // Defaults to 0 when the extra is absent.
        position = getIntent().getIntExtra("Position", 0);
        shortcode = getIntent().getStringExtra("Code");
        // Runs last because it reads storyType, stories, position and the buttons assigned above.
        initViews();
    }


    /**
     * Adds one inactive dot per adapter page to sliderDots, marks dot 0 active and registers a
     * listener that, on each page change, stores the page in position, resets every dot and
     * highlights the selected one. It is called from responseObserver after the adapter is set, so
     * the count reflects the parsed items; a post with three children gives three dots with dot 0
     * active.
     */
    public void setupDots(int position) {
        dotCount = adapter.getCount();
        dots = new ImageView[dotCount];

        for (int i = 0; i < dotCount; i++) {

            dots[i] = new ImageView(context);
            dots[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.non_active_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes raw pixels, so the gap is 4 px on each side regardless of screen
            // density.
            params.setMargins(4, 0, 4, 0);

            sliderDots.addView(dots[i], params);

        }

        // Matches the pager, which shows page 0 right after setAdapter.
        dots[0].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.active_dot));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int page) {

                BrFullViewActivity.this.position = page;

                // Every dot is reset before the selected one is set, so exactly one stays active;
                // page is always below dotCount because both come from the same adapter.
                for (int i = 0; i < dotCount; i++) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.non_active_dot));
                }

                dots[page].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.active_dot));

            }
        });
    }

    /**
     * Adds an AdMob AdView to bannerContainer with the unit id from AdManager, builds a request
     * that carries the non-personalized extras bundle under AdMobAdapter when isPersonalizedAds()
     * is false, sizes it to the screen width and loads it. The listener callbacks do nothing.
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
        // The size is set before loadAd is called.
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
     * Converts the display width from pixels to dp for the adaptive banner: 1080 px at density
     * 2.75 gives 392.7, which the cast truncates to 392.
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

    /**
     * Receives the fetched post as JSON. onNext maps it with Gson onto ResponseModel and reads
     * graphql.shortcode_media: when edge_sidecar_to_children is present each child node becomes
     * one FullViewModel, otherwise the media node itself becomes the single item. It then sets the
     * adapter and builds the dots. Each of the three callbacks hides the progress dialog that
     * fetchPost opened.
     */
    private final DisposableObserver<JsonObject> responseObserver
            = new DisposableObserver<JsonObject>() {

        @Override
        public void onNext(JsonObject jsonObject) {
            AppUtils.hideProgressDialog();

            // Any failure while reading the response is printed and the user is told. This covers
            // missing graphql fields and empty display_resources. If it happens before
            // setAdapter, the pager stays empty.
            try {
                ResponseModel responseModel = new Gson().fromJson(jsonObject.toString(), new TypeToken<ResponseModel>() {
                }.getType());
                boolean isVideo;

                // Null when the post has no child items; the else branch then builds one item from
                // shortcode_media itself.
                EdgeSidecarToChildren edgetoChildren = responseModel.getGraphql().getShortcode_media().getEdge_sidecar_to_children();
                if (edgetoChildren != null) {
                    List<Edge> edgeList = edgetoChildren.getEdges();
                    for (int i = 0; i < edgeList.size(); i++) {

                        String videoUrl;
                        String thumbnailUrl;
                        FullViewModel fullViewModel;
                        String id;
                        // Both branches use the last display_resources entry as image and
                        // thumbnail; with three entries that is index 2. Only videos keep
                        // video_url, images store "" instead.
                        isVideo = edgeList.get(i).getNode().isIs_video();
                        if (isVideo) {
                            videoUrl = edgeList.get(i).getNode().getVideo_url();
                            thumbnailUrl = edgeList.get(i).getNode().getDisplay_resources().get(edgeList.get(i).getNode().getDisplay_resources().size() - 1).getSrc();
                            fullViewModel = new FullViewModel();
                            fullViewModel.setVideo(true);
                            fullViewModel.setVideoUrl(videoUrl);
                            fullViewModel.setImageUrl(thumbnailUrl);
                            fullViewModel.setThumbnail(thumbnailUrl);
                            // String.valueOf gives the text that downloadMedia puts into the file
                            // name insta_<id>.
                            id = String.valueOf(edgeList.get(i).getNode().getId());
                        } else {
                            videoUrl = "";
                            thumbnailUrl = edgeList.get(i).getNode().getDisplay_resources().get(edgeList.get(i).getNode().getDisplay_resources().size() - 1).getSrc();
                            fullViewModel = new FullViewModel();
                            fullViewModel.setVideoUrl(videoUrl);
                            fullViewModel.setVideo(false);
                            fullViewModel.setImageUrl(thumbnailUrl);
                            fullViewModel.setThumbnail(thumbnailUrl);
                            id = String.valueOf(edgeList.get(i).getNode().getId());
                        }
                        fullViewModel.setId(id);
                        items.add(fullViewModel);

                    }
                    // The adapter is built once, after every child is added, so it receives the
                    // complete list.
                    adapter = new MediaPagerAdapter(items, context);

                    viewPager.setAdapter(adapter);

                } else {
                    isVideo = responseModel.getGraphql().getShortcode_media().isIs_video();
                    String videoUrl;
                    String thumbnailUrl;
                    FullViewModel fullViewModel = new FullViewModel();
                    String id;
                    if (isVideo) {
                        videoUrl = responseModel.getGraphql().getShortcode_media().getVideo_url();
                        fullViewModel.setVideo(true);
                        thumbnailUrl = responseModel.getGraphql().getShortcode_media().getDisplay_resources().get(responseModel.getGraphql().getShortcode_media().getDisplay_resources().size() - 1).getSrc();
                        fullViewModel.setVideoUrl(videoUrl);
                        fullViewModel.setImageUrl(thumbnailUrl);
                        fullViewModel.setThumbnail(thumbnailUrl);
                        id = String.valueOf(responseModel.getGraphql().getShortcode_media().getId());
                    } else {
                        videoUrl = "";
                        fullViewModel.setVideoUrl(videoUrl);
                        fullViewModel.setVideo(false);
                        thumbnailUrl = responseModel.getGraphql().getShortcode_media().getDisplay_resources().get(responseModel.getGraphql().getShortcode_media().getDisplay_resources().size() - 1).getSrc();
                        fullViewModel.setImageUrl(thumbnailUrl);
                        fullViewModel.setThumbnail(thumbnailUrl);
                        id = String.valueOf(responseModel.getGraphql().getShortcode_media().getId());
                    }
                    fullViewModel.setId(id);
                    items.add(fullViewModel);
                    adapter = new MediaPagerAdapter(items, context);
                    viewPager.setAdapter(adapter);
                }
                // Runs after either branch has set the adapter, since setupDots reads
                // adapter.getCount().
                setupDots(position);
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showMessage(context, context.getResources().getString(R.string.no_result));
            }

        }

        @Override
        public void onError(Throwable e) {
            AppUtils.hideProgressDialog();
            e.printStackTrace();
        }

        @Override
        public void onComplete() {
            AppUtils.hideProgressDialog();

        }
    };

    /**
     * Downloads the item at the current position into AppUtils.downloadPath. The name comes
     * from the item id, so id 123 becomes insta_123.mp4 for a video or insta_123.png for an image.
     * Before a post has loaded, or when it failed to, there is nothing to download.
     */
    public void downloadMedia() {

        if (items.isEmpty()) {
            return;
        }
        String url, folderName, fileName;
        if (items.get(position).isVideo()) {
            url = items.get(position).getVideoUrl();
            folderName = AppUtils.downloadPath;
            fileName = "insta_" + items.get(position).getId() + ".mp4";
        } else {
            url = items.get(position).getImageUrl();
            folderName = AppUtils.downloadPath;
            fileName = "insta_" + items.get(position).getId() + ".png";
        }
        // action is passed on so downloadFile knows which button started the download.
        AppUtils.downloadFile(url, folderName, context, fileName, action);
    }

    /**
     * Adds a Facebook AdView with the fixed 50 dp banner height and the unit id from AdManager to
     * bannerContainer. The second loadAd call carries a config whose listener only logs error
     * messages under the tag "Fb :".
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
     * Collects each entry of permissions that is not granted. If any remain, it requests only
     * those under requestCode and returns false, and the download continues in
     * onRequestPermissionsResult once the user answers; e.g. read granted and write denied
     * requests write alone. With all granted it downloads immediately, but only for request code
     * 100, and returns true.
     */
    public boolean checkPermissions(int requestCode) {
        final List<String> missingPermissions = new ArrayList<String>();
        for (final String permission : permissions) {
            final int result = ContextCompat.checkSelfPermission(context, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        if (!missingPermissions.isEmpty()) {
            // request all missing permissions
            final String[] permissions = missingPermissions
                    .toArray(new String[missingPermissions.size()]);
            ActivityCompat.requestPermissions(context, permissions, requestCode);
            return false;
        }

        if (requestCode == 100) {
            downloadMedia();
        }

        return true;
    }

    /**
     * For stories it fills items from the intent list and attaches the adapter at once; for a post
     * it calls fetchPost, and items is filled later in responseObserver. Either way it then wires
     * the four buttons.
     */
    public void initViews() {
        items = new ArrayList<>();
        if (storyType.equals("1")) {

            for (int i = 0; i < stories.size(); i++) {
                String videoUrl;
                FullViewModel viewPagerModel = new FullViewModel();
                // Media type 2 is treated as video and plays the URL of its first video_versions
                // entry; any other type is an image with an empty video URL.
                if (stories.get(i).getMedia_type() == 2) {
                    viewPagerModel.setVideo(true);
                    videoUrl = stories.get(i).getVideo_versions().get(0).getUrl();
                } else {
                    viewPagerModel.setVideo(false);
                    videoUrl = "";
                }
                viewPagerModel.setVideoUrl(videoUrl);
                // Image and thumbnail both use the first candidate of image_versions2.
                viewPagerModel.setImageUrl(stories.get(i).getImage_versions2().getCandidates().get(0).getUrl());
                viewPagerModel.setThumbnail(stories.get(i).getImage_versions2().getCandidates().get(0).getUrl());
                viewPagerModel.setId(stories.get(i).getId());
                items.add(viewPagerModel);
            }
            adapter = new MediaPagerAdapter(items, context);
            viewPager.setAdapter(adapter);
            // setCurrentItem follows setAdapter so the pager opens on the story at position; this
            // path builds no dots, and its listener only keeps position current.
            viewPager.setCurrentItem(position);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageSelected(int page) {
                    position = page;
                }
            });
        } else {
            fetchPost();
        }

        // Each button stores its action first. From Android 6.0 (M) on, storage permissions are
        // granted at runtime, so checkPermissions(100) either downloads at once or asks; older
        // versions grant them at install and download directly.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action = "Download";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissions(100);
                } else {
                    downloadMedia();
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                action = "Share";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissions(100);
                } else {
                    downloadMedia();
                }
            }
        });

        repostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action = "Repost";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissions(100);
                } else {
                    downloadMedia();
                }
            }
        });

        closeButton.setOnClickListener(view -> onBackPressed());
    }

    @Override
    public void onResume() {
        super.onResume();
        context = this;
    }

    /**
     * Requests POST_BASE_URL + shortcode + "?__a=1"; for shortcode "abc" the path ends in "abc?__a=1".
     * The reply arrives in responseObserver.
     */
    private void fetchPost() {

        String path = ApiUrls.POST_BASE_URL + shortcode + "?__a=1";
        try {
            // With no ApiRequester instance no request is sent and a no-connection message is
            // shown instead.
            if (apiService != null) {
                AppUtils.showProgressDialog(context);
                apiService.fetchResult(responseObserver, path);
            } else
                AppUtils.showMessage(context, context.getResources().getString(R.string.no_internet_connection));
        } catch (Exception e) {
            // Exceptions thrown while starting the request are printed only.
            e.printStackTrace();
        }

    }

    /**
     * Continues a button's download after the permission dialog opened by checkPermissions. It
     * downloads when the first permission in the answered request was granted; a denial does
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadMedia();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Hands the banner container to AdManager before super.onDestroy runs.
        AdManager.destroyBanner(bannerContainer);
        super.onDestroy();
    }
}
