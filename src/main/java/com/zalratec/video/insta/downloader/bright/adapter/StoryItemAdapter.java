/*
 * Shows ItemModel entries as thumbnail rows in a RecyclerView, each loaded by Glide from the first
 * image candidate, with a camera icon shown for media type 2. A tap goes to StoryClickListener,
 * which shows an interstitial and then reports the row index to ItemClickListener. adConfig is
 * created in onCreateViewHolder rather than the constructor, so it stays null until the first
 * holder is made.
 */
package com.zalratec.video.insta.downloader.bright.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalratec.video.insta.downloader.bright.R;
import com.zalratec.video.insta.downloader.bright.Ads.AdManager;
import com.zalratec.video.insta.downloader.bright.interfaces.ItemClickListener;
import com.zalratec.video.insta.downloader.bright.model.story.ItemModel;

import java.util.ArrayList;

public class StoryItemAdapter extends RecyclerView.Adapter<StoryItemAdapter.StoryViewHolder> {
    private Context context;
    private ArrayList<ItemModel> items;
    private LayoutInflater inflater;
    public ItemClickListener listener;

    AdManager adConfig;

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    public StoryItemAdapter(Context context, ArrayList<ItemModel> items, ItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull StoryViewHolder holder, int position) {
        ItemModel model = this.items.get(position);
        try {
            // Both branches set the icon's visibility because holders are reused, and a recycled
            // row could otherwise keep the other state.
            if (model.getMedia_type() == 2) {
                holder.cameraIcon.setVisibility(View.VISIBLE);
            } else {
                holder.cameraIcon.setVisibility(View.GONE);
            }

            // Uses the first candidate of image_versions2. A missing or empty candidate list
            // throws, and the catch below clears the image a recycled row still shows.
            Glide.with(this.context).load(model.getImage_versions2().getCandidates().get(0).getUrl()).into(holder.image);

        } catch (Exception e) {
            Glide.with(this.context).clear(holder.image);
        }
        // Set outside the try, so the row can be tapped even when its image failed. The bind-time
        // position is captured.
        holder.mainLayout.setOnClickListener(new StoryClickListener(this, position));
    }

    @NonNull
    @Override
    public StoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        // A new AdManager is made for each holder, and the field keeps the latest one.
        adConfig = new AdManager(context);

        if (this.inflater == null) {
            this.inflater = LayoutInflater.from(viewGroup.getContext());
        }
        return new StoryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.items_file_view, viewGroup, false));
    }

    public class StoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView cameraIcon;
        public ImageView image;
        public RelativeLayout mainLayout;

        public StoryViewHolder(@NonNull View v) {
            super(v);
            this.cameraIcon = v.findViewById(R.id.ivCameraIcon);
            this.image = v.findViewById(R.id.iv_image);
            this.mainLayout = v.findViewById(R.id.rl_main);
            TextView fileName = v.findViewById(R.id.tv_fileName);
        }
    }
}
