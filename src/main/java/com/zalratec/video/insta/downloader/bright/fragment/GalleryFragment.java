/*
 * Lists the .png and .jpg files in AppUtils.downloadDir and opens BrGalleryFullViewActivity at the
 * tapped position. loadImages runs on every onStart and on each pull-to-refresh. It builds a fresh
 * list and FileAdapter, sets the adapter first, then fills that list and notifies the adapter.
 * onItemClick sends the same imageFiles list the adapter shows, so the positions match.
 */
package com.zalratec.video.insta.downloader.bright.fragment;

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

public class GalleryFragment extends Fragment implements ItemClickListener {
    public SwipeRefreshLayout swipeRefreshLayout;
    public TextView emptyView;
    /**
     * Set in onAttach and again in onStart; the host must be a BrGalleryActivity or the cast
     * throws ClassCastException.
     */
    private BrGalleryActivity activity;

    public RecyclerView recyclerView;

    private ArrayList<File> imageFiles;
    private FileAdapter galleryAdapter;

    public GalleryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onStart() {
        super.onStart();
        activity = (BrGalleryActivity) getActivity();
        // onStart follows onCreateView, so recyclerView and emptyView exist here, and every return
        // to the fragment rescans the folder.
        loadImages();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BrGalleryActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("m");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        recyclerView = view.findViewById(R.id.rv_fileList);
        swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        emptyView = view.findViewById(R.id.tv_NoResult);
        setupRefresh();
        return view;
    }

    @Override
    public void onItemClick(int index) {
        Intent intent = new Intent(activity, BrGalleryFullViewActivity.class);
        // The whole ArrayList<File> goes as a Serializable extra together with the index, so the
        // full view gets every scanned image and starts from the tapped one.
        intent.putExtra("ImageDataFile", imageFiles);
        intent.putExtra("Position", index);
        activity.startActivity(intent);
    }

    private void loadImages() {
        imageFiles = new ArrayList<>();
        galleryAdapter = new FileAdapter(activity, imageFiles, this);
        recyclerView.setAdapter(galleryAdapter);

        File[] dirFiles = AppUtils.downloadDir.listFiles();

        // When listFiles returns null, the folder could not be listed. The adapter then shows the
        // new empty list, but emptyView keeps whatever visibility it had.
        if (dirFiles != null) {
            for (File file : dirFiles) {
                Uri uri = Uri.fromFile(file);
                // The test is on the end of the file URI and is case-sensitive. "photo.jpg" is
                // kept, while "photo.JPG", "photo.jpeg" and video files are skipped.
                if (uri.toString().endsWith(".png") || uri.toString().endsWith(".jpg"))
                    imageFiles.add(file);
            }

            if (imageFiles.size() > 0) {
                emptyView.setVisibility(View.GONE);
                galleryAdapter.notifyDataSetChanged();
            } else {
                emptyView.setVisibility(View.VISIBLE);
                galleryAdapter.notifyDataSetChanged();
            }
        }
    }

    private void setupRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshGallery();
            }
        });
    }

    public void refreshGallery() {
        loadImages();
        // loadImages runs synchronously, so the spinner can be stopped as soon as it returns.
        swipeRefreshLayout.setRefreshing(false);
    }
}
