/*
 * Shows the users returned by ApiRequester.fetchStories as a vertical list, and opens
 * BrStoryFeedDetailActivity for the user that is tapped. onCreateView finds the views, gets the
 * client from ApiRequester.getInstance and calls setupViews. setupViews starts the first load and
 * wires pull-to-refresh to the same loadStories call. Every load hands the single storyObserver
 * field to fetchStories. Its onNext either swaps in a fresh FollowingAdapter or shows the empty
 * state, and the fragment itself is the adapter's click listener.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalratec.video.insta.downloader.bright.R;
import com.zalratec.video.insta.downloader.bright.activity.BrMainActivity;
import com.zalratec.video.insta.downloader.bright.activity.BrStoryFeedDetailActivity;
import com.zalratec.video.insta.downloader.bright.adapter.FollowingAdapter;
import com.zalratec.video.insta.downloader.bright.api.ApiRequester;
import com.zalratec.video.insta.downloader.bright.interfaces.UserClickListener;
import com.zalratec.video.insta.downloader.bright.model.story.StoryModel;
import com.zalratec.video.insta.downloader.bright.model.story.UserModel;
import com.zalratec.video.insta.downloader.bright.util.AppUtils;

import io.reactivex.observers.DisposableObserver;

public class FollowingFragment2 extends Fragment implements UserClickListener {
    /**
     * Set in onAttach and again in onStart, and the cast throws ClassCastException if the host is
     * not a BrMainActivity. onAttach runs before onCreateView, so activity is already set when the
     * API client and the layout manager are built.
     */
    public BrMainActivity activity;
    public RecyclerView recyclerView;
    public FollowingAdapter trayAdapter;
    public SwipeRefreshLayout swipeRefreshLayout;
    public TextView emptyView;
    ApiRequester apiClient;

    public FollowingFragment2() {
        // Required empty public constructor
    }

    @Override
    public void onStart() {
        super.onStart();
        activity = (BrMainActivity) getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BrMainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_following, container, false);
        apiClient = ApiRequester.getInstance(activity);
        ProgressBar progressBar = view.findViewById(R.id.pr_loading_bar);
        recyclerView = view.findViewById(R.id.rvList);
        swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        emptyView = view.findViewById(R.id.tv_NoResult);
        setupViews();
        return view;
    }

    private void setupViews() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // The spinner shows for the first load. Every observer callback turns it off, and so does
        // the no-network path, which makes no callback; the null-client path leaves it on.
        swipeRefreshLayout.setRefreshing(true);
        loadStories();

        // A pull reuses loadStories, and the widget shows its own spinner for the gesture, so
        // nothing sets refreshing here.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadStories();
            }
        });
    }

    @Override
    public void onUserClick(int index, UserModel model) {
        Intent intent = new Intent(activity, BrStoryFeedDetailActivity.class);
        // The "" + prefix makes each value a String extra, so a null field arrives as the text
        // "null" rather than as a missing extra, and all four extras are strings.
        intent.putExtra("UserId", "" + model.getPk());
        intent.putExtra("Name", "" + model.getFull_name());
        intent.putExtra("UserName", "" + model.getUsername());
        intent.putExtra("ProfileImage", "" + model.getProfile_pic_url());
        startActivity(intent);
    }

    /**
     * Starts one fetch with storyObserver when the network is up. An exception thrown while
     * checking or sending is printed and dropped, and the spinner is left as it was.
     */
    public void loadStories() {
        try {
            AppUtils appUtils = new AppUtils(activity);
            if (appUtils.isNetworkAvailable()) {
                if (apiClient != null) {
                    apiClient.fetchStories(storyObserver);
                }
            } else {
                AppUtils.showMessage(activity, activity.getResources().getString(R.string.no_internet_connection));
                swipeRefreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DisposableObserver<StoryModel> storyObserver = new DisposableObserver<StoryModel>() {
        @Override
        public void onNext(StoryModel response) {
            // The spinner stops before the try, so it also stops when reading the tray throws. A
            // null tray, for instance, raises a NullPointerException that is caught below and
            // leaves the list unchanged.
            swipeRefreshLayout.setRefreshing(false);
            try {
                if (response.getTray().size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    // Each non-empty reply replaces the adapter with one built on that tray, so a
                    // refresh shows only the latest result and does not add to the earlier list.
                    trayAdapter = new FollowingAdapter(activity, response.getTray(), FollowingFragment2.this);
                    recyclerView.setAdapter(trayAdapter);
                } else {
                    // On an empty tray the previous adapter goes, so no entry of an earlier load
                    // stays under the visible empty view.
                    recyclerView.setAdapter(null);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onComplete() {
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onError(Throwable ex) {
            swipeRefreshLayout.setRefreshing(false);
            ex.printStackTrace();
        }
    };
}
