/*
 * Binds a list of FavModel entries to rows of item_following_user_list. Each row shows the full
 * name and username, loads the profile picture through Glide, and always shows the like icon.
 * Tapping the like icon calls the activity's onFavoriteClicked at once. Tapping the row first
 * shows an interstitial ad, picked by the stored AD_TYPE value, and only when that ad is closed or
 * dismissed does the activity's openStoryDetail receive the row's position and the item found at
 * that position. The position is captured when the row is bound, and the item is looked up in
 * items only later, when the callback runs.
 */
package com.zalratec.video.insta.downloader.bright.adapter;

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
import com.zalratec.video.insta.downloader.bright.Ads.AdManager;
import com.zalratec.video.insta.downloader.bright.Ads.AdMobInterstitialManager;
import com.zalratec.video.insta.downloader.bright.Ads.FacebookInterstitialManager;
import com.zalratec.video.insta.downloader.bright.R;
import com.zalratec.video.insta.downloader.bright.activity.BrFavoriteActvity;
import com.zalratec.video.insta.downloader.bright.model.FavModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Row taps go through the ad managers and the BrFavoriteActvity passed in; nothing in this class
 * changes the list.
 */
public class FavoriteAdapter extends RecyclerView.Adapter <FavoriteAdapter.FavoriteViewHolder> {
    private Context context;

    /**
     * Public and read again by the nested ad callbacks through adapter.items, so the callbacks see
     * whatever the list holds when the ad ends, not when the row was bound.
     */
    public ArrayList<FavModel> items;
    BrFavoriteActvity activity;
    /**
     * Assigned only in onCreateViewHolder; a row can be clicked only after a holder exists, so the
     * click listener never runs before this is set.
     */
    AdManager adManager;



    public FavoriteAdapter(Context context, ArrayList<FavModel> items, BrFavoriteActvity activity) {
        this.context = context;
        this.items = items;
        this.activity = activity;
    }



    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never asked to index into it.
        return items == null ? 0 : items.size();
    }

    public class FavoriteViewHolder extends RecyclerView.ViewHolder {
        public TextView fullNameText, usernameText;
        public CircleImageView profileImage;
        public ImageView likeIcon;
        public RelativeLayout followingLayout;


        public FavoriteViewHolder(View itemView) {
            super(itemView);
            followingLayout = itemView.findViewById(R.id.RLFollowing);
            RelativeLayout rlProfile = itemView.findViewById(R.id.RLProfile);
            likeIcon = itemView.findViewById(R.id.imFav);
            profileImage = itemView.findViewById(R.id.imImage);
            fullNameText = itemView.findViewById(R.id.tvName);
            usernameText = itemView.findViewById(R.id.tvUserName);
        }
    }

    @Override
    public void onBindViewHolder(FavoriteViewHolder holder, int position) {
        // Any exception while binding is printed and swallowed, so a recycled row keeps whatever
        // the earlier steps had already set.
        try {
            holder.fullNameText.setText(items.get(position).getFull_name());
            holder.usernameText.setText(items.get(position).getUsername());
            RequestBuilder<Drawable> img = Glide.with(context).load(items.get(position).getProfile_pic_url());
            // Asks Glide for a preview at 0.2 of the target size on the same builder, before
            // into() starts the load.
            img.thumbnail(0.2f);

            img.into(holder.profileImage);

            // Set again on every bind because holders are reused across rows.
            holder.likeIcon.setVisibility(View.VISIBLE);
            holder.likeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_home_like));
            // A new listener is made on each bind so that it carries this row's current position.
            holder.followingLayout.setOnClickListener(new FavoriteClickListener(this, position));


            holder.likeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onFavoriteClicked(position, items.get(position));
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each new holder creates a fresh AdManager and replaces the shared field, so all
        // listeners read the most recent one.
        adManager=new AdManager(context);
        return new FavoriteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_following_user_list, parent, false));
    }

    class FavoriteClickListener implements View.OnClickListener {
        private final FavoriteAdapter adapter;
        private final int position;

        FavoriteClickListener(FavoriteAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Only the exact string "0" selects the AdMob manager; any other value, such as "1",
            // goes to the Facebook manager.
            if (adManager.getValue(AdManager.AD_TYPE).equals("0")) {
                AdMobInterstitialManager.getInstance().showAd(new FavoriteAdCallback(this));
            } else {
                FacebookInterstitialManager.getInstance().showAd(new FavoriteDismissCallback(this));
            }
        }

        /**
         * Runs once the AdMob ad closes and opens the story detail for the position captured at
         * bind time.
         */
        class FavoriteAdCallback implements AdMobInterstitialManager.CloseCallback {
            private final FavoriteClickListener clickListener;

            FavoriteAdCallback(FavoriteClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onClosed() {
                BrFavoriteActvity activity = clickListener.adapter.activity;
                activity.openStoryDetail(clickListener.position, clickListener.adapter.items.get(clickListener.position));
            }
        }

        /**
         * Does the same as FavoriteAdCallback, but is fired when the Facebook interstitial is
         * dismissed.
         */
        class FavoriteDismissCallback implements FacebookInterstitialManager.DismissCallback {
            private final FavoriteClickListener clickListener;

            FavoriteDismissCallback(FavoriteClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onDismissed() {
                BrFavoriteActvity activity = clickListener.adapter.activity;
                activity.openStoryDetail(clickListener.position, clickListener.adapter.items.get(clickListener.position));
            }
        }

    }

}
