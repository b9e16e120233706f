/*
 * Binds a list of followed users into RecyclerView rows and, when the AD_TYPE setting from
 * AdManager is "0", places AdMob native ad rows among them. getItemCount, getItemViewType,
 * onCreateViewHolder and onBindViewHolder all map between adapter positions and indices in items
 * by the same every-eighth rule. Each of them reads AD_TYPE afresh, so the layout holds together
 * only while that setting stays the same. A tap on a user row first shows a full-screen
 * interstitial from the AdMob or Facebook manager, and a nested callback reports the user to the
 * UserClickListener once that ad closes. Ad rows send a new native ad request on every bind.
 */
package com.zalratec.video.insta.downloader.bright.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.zalratec.video.insta.downloader.bright.Ads.AdManager;
import com.zalratec.video.insta.downloader.bright.Ads.AdMobInterstitialManager;
import com.zalratec.video.insta.downloader.bright.Ads.FacebookInterstitialManager;
import com.zalratec.video.insta.downloader.bright.Ads.TemplateFramelayout1;
import com.zalratec.video.insta.downloader.bright.R;
import com.zalratec.video.insta.downloader.bright.interfaces.UserClickListener;
import com.zalratec.video.insta.downloader.bright.model.story.TrayModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Adapter for followed users, with AdMob native ads at every eighth position. Ad rows exist only
 * when AD_TYPE is "0", on top of the user rows. Otherwise every position is a user row.
 */
public class FollowingAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to load profile pictures with Glide and to build the AdLoader for native ads.
     */
    private Context context;
    /**
     * Created once in the constructor. It supplies AD_TYPE for every layout decision and the
     * native ad unit id.
     */
    AdManager adManager;
    /**
     * The ad callbacks read this list when the ad closes, not when the row was tapped, so a change
     * to the list in between changes which user is reported.
     */
    public ArrayList<TrayModel> items;
    /**
     * Receives onUserClick only after the interstitial has closed or been dismissed.
     */
    public UserClickListener listener;

    /**
     * The list is kept by reference, not copied, so later changes to it reach the adapter's rows.
     */
    public FollowingAdapter(Context context, ArrayList<TrayModel> items, UserClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        adManager=new AdManager(context);

    }

    @Override
    public int getItemCount() {
        // A null list gives an empty adapter instead of an exception.
        if (this.items == null) {
            return 0;
        }
        // With AdMob, one ad row stands before the 9th user and after every 7 more
        if (adManager.getValue(AdManager.AD_TYPE).equals("0")) {
            // Example: 16 users give 16 + 14 / 7 = 18 rows, with ads at 8 and 16. 8 users give 8 +
            // 6 / 7 = 8 rows and no ad, because an ad at 8 would have no user after it.
            return this.items.size() + Math.max(0, this.items.size() - 2) / 7;
        }
        // Any other AD_TYPE adds no rows, so each position equals its index in items.
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 at 8, 16, 24 and so on whatever AD_TYPE is. When the setting is not "0", those
        // positions still get user holders and are bound by the else branch of onBindViewHolder.
        if (position > 0 && position % 8 == 0 ) {
            return 1;
        }
        return 0;
    }

    /**
     * Set on the layout of type-0 user rows. The tap shows an interstitial, and only the close or
     * dismiss callback forwards the user, so the report waits on the ad manager calling back.
     */
    class FollowingUserClickListener implements View.OnClickListener {
        final FollowingAdapter adapter;
        final int position;

        FollowingUserClickListener(FollowingAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (adapter.adManager.getValue(AdManager.AD_TYPE).equals("0")) {
                // AD_TYPE is checked at tap time, so the ad network follows the current setting,
                // not the one in force at bind time.
                AdMobInterstitialManager.getInstance().showAd(new FollowingUserAdCallback(FollowingUserClickListener.this));
            } else {
                FacebookInterstitialManager.getInstance().showAd(new FollowingUserDismissCallback(FollowingUserClickListener.this));
            }
        }
    }

    /**
     * AdMob close hook. It reports the user at the captured index and looks that user up in items
     * at the moment the ad closes.
     */
    class FollowingUserAdCallback implements AdMobInterstitialManager.CloseCallback {
        final FollowingUserClickListener clickListener;

        FollowingUserAdCallback(FollowingUserClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClosed() {
            clickListener.adapter.listener.onUserClick(clickListener.position, clickListener.adapter.items.get(clickListener.position).getUser());
        }
    }

    /**
     * Facebook counterpart of FollowingUserAdCallback. It makes the same onUserClick call.
     */
    class FollowingUserDismissCallback implements FacebookInterstitialManager.DismissCallback {
        final FollowingUserClickListener clickListener;

        FollowingUserDismissCallback(FollowingUserClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onDismissed() {
            clickListener.adapter.listener.onUserClick(clickListener.position, clickListener.adapter.items.get(clickListener.position).getUser());
        }
    }

    /**
     * Used for rows at multiples of 8 when AD_TYPE is not "0". Its flow and its result match
     * FollowingUserClickListener.
     */
    class FollowingUserAltClickListener implements View.OnClickListener {
        final FollowingAdapter adapter;
        final int position;

        FollowingUserAltClickListener(FollowingAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (adapter.adManager.getValue(AdManager.AD_TYPE).equals("0")) {
                AdMobInterstitialManager.getInstance().showAd(new FollowingUserAltAdCallback(FollowingUserAltClickListener.this));
            } else {
                FacebookInterstitialManager.getInstance().showAd(new FollowingUserAltDismissCallback(FollowingUserAltClickListener.this));
            }
        }
    }

    /**
     * AdMob close hook for the rows bound with FollowingUserAltClickListener.
     */
    class FollowingUserAltAdCallback implements AdMobInterstitialManager.CloseCallback {
        final FollowingUserAltClickListener clickListener;

        FollowingUserAltAdCallback(FollowingUserAltClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClosed() {
            clickListener.adapter.listener.onUserClick(clickListener.position, clickListener.adapter.items.get(clickListener.position).getUser());
        }
    }

    /**
     * Facebook dismiss hook for the same rows. It also ends in onUserClick.
     */
    class FollowingUserAltDismissCallback implements FacebookInterstitialManager.DismissCallback {
        final FollowingUserAltClickListener clickListener;

        FollowingUserAltDismissCallback(FollowingUserAltClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onDismissed() {
            clickListener.adapter.listener.onUserClick(clickListener.position, clickListener.adapter.items.get(clickListener.position).getUser());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int adapterPosition) {

        // Holders are recycled, so the listener is replaced on every bind to capture the current
        // position: the user's index in items, which leaves out the ad rows before this row.
        final int position = adManager.getValue(AdManager.AD_TYPE).equals("0") ? adapterPosition - adapterPosition / 8 : adapterPosition;
        // Example with AdMob: adapter position 17 comes after the ads at 8 and 16, so position is
        // 17 - 17 / 8 = 15. Without AdMob it stays 17.
        if (getItemViewType(adapterPosition) == 0) {
            // Any exception, such as a null user, is printed and the rest of this bind is skipped,
            // including the click listener.
            try {
                ((FollowingViewHolder) holder).nameText.setText(this.items.get(position).getUser().getFull_name());
                ((FollowingViewHolder) holder).usernameText.setText(this.items.get(position).getUser().getUsername());
                // thumbnail(0.2f) asks Glide for a copy at a fifth of the target size to show
                // while the full picture loads. CheckResult is suppressed because the builder's
                // return values go unused.
                @SuppressLint("CheckResult") RequestBuilder<Drawable> with = Glide.with(this.context).load(this.items.get(position).getUser().getProfile_pic_url());
                with.thumbnail(0.2f);
                with.into(((FollowingViewHolder) holder).profileImage);
                ((FollowingViewHolder) holder).followingLayout.setOnClickListener(new FollowingUserClickListener(this, position));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // "0" selects AdMob; otherwise no ad holders are created and the row is a user row
            if (adManager.getValue(AdManager.AD_TYPE).equals("0")) {
                // In this mode onCreateViewHolder built a FollowingAdViewHolder for type 1, so the
                // cast holds while AD_TYPE is unchanged.
                loadTemplateAd(((FollowingAdViewHolder) holder).getTemplateLayout());
            } else {
                // Without AdMob, a row at a multiple of 8 is a plain user row. The instanceof
                // check leaves the row unbound if its holder has another type.
                if (!(holder instanceof FollowingViewHolder)) {
                } else {
                    // Same binding as the type-0 branch. Here position equals adapterPosition,
                    // since this mode has no ad rows.
                    try {
                        ((FollowingViewHolder) holder).nameText.setText(this.items.get(position).getUser().getFull_name());
                        ((FollowingViewHolder) holder).usernameText.setText(this.items.get(position).getUser().getUsername());
                        @SuppressLint("CheckResult") RequestBuilder<Drawable> with = Glide.with(this.context).load(this.items.get(position).getUser().getProfile_pic_url());
                        with.thumbnail(0.2f);
                        with.into(((FollowingViewHolder) holder).profileImage);
                        ((FollowingViewHolder) holder).followingLayout.setOnClickListener(new FollowingUserAltClickListener(this, position));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Holds the views of item_following_user_list that each bind fills. followingLayout receives
     * the tap listener.
     */
    public class FollowingViewHolder
            extends RecyclerView.ViewHolder {
        public RelativeLayout followingLayout;
        public CircleImageView profileImage;
        public TextView nameText;
        public TextView usernameText;

        public FollowingViewHolder(View view) {
            super(view);
            this.followingLayout = view.findViewById(R.id.RLFollowing);
            RelativeLayout profileLayout = view.findViewById(R.id.RLProfile);
            ImageView fav = view.findViewById(R.id.imFav);
            this.profileImage = view.findViewById(R.id.imImage);
            this.nameText = view.findViewById(R.id.tvName);
            this.usernameText = view.findViewById(R.id.tvUserName);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Without AdMob, every view type gets the user layout, which is why type-1 rows can be
        // bound as users.
        if (adManager.getValue(AdManager.AD_TYPE).equals("0")) {

            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_following_user_list, parent, false);
                return new FollowingViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_unified1, parent, false);
                return new FollowingAdViewHolder(view);
            }


        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_following_user_list, parent, false);
            return new FollowingViewHolder(view);

        }

    }

    /**
     * Sends one AdMob native request with the ADMOB_NATIVE_ID unit. The template is made visible
     * only when an ad arrives, so a failed request leaves it as it was.
     */
    public void loadTemplateAd(TemplateFramelayout1 templateLayout) {
        AdLoader.Builder builder = new AdLoader.Builder(context, adManager.getValue(AdManager.ADMOB_NATIVE_ID));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                templateLayout.setVisibility(View.VISIBLE);
                templateLayout.setNativeAd(unifiedNativeAd);
            }
        });


        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Load failures are ignored.
            }
        });

        // Default native options: no custom settings are passed.
        builder.withNativeAdOptions(new NativeAdOptions.Builder().build());

        AdLoader adLoader = builder.build();

        // Each call sends a new request, so every bind of an ad row, recycled ones included, loads
        // its own ad.
        adLoader.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Holds the TemplateFramelayout1 from ad_unified1 that loadTemplateAd fills.
     */
    public class FollowingAdViewHolder extends RecyclerView.ViewHolder {
        TemplateFramelayout1 templateLayout;

        FollowingAdViewHolder(View itemView) {
            super(itemView);
            templateLayout = itemView.findViewById(R.id.my_template);
        }

        public TemplateFramelayout1 getTemplateLayout() {
            return templateLayout;
        }
    }
}
