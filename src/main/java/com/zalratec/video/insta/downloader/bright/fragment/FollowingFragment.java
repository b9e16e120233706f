/*
 * Shows a paged, pull-to-refresh list of followed users fetched through
 * ApiRequester.fetchFollowing. Tapping a row opens that user's story feed, and the favorite button
 * toggles the user in FavoriteDatabase. onCreateView wires the views and the client, then
 * setupRecyclerView builds the adapter over the users list and starts the first load. Every
 * request goes through loadUsers and comes back to the single feedObserver, which replaces or
 * appends rows according to pageNumber and sets hasMoreUsers and nextMaxId for the next page.
 * refreshUsers resets that paging state, and scrolling to the last row asks for the next page
 * while hasMoreUsers is set.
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
import com.zalratec.video.insta.downloader.bright.adapter.FollowingUserAdapter;
import com.zalratec.video.insta.downloader.bright.api.ApiRequester;
import com.zalratec.video.insta.downloader.bright.favorite.FavoriteDatabase;
import com.zalratec.video.insta.downloader.bright.interfaces.FavUserClickInterface;
import com.zalratec.video.insta.downloader.bright.interfaces.UserClickListener;
import com.zalratec.video.insta.downloader.bright.model.following.FollowingUserModel;
import com.zalratec.video.insta.downloader.bright.model.story.UserModel;
import com.zalratec.video.insta.downloader.bright.util.AppUtils;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

public class FollowingFragment extends Fragment implements UserClickListener, FavUserClickInterface {
    private BrMainActivity activity;
    public FollowingUserAdapter userAdapter;
    /**
     * Within one view the list is cleared and refilled in place, so the adapter built on it keeps
     * seeing the same list; onFavClick indexes it by adapter position.
     */
    ArrayList<UserModel> users;
    ApiRequester apiClient;
    FavoriteDatabase favoriteStore;
    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    public TextView emptyView;
    public int firstVisibleItem;
    public int visibleItemCount;
    public int totalItemCount;
    /**
     * Paging cursor sent with each fetch: it is "" for the first page and after refreshUsers, and
     * onNext stores the reply's next_max_id here while isBig_list is true.
     */
    String nextMaxId = "";
    /**
     * Pages loaded by this fragment. A value of 0 means the next non-empty response replaces users
     * instead of appending to it.
     */
    public int pageNumber = 0;
    /**
     * Cleared before each scroll-triggered request and re-armed from isBig_list, or when the
     * request fails or is not sent, so scrolling cannot start a second load while one is pending.
     */
    boolean hasMoreUsers = false;

   

    private void setupRecyclerView() {
        this.users = new ArrayList<>();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setNestedScrollingEnabled(false);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        this.userAdapter = new FollowingUserAdapter(this.activity, this.users, this, this);
        this.recyclerView.setAdapter(this.userAdapter);
        // The spinner is turned on before the first load. Every observer callback turns it off, as
        // does the offline path of loadUsers. The main screen's pager builds this view again for
        // the same fragment after moving two tabs away, so paging starts over with the new list.
        this.swipeRefresh.setRefreshing(true);
        refreshUsers();
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                FollowingFragment.this.refreshUsers();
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
                    // Worked example: with 20 rows and 8 on screen starting at position 12, 12 + 8
                    // = 20 ≥ 20, so the next page is requested. Only downward scrolls (dy > 0) are
                    // checked.
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // Load the next page once the end of the list is reached
                    if (hasMoreUsers && firstVisibleItem + visibleItemCount >= totalItemCount) {
                        hasMoreUsers = false;
                        // The bottom progress bar marks a page load; the first load and
                        // pull-to-refresh show the swipe spinner instead.
                        progressBar.setVisibility(View.VISIBLE);
                        loadUsers();
                    }
                }
            }
        });
    }

    public void refreshUsers() {
        // The empty cursor asks for the first page again. hasMoreUsers stays off so the scroll
        // listener sends nothing until a reply or the offline path sets it.
        pageNumber = 0;
        this.hasMoreUsers = false;
        this.nextMaxId = "";
        loadUsers();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the same host already stored in onAttach; the cast fails if the fragment sits in
        // any activity other than BrMainActivity.
        this.activity = (BrMainActivity) getActivity();
    }

    @Override
    public void onFavClick(int position, UserModel user) {
        UserModel userModel;

        // Favorites are keyed by the user's pk as a string. Only the row at position gets its
        // isFav flag changed, so position must index users; the whole list is then redrawn.
        if (this.favoriteStore.isFavorite(String.valueOf(user.getPk()))) {
            this.favoriteStore.removeFavorite(String.valueOf(user.getPk()));
            userModel = this.users.get(position);
            userModel.setIsFav(0);
        } else {
            this.favoriteStore.saveFavorite(String.valueOf(user.getPk()), user.getUsername(), user.getFull_name(), user.getProfile_pic_id(), user.getProfile_pic_url());
            userModel = this.users.get(position);
            userModel.setIsFav(1);
        }

        this.userAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity =  (BrMainActivity)context;
    }

    @Override // com.zalratec.video.insta.downloader.bright.interfaces.UserClickListener
    public void onUserClick(int position, UserModel user) {
        Intent intent = new Intent(this.activity, BrStoryFeedDetailActivity.class);
        // Each extra is joined to "" so it travels as a String; a null field arrives as the text
        // "null".
        intent.putExtra("UserId", "" + user.getPk());
        intent.putExtra("Name", "" + user.getFull_name());
        intent.putExtra("UserName", "" + user.getUsername());
        intent.putExtra("ProfileImage", "" + user.getProfile_pic_url());
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_following, viewGroup, false);
        // apiClient must be set before setupRecyclerView, because its first loadUsers does nothing
        // while apiClient is null. favoriteStore is read by onFavClick.
        this.apiClient = ApiRequester.getInstance(this.activity);
        this.favoriteStore = new FavoriteDatabase(this.activity);
        this.progressBar = inflate.findViewById(R.id.pr_loading_bar);
        this.recyclerView = inflate.findViewById(R.id.rvList);
        this.swipeRefresh = inflate.findViewById(R.id.swiperefresh);
        this.emptyView = inflate.findViewById(R.id.tv_NoResult);
        setupRecyclerView();
        return inflate;
    }

    /**
     * One observer serves every page and refresh, so each reply reads pageNumber and hasMoreUsers
     * as they are when it arrives, not as they were when it was sent.
     */
    private DisposableObserver<FollowingUserModel> feedObserver = new DisposableObserver<FollowingUserModel>() {
        @Override
        public void onNext(FollowingUserModel followingUserModel) {
            FollowingFragment.this.swipeRefresh.setRefreshing(false);
            FollowingFragment.this.progressBar.setVisibility(View.GONE);
            // A null reply skips the list update but still reaches notifyDataSetChanged; an
            // exception while reading a reply returns early and skips the redraw.
            if (followingUserModel != null) {
                try {
                    if (followingUserModel.getUserList().size() > 0) {
                        FollowingFragment.this.emptyView.setVisibility(View.GONE);
                        if (FollowingFragment.this.pageNumber == 0) {
                            FollowingFragment.this.users.clear();
                        }
                        FollowingFragment.this.users.addAll(followingUserModel.getUserList());
                        FollowingFragment.this.pageNumber++;
                        // isBig_list decides whether scrolling to the end may load again.
                        // nextMaxId changes only when it is true, so otherwise the last cursor
                        // stays.
                        FollowingFragment.this.hasMoreUsers = followingUserModel.isBig_list();
                        if (FollowingFragment.this.hasMoreUsers) {
                            FollowingFragment.this.nextMaxId = "" + followingUserModel.getNext_max_id();
                        }
                    } else {
                        // An empty page stops paging. On a later page the rows already shown stay
                        // and the empty view is left as it was.
                        FollowingFragment.this.hasMoreUsers = false;
                        if (FollowingFragment.this.pageNumber == 0) {
                            // A refresh that finds nobody: the users shown before go
                            FollowingFragment.this.users.clear();
                            FollowingFragment.this.emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            FollowingFragment.this.userAdapter.notifyDataSetChanged();
        }

        @Override
        public void onComplete() {
            FollowingFragment.this.progressBar.setVisibility(View.GONE);
            FollowingFragment.this.swipeRefresh.setRefreshing(false);
        }

        // Unlike onNext, an error leaves the empty view unchanged. hasMoreUsers is re-armed, so
        // the next scroll to the end asks for the same page again.
        @Override
        public void onError(Throwable throwable) {
            FollowingFragment.this.swipeRefresh.setRefreshing(false);
            FollowingFragment.this.progressBar.setVisibility(View.GONE);
            FollowingFragment.this.hasMoreUsers = true;
            throwable.printStackTrace();
        }
    };

    /**
     * When offline, this shows the no-internet message, sends nothing, stops the loading
     * indicators and re-arms paging. With no apiClient it returns without a message.
     */
    public void loadUsers() {
        try {
            if (new AppUtils(this.activity).isNetworkAvailable()) {
                if (this.apiClient != null) {
                    // nextMaxId is read at call time, so refreshUsers clears it before calling in;
                    // the reply arrives in feedObserver.
                    this.apiClient.fetchFollowing(this.feedObserver, this.nextMaxId);
                    return;
                }
                return;
            }
            AppUtils.showMessage(this.activity, this.activity.getResources().getString(R.string.no_internet_connection));
            this.swipeRefresh.setRefreshing(false);
            this.progressBar.setVisibility(View.GONE);
            this.hasMoreUsers = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
