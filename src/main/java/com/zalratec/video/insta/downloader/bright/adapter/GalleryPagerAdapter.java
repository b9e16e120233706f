/*
 * Shows local files full screen in a ViewPager, one page per File, each loaded by Glide from its
 * path. Each page has play, share and delete buttons. Play appears only for ".mp4" names and opens
 * the file in an outside player. Share picks video or image sharing from the extension. A
 * successful delete is reported to the hosting BrGalleryFullViewActivity with its index.
 */
package com.zalratec.video.insta.downloader.bright.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.zalratec.video.insta.downloader.bright.R;
import com.zalratec.video.insta.downloader.bright.activity.BrGalleryFullViewActivity;
import com.zalratec.video.insta.downloader.bright.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class GalleryPagerAdapter extends PagerAdapter {
    public ArrayList<File> files;
    public Context context;
    private LayoutInflater inflater;
    /**
     * Receives onItemDeleted, because the adapter itself never removes entries from files.
     */
    BrGalleryFullViewActivity activity;
    public GalleryPagerAdapter(Context context2, ArrayList<File> files2,BrGalleryFullViewActivity Activity) {
        this.context = context2;
        this.files = files2;
        this.activity = Activity;
        this.inflater = LayoutInflater.from(context2);
    }

    @Override
    public int getCount() {
        return this.files.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // instantiateItem returns the page View itself as its key, so a page matches only its own
        // view.
        return view.equals(o);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The page index is captured once for all three button handlers. getItemPosition keeps it
        // current by forcing pages to be rebuilt.
        final int pos = position;
        View view = this.inflater.inflate(R.layout.slidingimages_layout, container, false);
        ImageView imPlay = view.findViewById(R.id.im_vpPlay);
        ImageView imShare = view.findViewById(R.id.im_share);
        ImageView imdelete = view.findViewById(R.id.im_delete);
        Glide.with(this.context).load(this.files.get(position).getPath()).into((ImageView) view.findViewById(R.id.im_fullViewImage));
        container.addView(view, 0);
        // The extension is taken from the last dot on, so the name must contain a dot. The match
        // is case-sensitive, so ".MP4" is treated as an image.
        if (this.files.get(position).getName().substring(this.files.get(position).getName().lastIndexOf(".")).equals(".mp4")) {
            imPlay.setVisibility(View.VISIBLE);
        } else {
            imPlay.setVisibility(View.GONE);
        }
        imPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v){
                // Players get the file through this app's FileProvider, with leave to read it
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", files.get(pos)), "video/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            }
        });
        imdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If delete returns false, nothing is reported and the page stays as it is.
                if (files.get(pos).delete()) {
                    activity.onItemDeleted(pos);
                }
            }
        });
        imShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same case-sensitive last-dot extension test as the play-button check.
                if (files.get(pos).getName().substring(files.get(pos).getName().lastIndexOf(".")).equals(".mp4")) {
                    AppUtils.shareVideo(context, files.get(pos).getPath());
                } else {
                    AppUtils.shareImage(context, files.get(pos).getPath());
                }
            }
        });
        return view;
    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved, and restoreState matches by doing nothing.
        return null;
    }

    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // -2 is PagerAdapter.POSITION_NONE: on notifyDataSetChanged every page is destroyed and
        // rebuilt, so after a delete the captured indices line up with files again.
        return -2;
    }
}
