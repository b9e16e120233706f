/*
 * Drives a paged three-column grid fetched through ApiRequester.fetchFullDetail, keyed by the user
 * id from the "m" argument and by the nextMaxId cursor. setupRecyclerView builds the adapter over
 * storyItems and sends the first request. Later requests come from pull-to-refresh through
 * refreshFeed, and from scrolling to the last row while hasMoreItems is set. Every reply returns
 * to the one feedObserver, which replaces the list when pageNumber is 0 and appends otherwise,
 * then stores more_available and next_max_id for the next page. onDestroy disposes that observer.
 */
package com.zalratec.video.insta.downloader.bright.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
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

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

/**
 * Grid of a user's posts. Items load in pages through ApiRequester and are
 * appended as they arrive.
 */
public class StoryFeedFragment extends Fragment implements ItemClickListener {

    private BrStoryFeedDetailActivity activity;
    public StoryItemAdapter adapter;
    /**
     * Created once per view and filled in place; the adapter and onItemClick both read this same
     * list.
     */
    ArrayList<ItemModel> storyItems;
    ApiRequester apiClient;
    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    public TextView emptyView;
    public int firstVisibleItem;
    public int visibleItemCount;
    public int totalItemCount;
    /**
     * Paging cursor: "" on the first request and after refreshFeed, then the reply's next_max_id
     * whenever that value is not null.
     */
    String nextMaxId = "";
    String userId = "";
    /**
     * Pages loaded by this fragment. A value of 0 means the next non-empty response replaces the
     * list instead of appending to it.
     */
    public int pageNumber = 0;
    /**
     * Cleared before each scroll-triggered request and set again from the response, or when the
     * request fails or is not sent, so scrolling starts at most one load at a time.
     */
    boolean hasMoreItems = false;


    @SuppressLint("WrongConstant")
    private void setupRecyclerView() {
        storyItems = new ArrayList<>();
        // Three items per row. The scroll check below counts items, not rows, so the end-of-list
        // test behaves the same as in a plain list.
        final GridLayoutManager layoutManager = new GridLayoutManager(this.activity, 3);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setNestedScrollingEnabled(false);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        this.adapter = new StoryItemAdapter(this.activity, this.storyItems, this);
        this.recyclerView.setAdapter(this.adapter);
        // The spinner is turned on before the first load. onNext, onComplete and onError each turn
        // it off, as does the offline path of loadFeed.
        this.swipeRefresh.setRefreshing(true);
        loadFeed();
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                StoryFeedFragment.this.refreshFeed();
            }
        });
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    // Worked example: with 30 items loaded, first visible item 18 and 12 items on
                    // screen, 18 + 12 = 30 ≥ 30, so the next page is requested.
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // Load the next page once the end of the list is reached
                    if (hasMoreItems && firstVisibleItem + visibleItemCount >= totalItemCount) {
                        hasMoreItems = false;
                        // The bottom progress bar marks a page load; the first load and
                        // pull-to-refresh show the swipe spinner instead.
                        progressBar.setVisibility(View.VISIBLE);
                        loadFeed();
                    }
                }
            }
        });
    }

    /**
     * The "m" argument is read back into userId and sent with every request.
     */
    public static StoryFeedFragment newInstance(String userId) {
        StoryFeedFragment storyFeedFragment = new StoryFeedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("m", userId);
        storyFeedFragment.setArguments(bundle);
        return storyFeedFragment;
    }

    public void refreshFeed() {
        // pageNumber 0 and an empty cursor make the next reply start the list afresh. hasMoreItems
        // stays off so the scroll listener sends nothing until a reply or the offline path sets
        // it.
        pageNumber = 0;
        this.hasMoreItems = false;
        this.nextMaxId = "";
        loadFeed();
    }

    @Override
    public void onStart() {
        super.onStart();
        this.activity = (BrStoryFeedDetailActivity) getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast needs a BrStoryFeedDetailActivity host; onStart stores the same reference
        // again.
        this.activity =  (BrStoryFeedDetailActivity) context;
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(this.activity, BrFullViewActivity.class);
        // The tapped item is named by Code, while Position is sent as 0 whatever was tapped. The
        // list goes as a Serializable ArrayList, so each ItemModel must serialize.
        intent.putExtra("Code", "" + this.storyItems.get(position).getCode());
        intent.putExtra("Story", "0");
        intent.putExtra("StoryList", this.storyItems);
        intent.putExtra("Position", 0);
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
        this.progressBar = inflate.findViewById(R.id.pr_loading_bar);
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
        @SuppressLint("WrongConstant")
        @Override
        public void onNext(FullDetailModel fullDetailModel) {
            if (isDisposed()) {
                return;
            }
            Log.e("DataFount", fullDetailModel.toString());

            StoryFeedFragment.this.swipeRefresh.setRefreshing(false);
            StoryFeedFragment.this.progressBar.setVisibility(View.GONE);
            if (fullDetailModel != null) {
                try {
                    // If feed or its item list is null, the call throws inside the try; the
                    // exception is printed and the method returns before notifyDataSetChanged.
                    if (fullDetailModel.getFeed().getItems().size() > 0) {
                        StoryFeedFragment.this.emptyView.setVisibility(View.GONE);
                        if (StoryFeedFragment.this.pageNumber == 0) {
                            StoryFeedFragment.this.storyItems.clear();
                        }
                        // Worked example: a first reply of 12 items leaves 12 and pageNumber 1; a
                        // second reply of 12 appends to make 24 and pageNumber 2.
                        StoryFeedFragment.this.storyItems.addAll(fullDetailModel.getFeed().getItems());
                        StoryFeedFragment.this.pageNumber++;
                        // more_available decides whether the scroll listener may load again, and a
                        // null next_max_id keeps the previous cursor.
                        StoryFeedFragment.this.hasMoreItems = fullDetailModel.getFeed().isMore_available();
                        if (fullDetailModel.getFeed().getNext_max_id() != null) {
                            StoryFeedFragment.this.nextMaxId = fullDetailModel.getFeed().getNext_max_id();
                        }
                    } else {
                        // An empty page ends paging; on a later page the items already shown and
                        // the empty view stay as they were.
                        StoryFeedFragment.this.hasMoreItems = false;
                        if (StoryFeedFragment.this.pageNumber == 0) {
                            StoryFeedFragment.this.emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            StoryFeedFragment.this.adapter.notifyDataSetChanged();
        }

        @Override
        public void onComplete() {
            if (isDisposed()) {
                return;
            }
            Log.e("DataFount", "onComplete");
            StoryFeedFragment.this.progressBar.setVisibility(View.GONE);
            StoryFeedFragment.this.swipeRefresh.setRefreshing(false);
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onError(Throwable throwable) {
            if (isDisposed()) {
                return;
            }
            Log.e("DataFount", throwable.toString());
            // The empty view shows only if nothing has loaded yet, so a failed later page keeps
            // the earlier items. hasMoreItems is re-armed, so the next scroll to the end asks for
            // the same page again.
            Toast.makeText(StoryFeedFragment.this.getContext(), throwable.toString(), Toast.LENGTH_LONG).show();
            StoryFeedFragment.this.swipeRefresh.setRefreshing(false);
            StoryFeedFragment.this.progressBar.setVisibility(View.GONE);
            StoryFeedFragment.this.hasMoreItems = true;
            if (StoryFeedFragment.this.pageNumber == 0) {
                StoryFeedFragment.this.emptyView.setVisibility(View.VISIBLE);
            }
            throwable.printStackTrace();
        }

    };


    /**
     * When offline, this shows the no-internet message, sends nothing, stops the loading
     * indicators and re-arms paging. With no apiClient it does nothing and shows no message.
     */
    public void loadFeed() {
        try {
            // userId and nextMaxId are read at call time, so refreshFeed clears the cursor before
            // calling in; the reply arrives in feedObserver.
            if (new AppUtils(this.activity).isNetworkAvailable()) {
                if (this.apiClient != null) {
                    this.apiClient.fetchFullDetail(this.feedObserver, this.userId, this.nextMaxId);
                }
                return;
            }
            AppUtils.showMessage(this.activity, this.activity.getResources().getString(R.string.no_internet_connection));
            this.swipeRefresh.setRefreshing(false);
            this.progressBar.setVisibility(View.GONE);
            this.hasMoreItems = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
