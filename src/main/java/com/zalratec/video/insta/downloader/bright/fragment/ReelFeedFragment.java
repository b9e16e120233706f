/*
 * Shows one user's current reel items in a three-column grid, fetched through
 * ApiRequester.fetchFullDetail with the user id from the "m" argument. The feed is loaded in a
 * single request. The observer builds a new StoryItemAdapter from the reply's reel_feed items and
 * installs it, or shows the empty view when there are none. Tapping an item opens
 * BrFullViewActivity with the whole list and the tapped position. There is no scroll listener, so
 * nothing pages, and pull-to-refresh repeats the same request.
 */
package com.zalratec.video.insta.downloader.bright.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalratec.video.insta.downloader.bright.R;
import com.zalratec.video.insta.downloader.bright.activity.BrFullViewActivity;
import com.zalratec.video.insta.downloader.bright.activity.BrStoryFeedDetailActivity;
import com.zalratec.video.insta.downloader.bright.adapter.StoryItemAdapter;
import com.zalratec.video.insta.downloader.bright.api.ApiRequester;
import com.zalratec.video.insta.downloader.bright.interfaces.ItemClickListener;
import com.zalratec.video.insta.downloader.bright.model.detail.FullDetailModel;
import com.zalratec.video.insta.downloader.bright.model.story.ItemModel;
import com.zalratec.video.insta.downloader.bright.util.AppUtils;

import java.util.ArrayList;

import io.reactivex.observers.DisposableObserver;

public class ReelFeedFragment extends Fragment implements ItemClickListener {

    public BrStoryFeedDetailActivity activity;
    public StoryItemAdapter adapter;
    /**
     * Null until the first non-empty reply. Each such reply replaces it rather than appending, and
     * onItemClick reads from it.
     */
    ArrayList<ItemModel> reelItems;
    ApiRequester apiClient;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    public TextView emptyView;
    /**
     * Holds the "m" argument, the user whose current stories are shown. It is sent as
     * StoryFeedFragment sends it, with "" as the last argument.
     */
    String userId = "";

    private void setupRecyclerView() {
        // GridLayoutManager extends LinearLayoutManager, so it can be held as one, and
        // setOrientation below applies to the grid.
        LinearLayoutManager layoutManager = new GridLayoutManager(this.activity, 3);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setNestedScrollingEnabled(false);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // The grid has no adapter until a reply arrives, because the adapter is only built in
        // onNext.
        loadFeed();
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                ReelFeedFragment.this.refreshFeed();
            }
        });
    }

    public static ReelFeedFragment newInstance(String userId) {
        ReelFeedFragment reelFeedFragment = new ReelFeedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("m", userId);
        reelFeedFragment.setArguments(bundle);
        return reelFeedFragment;
    }


    private void loadFeed() {
        try {
            if (new AppUtils(this.activity).isNetworkAvailable()) {
                if (this.apiClient != null) {
                    // The spinner is turned on only when a request is actually sent; the offline
                    // path shows a message and leaves it alone.
                    this.swipeRefresh.setRefreshing(true);
                    this.apiClient.fetchFullDetail(this.feedObserver, this.userId, "");
                    return;
                }
                return;
            }
            AppUtils.showMessage(this.activity, this.activity.getResources().getString(R.string.no_internet_connection));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshFeed() {
        // The swipe spinner is cleared as soon as loadFeed returns, and each observer callback
        // clears it again when the reply comes.
        loadFeed();
        this.swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.activity = (BrStoryFeedDetailActivity) getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (BrStoryFeedDetailActivity)context;
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(this.activity, BrFullViewActivity.class);
        // "Story" is "1" here, while the posts grid sends "0". The list goes to putExtra as a
        // Serializable ArrayList, so every ItemModel in it must serialize.
        intent.putExtra("Code", "" + this.reelItems.get(position).getCode());
        intent.putExtra("Story", "1");
        intent.putExtra("StoryList", this.reelItems);
        intent.putExtra("Position", position);
        this.activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            // getString returns null when the key is missing, which would replace the "" default.
            this.userId = getArguments().getString("m");
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_story, viewGroup, false);
        // apiClient must be set before setupRecyclerView, since loadFeed sends nothing while it is
        // null.
        this.apiClient = ApiRequester.getInstance(this.activity);
        ProgressBar progressBar = inflate.findViewById(R.id.pr_loading_bar);
        this.recyclerView = inflate.findViewById(R.id.rvList);
        this.swipeRefresh = inflate.findViewById(R.id.swiperefresh);
        this.emptyView = inflate.findViewById(R.id.tv_NoResult);
        setupRecyclerView();
        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reply still on its way finds the observer disposed and leaves the views alone
        this.feedObserver.dispose();
    }

    private DisposableObserver<FullDetailModel> feedObserver = new DisposableObserver<FullDetailModel>() {
        @Override
        public void onNext(FullDetailModel fullDetailModel) {
            if (isDisposed()) {
                return;
            }
            ReelFeedFragment.this.swipeRefresh.setRefreshing(false);
            try {
                // A reply without reel_feed or its items throws inside the try and is only
                // printed, leaving the grid and the empty view as they were.
                if (fullDetailModel.getReel_feed().getItems().size() > 0) {
                    ReelFeedFragment.this.emptyView.setVisibility(View.GONE);
                    // The reply's own list is used and a new adapter is set each time, so a
                    // refresh replaces the grid rather than adding to it.
                    ReelFeedFragment.this.reelItems = fullDetailModel.getReel_feed().getItems();
                    ReelFeedFragment.this.adapter = new StoryItemAdapter(ReelFeedFragment.this.activity, ReelFeedFragment.this.reelItems, ReelFeedFragment.this);
                    ReelFeedFragment.this.recyclerView.setAdapter(ReelFeedFragment.this.adapter);
                    return;
                }
                // An empty reel shows the empty view but keeps any adapter and items already set.
                ReelFeedFragment.this.emptyView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onComplete() {
            if (isDisposed()) {
                return;
            }
            ReelFeedFragment.this.swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onError(Throwable th) {
            if (isDisposed()) {
                return;
            }
            ReelFeedFragment.this.swipeRefresh.setRefreshing(false);
            th.printStackTrace();
        }
    };
}
