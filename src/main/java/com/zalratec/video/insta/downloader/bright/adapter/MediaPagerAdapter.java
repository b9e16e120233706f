/*
 * Builds ViewPager pages for a list of FullViewModel items. Each page shows the item's image
 * through Glide. A video item also gets a play button that reveals a VideoView and streams the
 * item's video URL with a MediaController. instantiateItem inflates a new view, adds it to the
 * container and returns that view as the page key, which is why isViewFromObject compares by
 * identity and destroyItem removes the same object. Page state is not saved or restored.
 */
package com.zalratec.video.insta.downloader.bright.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalratec.video.insta.downloader.bright.R;
import com.zalratec.video.insta.downloader.bright.model.FullViewModel;

import java.util.ArrayList;

public class MediaPagerAdapter extends PagerAdapter {

    /**
     * Read by position in instantiateItem and again on each play click, so the list must still
     * hold that position when the button is pressed.
     */
    public ArrayList<FullViewModel> items;
    public Context context;

    public MediaPagerAdapter(ArrayList<FullViewModel> items, Context context) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself, so identity is enough to
        // match them.
        return view == object;
    }

    @SuppressLint("WrongConstant")
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's layout attributes are not applied here; the
        // pager receives the view through addView further down.
        View view = layoutInflater.inflate(R.layout.slidingimages_layout, null);
        ImageView imageView = view.findViewById(R.id.im_fullViewImage);
        final ImageView mediaPlay = view.findViewById(R.id.im_vpPlay);
        final VideoView videoView = view.findViewById(R.id.videoView);
        // The play button appears only for video items.
        if (items.get(position).isVideo()) {
            mediaPlay.setVisibility(View.VISIBLE);
        } else {
            mediaPlay.setVisibility(View.GONE);
        }
        // The image loads for every item, video or not, and DiskCacheStrategy.ALL keeps both the
        // fetched data and the decoded result in Glide's disk cache.
        Glide.with(context).load(items.get(position).getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);

        mediaPlay.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {

                // The VideoView stays hidden until a click and goes back to GONE in onCompletion;
                // if parsing or setup throws, the exception is only printed and the view stays
                // visible.
                videoView.setVisibility(View.VISIBLE);
                try {
                    MediaController mediaController = new MediaController(context);
                    mediaController.setAnchorView(videoView);
                    Uri videoUri = Uri.parse(items.get(position).getVideoUrl());
                    videoView.setMediaController(mediaController);
                    videoView.setVideoURI(videoUri);
                    // Playback is started before the listeners are set; the prepared listener does
                    // nothing, and the completion listener hides the view again.
                    videoView.start();
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                        }
                    });
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            videoView.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
        container.addView(view, 0);
        return view;
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null gives the pager nothing to keep for this adapter, and restoreState
        // ignores whatever it is handed.
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
