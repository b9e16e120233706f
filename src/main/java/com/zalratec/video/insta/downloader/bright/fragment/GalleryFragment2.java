/*
 * Lists the .mp4 files in AppUtils.downloadDir and shows a no-result text when none match.
 * onCreateView inflates the layout and wires pull-to-refresh. onStart and each pull call
 * loadFiles, which replaces both the list and the adapter. A tap opens BrGalleryFullViewActivity
 * with the whole list and the tapped index. The host must be a BrGalleryActivity, since onAttach
 * and onStart cast it.
 */
package com.zalratec.video.insta.downloader.bright.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalratec.video.insta.downloader.bright.R;
import com.zalratec.video.insta.downloader.bright.activity.BrGalleryActivity;
import com.zalratec.video.insta.downloader.bright.activity.BrGalleryFullViewActivity;
import com.zalratec.video.insta.downloader.bright.adapter.FileAdapter;
import com.zalratec.video.insta.downloader.bright.interfaces.ItemClickListener;
import com.zalratec.video.insta.downloader.bright.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class GalleryFragment2 extends Fragment implements ItemClickListener {
    private BrGalleryActivity activity;
    private FileAdapter adapter;
    private ArrayList<File> files;
    public RecyclerView recyclerView;
    public TextView noResultView;
    public SwipeRefreshLayout swipeRefresh;


    /**
     * Needs swipeRefresh already found, so it is only called from onCreateView after findViewById.
     */
    private void setupSwipeRefresh() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                refreshFiles();
            }
        });
    }

    // Rebuilds the list with the .mp4 files of the download folder
    @SuppressLint({"WrongConstant"})
    private void loadFiles() {
        // A new list and adapter on every load keep the list that onItemClick sends equal to what
        // the adapter shows. The adapter gets this fragment as its click listener.
        files = new ArrayList<>();
        adapter = new FileAdapter(activity, files, this);
        recyclerView.setAdapter(adapter);
        // listFiles gives null when the folder is missing or unreadable. The new adapter then
        // stays empty and noResultView keeps its previous visibility. Otherwise the entry order is
        // whatever the file system returns.
        File[] listFiles = AppUtils.downloadDir.listFiles();
        if (null != listFiles) {
            for (File file : listFiles) {
                // The test is case-sensitive on the URI's end: "clip.mp4" is kept, while
                // "clip.MP4" and "clip.mp4.part" are skipped.
                if (Uri.fromFile(file).toString().endsWith(".mp4")) {
                    files.add(file);
                }
            }
            if (files.size() > 0) {
                noResultView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                return;
            }
            // Reached when the folder exists but holds no matching file.
            noResultView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    public void refreshFiles() {
        loadFiles();
        // loadFiles runs synchronously, so the spinner stops only after the list is rebuilt.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-read on each start, though onAttach has already set it. A host of another type throws
        // ClassCastException.
        activity = (BrGalleryActivity) getActivity();
        loadFiles();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BrGalleryActivity) context;
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(activity, BrGalleryFullViewActivity.class);
        // The ArrayList goes in as a Serializable extra, and "Position" indexes into it.
        intent.putExtra("ImageDataFile", files);
        intent.putExtra("Position", position);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            getArguments().getString("m");
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View inflate = layoutInflater.inflate(R.layout.fragment_history, viewGroup, false);
        recyclerView = inflate.findViewById(R.id.rv_fileList);
        swipeRefresh = inflate.findViewById(R.id.swiperefresh);
        noResultView = inflate.findViewById(R.id.tv_NoResult);
        setupSwipeRefresh();
        return inflate;
    }
}
