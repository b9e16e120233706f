/*
 * Binds timeline posts into RecyclerView rows, with a native ad row at every fourth position after
 * the first, and chooses AdMob or Facebook Audience Network by the AD_TYPE setting. getItemCount,
 * getItemViewType and onBindViewHolder must stay in step, because the row count, the type of each
 * row and the post index of each row all follow the every-fourth rule. The AdManager field is
 * created only in onCreateViewHolder, which RecyclerView calls before any bind, so binding and
 * click handling can read it. Taps on the author or the image go through an interstitial before
 * reaching TimelineActionListener. Download, repost and share call the listener at once.
 */
package com.zalratec.video.insta.downloader.bright.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.zalratec.video.insta.downloader.bright.Ads.AdManager;
import com.zalratec.video.insta.downloader.bright.Ads.AdMobInterstitialManager;
import com.zalratec.video.insta.downloader.bright.Ads.FacebookInterstitialManager;
import com.zalratec.video.insta.downloader.bright.Ads.TemplateFramelayout;
import com.zalratec.video.insta.downloader.bright.R;
import com.zalratec.video.insta.downloader.bright.interfaces.TimelineActionListener;
import com.zalratec.video.insta.downloader.bright.model.timeline.TimelineItemModel;
import com.zalratec.video.insta.downloader.bright.util.AppUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Feed adapter that mixes native ad rows in with post rows. Ad rows at positions 4, 8, 12 and so on
 * come on top of the posts, so position p shows post p - p / 4.
 */
public class TimelineAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Taken from items in getItemCount and used only there to count rows.
     */
    ArrayList<TimelineItemModel> currentItems;
    /**
     * Null until the first onCreateViewHolder call, and replaced by a new AdManager on each such
     * call.
     */
    AdManager adManager;
    /**
     * Kept by reference from the constructor. Bind and every click handler read it directly, the
     * click handlers at click time.
     */
    public ArrayList<TimelineItemModel> items;
    /**
     * Receives the open, download, repost and share events, each with the post index and the item.
     */
    public TimelineActionListener listener;
    /**
     * Used for Glide loads, string resources, time formatting and both ad loaders.
     */
    private Context context;

    /**
     * A null list is accepted here, and getItemCount then reports no rows.
     */
    public TimelineAdapter(Context context, ArrayList<TimelineItemModel> items, TimelineActionListener listener) {
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // currentItems is refreshed from items on every call, so it follows whatever list items
        // points to now. A null list gives an empty feed. One ad row stands before the 5th post
        // and after every 3 more: 5 posts take 6 rows, 8 posts take 10.
        this.currentItems = this.items;
        if (this.currentItems == null) {
            return 0;
        }
        // An empty list gives 0 + max(0, -2) / 3 = 0 rows, and 2 posts give 2 + 0 / 3 = 2.
        return this.currentItems.size() + Math.max(0, this.currentItems.size() - 2) / 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows 4, 8, 12 and so on are ads in both ad modes, and row 0 is always a post.
        if (position > 0 && position % 4 == 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Set on the author area of a post. The tap first shows an interstitial, chosen by AD_TYPE at
     * tap time, and the callback then opens the user.
     */
    class ProfileClickListener implements View.OnClickListener {
        final TimelineAdapter adapter;
        final int position;

        ProfileClickListener(TimelineAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (adapter.adManager.getValue(AdManager.AD_TYPE).equals("0")) {
                AdMobInterstitialManager.getInstance().showAd(new ProfileAdCallback(ProfileClickListener.this));
            } else {
                FacebookInterstitialManager.getInstance().showAd(new ProfileDismissCallback(ProfileClickListener.this));
            }
        }
    }

    /**
     * AdMob close hook. It passes the whole item at the captured index, looked up in items when
     * the ad closes.
     */
    class ProfileAdCallback implements AdMobInterstitialManager.CloseCallback {
        final ProfileClickListener clickListener;

        ProfileAdCallback(ProfileClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClosed() {
            clickListener.adapter.listener.onItemOpenUser(clickListener.position, clickListener.adapter.items.get(clickListener.position));
        }
    }

    class ProfileDismissCallback implements FacebookInterstitialManager.DismissCallback {
        final ProfileClickListener clickListener;

        ProfileDismissCallback(ProfileClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onDismissed() {
            // The Facebook path ends the same way as the AdMob path: the user row reports
            // onItemOpenUser.
            clickListener.adapter.listener.onItemOpenUser(clickListener.position, clickListener.adapter.items.get(clickListener.position));
        }
    }

    /**
     * Handles a tap on the post image. It follows the same ad-first flow as ProfileClickListener
     * but ends in onItemOpenPost.
     */
    class ImageClickListener implements View.OnClickListener {
        final TimelineAdapter adapter;
        final int position;

        ImageClickListener(TimelineAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (adapter.adManager.getValue(AdManager.AD_TYPE).equals("0")) {
                AdMobInterstitialManager.getInstance().showAd(new ImageAdCallback(ImageClickListener.this));
            } else {
                FacebookInterstitialManager.getInstance().showAd(new ImageDismissCallback(ImageClickListener.this));
            }
        }
    }

    /**
     * AdMob close hook for the post image. It reports onItemOpenPost with the item read from items
     * when the ad closes.
     */
    class ImageAdCallback implements AdMobInterstitialManager.CloseCallback {
        final ImageClickListener clickListener;

        ImageAdCallback(ImageClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClosed() {
            clickListener.adapter.listener.onItemOpenPost(clickListener.position, clickListener.adapter.items.get(clickListener.position));
        }
    }

    /**
     * Facebook dismiss hook that ends in the same onItemOpenPost call.
     */
    class ImageDismissCallback implements FacebookInterstitialManager.DismissCallback {
        final ImageClickListener clickListener;

        ImageDismissCallback(ImageClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onDismissed() {
            clickListener.adapter.listener.onItemOpenPost(clickListener.position, clickListener.adapter.items.get(clickListener.position));
        }
    }

    @Override
    @SuppressLint({"WrongConstant"})
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int adapterPosition) {
        // The post's index in items: the ad rows before this row are left out
        final int position = adapterPosition - adapterPosition / 4;
        if (getItemViewType(adapterPosition) == 0) {
            // Undoes a GONE left by an earlier failed bind of this recycled holder. Without this
            // line such a row would stay hidden after a good bind.
            holder.itemView.setVisibility(View.VISIBLE);
            try {
                // media_type 1 hides the play icon. Any other value shows it.
                if (this.items.get(position).getMedia_type() == 1) {
                    ((TimelineViewHolder) holder).playIcon.setVisibility(View.GONE);
                } else {
                    ((TimelineViewHolder) holder).playIcon.setVisibility(View.VISIBLE);
                }
                ((TimelineViewHolder) holder).profileName.setText(this.items.get(position).getUser().getFull_name());
                ((TimelineViewHolder) holder).likeCount.setText(this.items.get(position).getLike_count() + " " + this.context.getResources().getString(R.string.likes));
                // The author picture and then the post image load through Glide, each with a
                // preview at 0.2 of the target size first.
                @SuppressLint("CheckResult") RequestBuilder<Drawable> with1 = Glide.with(this.context).load(this.items.get(position).getUser().getProfile_pic_url());
                with1.thumbnail(0.2f);
                with1.into(((TimelineViewHolder) holder).profileImage);
                // Takes the first entry of candidates as the post image. An empty candidate list
                // throws here, which the catch turns into a hidden row.
                @SuppressLint("CheckResult") RequestBuilder<Drawable> with2 = Glide.with(this.context).load(this.items.get(position).getImage_versions2().getCandidates().get(0).getUrl());
                with2.thumbnail(0.2f);
                with2.into(((TimelineViewHolder) holder).postImage);
                // The caption is limited to 3 lines again on every bind, so a caption that was
                // expanded in a recycled row starts short.
                if (this.items.get(position).getCaption() != null) {
                    ((TimelineViewHolder) holder).captionText.setVisibility(View.VISIBLE);
                    ((TimelineViewHolder) holder).captionText.setText(this.items.get(position).getCaption().getText());
                    ((TimelineViewHolder) holder).captionText.setMaxLines(3);
                    // The expand button depends on the character count, not on the lines drawn: a
                    // 101-character caption shows it, a 100-character one does not.
                    if (this.items.get(position).getCaption().getText().length() > 100) {
                        ((TimelineViewHolder) holder).expandButton.setVisibility(View.VISIBLE);
                    } else {
                        ((TimelineViewHolder) holder).expandButton.setVisibility(View.GONE);
                    }
                } else {
                    ((TimelineViewHolder) holder).captionText.setVisibility(View.GONE);
                    ((TimelineViewHolder) holder).expandButton.setVisibility(View.GONE);
                }
                ((TimelineViewHolder) holder).postTime.setText(AppUtils.formatTime(this.items.get(position).getTaken_at() * 1000L, this.context));
                ((TimelineViewHolder) holder).expandButton.setOnClickListener(new View.OnClickListener() {


                    // Expanding lifts the line limit and swaps the expand button for the collapse
                    // button. Collapsing does the reverse. Both work on the holder, not on the
                    // position.
                    public void onClick(View v) {
                        ((TimelineViewHolder) holder).captionText.setMaxLines(Integer.MAX_VALUE);
                        ((TimelineViewHolder) holder).expandButton.setVisibility(View.GONE);
                        ((TimelineViewHolder) holder).collapseButton.setVisibility(View.VISIBLE);
                    }
                });
                ((TimelineViewHolder) holder).collapseButton.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View v) {
                        ((TimelineViewHolder) holder).captionText.setMaxLines(3);
                        ((TimelineViewHolder) holder).collapseButton.setVisibility(View.GONE);
                        ((TimelineViewHolder) holder).expandButton.setVisibility(View.VISIBLE);
                    }
                });
                ((TimelineViewHolder) holder).userLayout.setOnClickListener(new ProfileClickListener(this, position));
                ((TimelineViewHolder) holder).postImage.setOnClickListener(new ImageClickListener(this, position));
                ((TimelineViewHolder) holder).downloadButton.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View v) {
                        // No interstitial here: download goes to the listener at once, with the
                        // index captured at bind time.
                        TimelineAdapter.this.listener.onItemDownload(position, TimelineAdapter.this.items.get(position));
                    }
                });
                ((TimelineViewHolder) holder).repostButton.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View v) {
                        // Repost follows the same direct path as download.
                        TimelineAdapter.this.listener.onItemRepost(position, TimelineAdapter.this.items.get(position));
                    }
                });
                ((TimelineViewHolder) holder).shareButton.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View v) {
                        // Share follows the same direct path as well.
                        TimelineAdapter.this.listener.onItemShare(position, TimelineAdapter.this.items.get(position));
                    }
                });
            } catch (Exception e) {
                // Any exception while binding, such as a null user or caption, is printed, and the
                // row is hidden: it would still show the texts and listeners of an earlier post.
                e.printStackTrace();
                holder.itemView.setVisibility(View.GONE);
            }
        } else {
            // "0" selects AdMob, any other value Facebook Audience Network
            boolean isAdMob = adManager.getValue(AdManager.AD_TYPE).equals("0");
            // Ad rows are always TimelineAdViewHolder, since onCreateViewHolder picks the layout
            // by view type alone.
            TimelineAdViewHolder adHolder = (TimelineAdViewHolder) holder;
            if (isAdMob) {
                // The AdMob path fills the template in this layout and leaves the Facebook
                // container as it is.
                loadTemplateAd(((TimelineAdViewHolder) holder).getTemplateLayout());

            } else {
                // The Facebook path renders into the NativeAdLayout of the same ad_unified layout.
                loadNativeAd(adHolder.getNativeAdLayout());
            }

        }
    }

    /**
     * Holds the item_timeline views that onBindViewHolder fills and attaches listeners to.
     */
    public class TimelineViewHolder
            extends RecyclerView.ViewHolder {
        public LinearLayout userLayout;
        public ImageView downloadButton;
        public ImageView expandButton;
        public ImageView collapseButton;
        public ImageView playIcon;
        public CircleImageView profileImage;
        public ImageView repostButton;
        public ImageView shareButton;
        public ImageView postImage;
        public TextView likeCount;
        public TextView postTime;
        public TextView profileName;
        public TextView captionText;

        public TimelineViewHolder(View view) {
            super(view);
            this.postImage = view.findViewById(R.id.imTimeLineImage);
            this.profileImage = view.findViewById(R.id.imProfileImage);
            this.captionText = view.findViewById(R.id.tvTagText);
            this.profileName = view.findViewById(R.id.tvProfileName);
            this.postTime = view.findViewById(R.id.tvPostTime);
            this.likeCount = view.findViewById(R.id.tvLikeCount);
            this.expandButton = view.findViewById(R.id.imDropDownText);
            this.collapseButton = view.findViewById(R.id.imDropUpText);
            this.playIcon = view.findViewById(R.id.imPlayIcon);
            this.downloadButton = view.findViewById(R.id.imDownloadTimeline);
            this.repostButton = view.findViewById(R.id.imRepostTimeline);
            this.shareButton = view.findViewById(R.id.imShareTimeline);
            this.userLayout = view.findViewById(R.id.LLTimeLineUser);
            LinearLayout dotLayout = view.findViewById(R.id.SliderDots);
            ImageView likeIcon = view.findViewById(R.id.imLikeIcon);
            LinearLayout timeLineLayout = view.findViewById(R.id.story_object);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each call makes a new AdManager. The first call is what makes adManager non-null for
        // binds and click handlers, since RecyclerView creates a holder before binding it.
        adManager = new AdManager(context);
        // Type 1 always gets the ad layout, in both ad modes.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_timeline, parent, false);
            return new TimelineViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_unified, parent, false);
            return new TimelineAdViewHolder(view);
        }
    }

    /**
     * Sends one AdMob native request with the ADMOB_NATIVE_ID unit per call. The template is shown
     * only when an ad is returned.
     */
    public void loadTemplateAd(TemplateFramelayout templateLayout) {
        AdLoader.Builder builder = new AdLoader.Builder(context, adManager.getValue(AdManager.ADMOB_NATIVE_ID));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                templateLayout.setVisibility(View.VISIBLE);
                templateLayout.setNativeAd(unifiedNativeAd);


            }
        });


        // A failed load leaves the template as it was.
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Load failures are ignored.
            }
        });

        builder.withNativeAdOptions(new NativeAdOptions.Builder().build());

        AdLoader adLoader = builder.build();

        // A new request goes out for every bind, so each time an ad row is bound it loads a new
        // ad.
        adLoader.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Both ad containers live in ad_unified. A bind fills only the one that matches AD_TYPE.
     */
    public class TimelineAdViewHolder extends RecyclerView.ViewHolder {
        TemplateFramelayout templateLayout;
        NativeAdLayout nativeAdLayout;

        TimelineAdViewHolder(View itemView) {
            super(itemView);
            templateLayout = itemView.findViewById(R.id.my_template);
            nativeAdLayout = itemView.findViewById(R.id.native_ad_container);
        }

        public TemplateFramelayout getTemplateLayout() {
            return templateLayout;
        }

        public NativeAdLayout getNativeAdLayout() {
            return nativeAdLayout;
        }
    }

    /**
     * Requests one Facebook native ad with FB_NATIVE_ID. The container becomes visible and gets
     * the rendered view only in onAdLoaded. Errors are only logged.
     */
    private void loadNativeAd(final NativeAdLayout nativeAdContainer) {
        NativeAd nativeAd = new NativeAd(this.context, this.adManager.getValue(AdManager.FB_NATIVE_ID));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            public void onMediaDownloaded(Ad ad) {
                Log.e("Fb_Native", "Native ad finished downloading all assets.");
            }

            // On error the container keeps whatever it showed before.
            public void onError(Ad ad, AdError adError) {
                Log.e("Fb_Native", "Native ad failed to load: " + adError.getErrorMessage());
            }

            public void onAdLoaded(Ad ad) {
                nativeAdContainer.setVisibility(View.VISIBLE);
                Log.d("Fb_Native", "Native ad is loaded and ready to be displayed!");
                // NativeAdView.render builds the library's default layout for the loaded ad.
                View adView = NativeAdView.render(context, nativeAd);
                // 250dp high, full width
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, context.getResources().getDisplayMetrics());
                // On a density-3.0 screen 250 dp becomes 750 px.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                // A recycled row still holds the ad of its last bind, which this one replaces
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(adView, layoutParams);

            }

            public void onAdClicked(Ad ad) {
                Log.d("Fb_Native", "Native ad clicked!");
            }

            public void onLoggingImpression(Ad ad) {
                Log.d("Fb_Native", "Native ad impression logged!");
            }
        };
        // The listener is attached through the load config built from the ad itself. Loading runs
        // in the background, and the callbacks above fire when it finishes.
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
    }
}
