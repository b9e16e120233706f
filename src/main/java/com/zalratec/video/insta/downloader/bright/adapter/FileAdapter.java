/*
 * Shows a list of local files as previews that Glide loads from each file's path, and puts a
 * camera icon on rows whose name ends in ".mp4". A row tap first shows an interstitial ad, chosen
 * by the stored AD_TYPE value, and when that ad is closed or dismissed it hands the row position
 * to the ItemClickListener given at construction. The adapter itself never opens or changes the
 * files, and the listener decides what a position means against its own copy of the data.
 */
package com.zalratec.video.insta.downloader.bright.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalratec.video.insta.downloader.bright.Ads.AdManager;
import com.zalratec.video.insta.downloader.bright.Ads.AdMobInterstitialManager;
import com.zalratec.video.insta.downloader.bright.Ads.FacebookInterstitialManager;
import com.zalratec.video.insta.downloader.bright.R;
import com.zalratec.video.insta.downloader.bright.interfaces.ItemClickListener;

import java.io.File;
import java.util.ArrayList;

public class FileAdapter extends RecyclerView.Adapter <FileAdapter.FileViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList <File> files;
    /**
     * Set in onCreateViewHolder and read by every FileClickListener; no row can be tapped before
     * at least one holder is created.
     */
    AdManager adManager;

    /**
     * Public so the nested ad callbacks can reach it through adapter.listener once the ad ends.
     */
    public ItemClickListener listener;

    public FileAdapter(Context context, ArrayList <File> files,
                       ItemClickListener listener) {
        this.context = context;
        this.files = files;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so no bind is attempted.
        return files == null ? 0 : this.files.size();
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Replaced each time a holder is created; all click listeners share whichever instance is
        // current.
        adManager=new AdManager(context);

        if (this.inflater == null) {
            this.inflater = LayoutInflater.from(parent.getContext());
        }
        return new FileViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.items_file_view, parent, false));
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, final int position) {
        // Read outside the try, so a position outside the list throws out of onBindViewHolder
        // instead of being swallowed.
        File file = files.get(position);
        try {
            // A name without a dot is taken whole, so its row shows no camera icon and still gets
            // its own thumbnail.
            String ext = file.getName().substring(Math.max(0, file.getName().lastIndexOf(".")));

            // The match is exact and case-sensitive: "a.b.mp4" gives ".mp4" and shows the icon,
            // while "clip.MP4" gives ".MP4" and hides it.
            if (ext.equals(".mp4")) {
                holder.cameraIcon.setVisibility(View.VISIBLE);
            } else {
                holder.cameraIcon.setVisibility(View.GONE);

            }
            // Images and videos are both passed to Glide by path; for a video Glide draws a frame
            // as the preview.
            Glide.with(context).load(file.getPath()).into(holder.imageView);
        } catch (Exception e) {

        }


        // Attached outside the try, so a row stays clickable even when its preview failed to load.
        holder.rootLayout.setOnClickListener(new FileClickListener(this, position));

    }

    /**
     * Keeps the adapter and the bound position so the ad callbacks can report the tap after the ad
     * ends.
     */
    class FileClickListener implements View.OnClickListener {
        private final FileAdapter adapter;
        private final int position;

        FileClickListener(FileAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Only the exact string "0" picks AdMob; every other value falls to the Facebook
            // interstitial.
            if (adManager.getValue(AdManager.AD_TYPE).equals("0")) {
                AdMobInterstitialManager.getInstance().showAd(new FileAdCallback(this));
            } else {
                FacebookInterstitialManager.getInstance().showAd(new FileDismissCallback(this));
            }
        }

        class FileAdCallback implements AdMobInterstitialManager.CloseCallback {
            private final FileClickListener clickListener;

            FileAdCallback(FileClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onClosed() {
                // Reports the position fixed when the row was bound, not a fresh lookup.
                clickListener.adapter.listener.onItemClick(clickListener.position);

            }
        }

        class FileDismissCallback implements FacebookInterstitialManager.DismissCallback {
            private final FileClickListener clickListener;

            FileDismissCallback(FileClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onDismissed() {
                // Same hand-off as FileAdCallback, fired when the Facebook ad is dismissed.
                clickListener.adapter.listener.onItemClick(clickListener.position);

            }
        }

    }

    public class FileViewHolder extends RecyclerView.ViewHolder {
        public ImageView cameraIcon;
        public ImageView imageView;
        public RelativeLayout rootLayout;
        private TextView tvFileName;


        public FileViewHolder(View convertView) {
            super(convertView);
            cameraIcon = convertView.findViewById(R.id.ivCameraIcon);
            imageView = convertView.findViewById(R.id.iv_image);
            rootLayout = convertView.findViewById(R.id.rl_main);
            tvFileName = convertView.findViewById(R.id.tv_fileName);

        }
    }
}
