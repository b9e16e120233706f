/*
 * Binds UserModel rows (full name, username, Glide profile picture, favorite icon) into a
 * RecyclerView. When the AD_TYPE setting is "0", it mixes AdMob native ad rows in among them.
 * getItemCount, getItemViewType and onBindViewHolder must agree on one layout: ad rows at
 * positions 8, 16, 24 and so on, with every other position mapped back to an index in users. Row
 * taps go through FollowClickListener or FollowingClickListener, which show an interstitial before
 * the UserClickListener hears of it. Favorite-icon taps go straight to FavUserClickInterface.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.zalratec.video.insta.downloader.bright.Ads.AdManager;
import com.zalratec.video.insta.downloader.bright.Ads.TemplateFramelayout1;
import com.zalratec.video.insta.downloader.bright.R;
import com.zalratec.video.insta.downloader.bright.favorite.FavoriteDatabase;
import com.zalratec.video.insta.downloader.bright.interfaces.FavUserClickInterface;
import com.zalratec.video.insta.downloader.bright.interfaces.UserClickListener;
import com.zalratec.video.insta.downloader.bright.model.story.UserModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class FollowingUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared with the click callbacks, which look users up by index when they fire.
     */
    public ArrayList<UserModel> users;
    public UserClickListener listener;
    private Context context;
    /**
     * Replaced by a new FavoriteDatabase on every user-row bind, so it holds whichever one was
     * made last.
     */
    FavoriteDatabase favoriteDao;
    FavUserClickInterface favClickListener;
    /**
     * Built in the constructor. AD_TYPE from it chooses the row layout, and ADMOB_NATIVE_ID
     * supplies the native ad unit.
     */
    AdManager adConfig;

    @Override
    public int getItemCount() {
        // A null list gives no rows at all, ad rows included.
        if (this.users == null) {
            return 0;
        }
        // With ad type "0", one ad row stands before the 9th user and after every 7 more
        if (adConfig.getValue(AdManager.AD_TYPE).equals("0")) {
            // For 16 users: 16 + 14 / 7 = 18 rows, with ads at positions 8 and 16. For 8 users: 8
            // + 6 / 7 = 8, so no ad, because position 8 would lie past the last row.
            return this.users.size() + Math.max(0, this.users.size() - 2) / 7;
        }
        return this.users.size();
    }

    public FollowingUserAdapter(Context context, ArrayList<UserModel> users, UserClickListener listener
            ,FavUserClickInterface favClickListener) {
        this.context = context;
        this.users = users;
        this.listener = listener;
        this.favClickListener = favClickListener;
        // Must be set here, since getItemCount and getItemViewType use it from the first layout
        // pass.
        adConfig = new AdManager(context);
    }

    // With ad type "0", every eighth row after the first is a native ad slot
    @Override
    public int getItemViewType(int position) {
        if (adConfig.getValue(AdManager.AD_TYPE).equals("0")) {
            // Position 0 gives 0, and 8, 16, 24 give 1. Ad rows are added to the count, on top
            // of the users.
            return position > 0 && position % 8 == 0 ? 1 : 0;
        } else {
            // Other ad types use a single view type, so every row is a user row.
            return 0;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // View type 1 only comes up in mode "0", so only this branch inflates ad_unified1.
        if (adConfig.getValue(AdManager.AD_TYPE).equals("0")) {
            if (viewType == 0) {
                return new UserViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_following_user_list, viewGroup, false));
            } else {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_unified1, viewGroup, false);
                return new AdViewHolder(v);
            }
        } else {
            return new UserViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_following_user_list, viewGroup, false));
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // AD_TYPE is read again here. Both branches bind user rows the same way and differ only in
        // which click listener the row gets. i is the user's index in users, without the ad rows.
        int i = adConfig.getValue(AdManager.AD_TYPE).equals("0") ? position - position / 8 : position;
        if (adConfig.getValue(AdManager.AD_TYPE).equals("0")) {
            // Position 9 maps to i = 9 - 1 = 8, and position 17 to i = 17 - 2 = 15.
            if (getItemViewType(position) == 0) {
                try {
                    // The user index, not the row position, is captured for both click listeners,
                    // so taps report the right user despite the ad rows.
                    final int pos = i;
                    favoriteDao = new FavoriteDatabase(context);
                    ((UserViewHolder) viewHolder).fullName.setText(this.users.get(i).getFull_name());
                    ((UserViewHolder) viewHolder).userName.setText(this.users.get(i).getUsername());
                    // thumbnail(0.2f) has Glide show a 20%-size load of the same picture while the
                    // full one arrives.
                    RequestBuilder<Drawable> requestBuilder = Glide.with(this.context).load(this.users.get(i).getProfile_pic_url());
                    requestBuilder.thumbnail(0.2f);
                    requestBuilder.into(((UserViewHolder) viewHolder).profileImage);
                    ((UserViewHolder) viewHolder).favIcon.setVisibility(View.VISIBLE);

                    // Favorites are looked up by the user's pk turned into a String, and the icon
                    // is set in both cases because holders are reused.
                    if (favoriteDao.isFavorite(String.valueOf(users.get(i).getPk())))
                        ((UserViewHolder) viewHolder).favIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_home_like));
                    else
                        ((UserViewHolder) viewHolder).favIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_home_unlike_dark));


                    ((UserViewHolder) viewHolder).followingLayout.setOnClickListener(new FollowClickListener(this, pos));
                    ((UserViewHolder) viewHolder).favIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Favorite taps skip the interstitial. The UserModel is read from
                            // users at tap time.
                            favClickListener.onFavClick(pos, users.get(pos));
                        }
                    });
                } catch (Exception e) {
                    // Any exception stops binding where it happened, and the row keeps whatever
                    // earlier views were already set, including data from a recycled holder.
                    e.printStackTrace();
                }
            } else if (getItemViewType(position) == 1) {
                AdViewHolder vh = (AdViewHolder) viewHolder;
                // Every bind of an ad row, scrolling back included, starts a new native ad
                // request.
                loadNativeAd(vh.getTemplate());


            }
        } else {
            // In this mode getItemViewType returns 0 for any argument, so every row is bound as a
            // user row.
            if (getItemViewType(i) == 0) {
                try {
                    final int pos = i;
                    favoriteDao = new FavoriteDatabase(context);
                    ((UserViewHolder) viewHolder).fullName.setText(this.users.get(i).getFull_name());
                    ((UserViewHolder) viewHolder).userName.setText(this.users.get(i).getUsername());
                    RequestBuilder<Drawable> requestBuilder = Glide.with(this.context).load(this.users.get(i).getProfile_pic_url());
                    requestBuilder.thumbnail(0.2f);
                    requestBuilder.into(((UserViewHolder) viewHolder).profileImage);
                    ((UserViewHolder) viewHolder).favIcon.setVisibility(View.VISIBLE);

                    if (favoriteDao.isFavorite(String.valueOf(users.get(i).getPk())))
                        ((UserViewHolder) viewHolder).favIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_home_like));
                    else
                        ((UserViewHolder) viewHolder).favIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_home_unlike_dark));


                    ((UserViewHolder) viewHolder).followingLayout.setOnClickListener(new FollowingClickListener(this, pos));
                    ((UserViewHolder) viewHolder).favIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Favorite taps skip the interstitial here too, and the UserModel is
                            // read at tap time.
                            favClickListener.onFavClick(pos, users.get(pos));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Holds the views of item_following_user_list, which onBindViewHolder fills and wires to click
     * handlers.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout followingLayout;
        public ImageView favIcon;
        public CircleImageView profileImage;
        public TextView fullName;
        public TextView userName;

        public UserViewHolder(@NonNull View v) {
            super(v);
            followingLayout = v.findViewById(R.id.RLFollowing);
            RelativeLayout rlProfile = v.findViewById(R.id.RLProfile);
            favIcon = v.findViewById(R.id.imFav);
            profileImage = v.findViewById(R.id.imImage);
            fullName = v.findViewById(R.id.tvName);
            userName = v.findViewById(R.id.tvUserName);
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {

        /**
         * Native ad view that loadNativeAd fills once an ad arrives.
         */
        TemplateFramelayout1 template;
        AdViewHolder(@NonNull View v) {
            super(v);
            template = v.findViewById(R.id.my_template);
        }

        public TemplateFramelayout1 getTemplate() {
            return template;
        }
    }

    /**
     * Requests one native ad with the ADMOB_NATIVE_ID setting and shows it in the given template.
     */
    public void loadNativeAd(final TemplateFramelayout1 template) {

        // The ad unit ID is read from AdManager on each call.
        AdLoader.Builder builder = new AdLoader.Builder(context, adConfig.getValue(AdManager.ADMOB_NATIVE_ID));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                // The template is made visible only when an ad has loaded.
                template.setVisibility(View.VISIBLE);
                template.setNativeAd(nativeAd);
            }
        });

        // Failures are ignored, so a failed load leaves the template unchanged and nothing retries
        // it here.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
        // One request per call, built with default settings.
        adLoader.loadAd(new AdRequest.Builder().build());
    }


}
