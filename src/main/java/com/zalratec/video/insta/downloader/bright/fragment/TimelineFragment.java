/*
 * Shows a paged timeline from ApiRequester.fetchTimeline and lets each post be opened, or fetched
 * again in detail to download, share or repost its media. Pages are chained by nextMaxId and by
 * the static BrMainActivity.sessionCount, which tells onNext when to clear the list, while
 * hasMoreItems gates paging on scroll. A post action stores pendingCode and pendingAction and
 * passes through checkPermissionsThenRun on API 23 and later. loadPostDetail then fetches the
 * post, and detailObserver picks the media URLs for AppUtils.downloadFile. Each of the two
 * observers is a single field reused for every request.
 */
package com.zalratec.video.insta.downloader.bright.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zalratec.video.insta.downloader.bright.R;
import com.zalratec.video.insta.downloader.bright.activity.BrFullViewActivity;
import com.zalratec.video.insta.downloader.bright.activity.BrMainActivity;
import com.zalratec.video.insta.downloader.bright.activity.BrStoryFeedDetailActivity;
import com.zalratec.video.insta.downloader.bright.adapter.TimelineAdapter;
import com.zalratec.video.insta.downloader.bright.api.ApiRequester;
import com.zalratec.video.insta.downloader.bright.api.ApiUrls;
import com.zalratec.video.insta.downloader.bright.interfaces.TimelineActionListener;
import com.zalratec.video.insta.downloader.bright.model.graph.Edge;
import com.zalratec.video.insta.downloader.bright.model.graph.EdgeSidecarToChildren;
import com.zalratec.video.insta.downloader.bright.model.graph.ResponseModel;
import com.zalratec.video.insta.downloader.bright.model.timeline.TimelineItemModel;
import com.zalratec.video.insta.downloader.bright.model.timeline.TimelineModel;
import com.zalratec.video.insta.downloader.bright.util.AppUtils;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is given this fragment as its TimelineActionListener, so its taps on a post, a user,
 * share, download and repost land in the onItem methods below.
 */
public class TimelineFragment extends Fragment implements TimelineActionListener {
    BrMainActivity activity;
    ArrayList<TimelineItemModel> timelineItems;
    TimelineAdapter adapter;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public SwipeRefreshLayout swipeRefreshLayout;
    ApiRequester apiClient;
    /**
     * Starts false, so no paging on scroll happens until a page reply sets it from more_available.
     */
    boolean hasMoreItems = false;
    /**
     * Cursor passed to fetchTimeline. It starts empty, the refresh listener empties it again, and
     * onNext replaces it with each reply's next_max_id when one is given.
     */
    String nextMaxId = "";
    /**
     * Action and post code of the latest tap. detailObserver reads them when the reply arrives, so
     * a second tap before then changes what the first reply does.
     */
    String pendingAction = "";
    String pendingCode = "";
    /**
     * Filled on each downward scroll for the paging test and read only inside onScrolled.
     */
    public int firstVisibleItem, totalItemCount, visibleItemCount;
    /**
     * Both storage permissions are checked before a post's media is fetched for saving.
     */
    String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public TimelineFragment() {
        // Required empty public constructor
    }

    @SuppressLint("WrongConstant")
    private void setupViews() {
        timelineItems = new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // onNext changes timelineItems in place and calls notifyDataSetChanged, and never builds a
        // new adapter.
        adapter = new TimelineAdapter(getActivity(), timelineItems, this);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setRefreshing(true);
        loadTimeline();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting sessionCount makes the next onNext clear the list before adding.
                // Clearing hasMoreItems stops paging on scroll while the refresh is in flight.
                BrMainActivity.sessionCount = 0;
                hasMoreItems = false;
                nextMaxId = "";
                loadTimeline();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            @SuppressLint("WrongConstant")
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Load the next page when scrolling down near the end of the list
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // Paging guard: hasMoreItems is cleared before the request, so later scroll
                    // events can't start a second fetch for the same page. onNext sets it again,
                    // from the response's more-available flag, and a request that fails or is not
                    // sent re-arms it. Example: with
                    // firstVisibleItem 12, visibleItemCount 8 and totalItemCount 20, 12 + 8 >= 20
                    // triggers the next page.
                    if (hasMoreItems && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
                        hasMoreItems = false;
                        // The bottom progress bar marks a paging request, while the swipe spinner
                        // marks the first load and refreshes. onNext, onComplete and onError hide
                        // both.
                        progressBar.setVisibility(View.VISIBLE);
                        loadTimeline();
                    }
                }
            }
        });
    }

    public void loadTimeline() {
        try {
            AppUtils appUtils = new AppUtils(activity);
            if (appUtils.isNetworkAvailable()) {
                if (apiClient != null) {
                    // Sends the current cursor. A null apiClient sends nothing and leaves the
                    // spinner and the progress bar as they are.
                    apiClient.fetchTimeline(timelineObserver, nextMaxId);
                }
            } else {
                // Nothing is sent, so no callback stops the loading indicators
                AppUtils.showMessage(activity, activity.getResources().getString(R.string.no_internet_connection));
                swipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                hasMoreItems = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DisposableObserver<TimelineModel> timelineObserver = new DisposableObserver<TimelineModel>() {
        @SuppressLint("WrongConstant")
        @Override
        public void onNext(TimelineModel response) {
            if (isDisposed()) {
                return;
            }
            // The indicators stop before the null check, so a null reply still hides them and only
            // triggers a redraw.
            swipeRefreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            if (response != null) {
                try {
                    if (response.getItems().size() > 0) {
                        // When sessionCount is 0 the page replaces the list; otherwise it is added
                        // to the end. The count is shared through BrMainActivity and only the
                        // refresh listener resets it.
                        if (BrMainActivity.sessionCount == 0)
                            timelineItems.clear();
                        for (int i = 0; i < response.getItems().size(); i++) {
                            // Items with pk 0 or a null id are skipped. A page of 10 items with
                            // two such items adds 8, yet still counts as one page for
                            // sessionCount.
                            if (response.getItems().get(i).getPk() != 0 && response.getItems().get(i).getId() != null)
                                timelineItems.add(response.getItems().get(i));
                        }
                        BrMainActivity.sessionCount++;
                        hasMoreItems = response.isMore_available();
                        // A reply without next_max_id keeps the previous cursor, so a further
                        // fetch sends that same cursor again.
                        if (response.getNext_max_id() != null)
                            nextMaxId = response.getNext_max_id();
                    } else {
                        // An empty page stops paging and leaves the list untouched, even at
                        // sessionCount 0. A refresh that returns no items therefore keeps the old
                        // entries on screen.
                        hasMoreItems = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // When parsing fails, items already added stay in timelineItems, and the
                    // adapter is told of the change before returning.
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
            adapter.notifyDataSetChanged();
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onComplete() {
            if (isDisposed()) {
                return;
            }
            swipeRefreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onError(Throwable ex) {
            if (isDisposed()) {
                return;
            }
            swipeRefreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            hasMoreItems = true;
            ex.printStackTrace();
        }
    };

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == 100) {
            if (grantResults.length > 0) {
                int grantResult = grantResults[0];
            }
        } else if (requestCode == 101) {
            // Only the first grant result is checked, and only request 101 goes on to
            // loadPostDetail with the stored pendingCode.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                loadPostDetail(pendingCode);
        }
    }

    // Requests any missing storage permissions; if all are granted, request code 101 loads the pending post
    private boolean checkPermissionsThenRun(final int requestCode) {
        // Example: with only READ_EXTERNAL_STORAGE granted, the list holds WRITE_EXTERNAL_STORAGE
        // alone.
        List<String> permissionsToRequest = new ArrayList<>();
        for (String permission : storagePermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                permissionsToRequest.add(permission);
        }
        if (!permissionsToRequest.isEmpty()) {
            // Only the missing permissions are requested, under the same request code, and false
            // is returned without loading anything.
            ActivityCompat.requestPermissions(activity, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), requestCode);
            return false;
        } else if (requestCode == 101) {
            loadPostDetail(pendingCode);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A page still on its way finds the observer disposed and leaves the views alone
        timelineObserver.dispose();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reads the host again on each start; while attached, this is the object onAttach stored.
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
        View view = inflater.inflate(R.layout.fragment_time_line, container, false);
        // onAttach has already set activity, so getInstance and setupViews get the host here, and
        // setupViews also sends the first page request.
        apiClient = ApiRequester.getInstance(activity);
        recyclerView = view.findViewById(R.id.RVTimelineList);
        progressBar = view.findViewById(R.id.pr_loading_bar);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        setupViews();
        return view;
    }

    @Override
    public void onItemOpenPost(int position, TimelineItemModel model) {
        Intent intent = new Intent(activity, BrFullViewActivity.class);
        // Only the code changes from post to post; Story, StoryUrl and Position are the same for
        // every timeline item.
        intent.putExtra("Code", "" + model.getCode());
        intent.putExtra("Story", "0");
        intent.putExtra("StoryUrl", "");
        intent.putExtra("Position", 0);
        startActivity(intent);
    }

    @Override
    public void onItemOpenUser(int position, TimelineItemModel model) {
        Intent intent = new Intent(activity, BrStoryFeedDetailActivity.class);
        // The "" + prefix makes each user field a String extra, so a null field arrives as the
        // text "null".
        intent.putExtra("UserId", "" + model.getUser().getPk());
        intent.putExtra("Name", "" + model.getUser().getFull_name());
        intent.putExtra("UserName", "" + model.getUser().getUsername());
        intent.putExtra("ProfileImage", "" + model.getUser().getProfile_pic_url());
        startActivity(intent);
    }

    @Override
    public void onItemShare(int position, TimelineItemModel model) {
        // The code is stored before the permission check, because the grant callback and
        // checkPermissionsThenRun load pendingCode and not the item passed in here.
        pendingCode = model.getCode();
        // In detailObserver only "Download" saves every carousel child; this "Share" value, like
        // "Repost", saves only the first child. The value is also passed on to downloadFile.
        pendingAction = "Share";
        // Runtime permission checks apply from API 23 on; on older versions the post is fetched at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) checkPermissionsThenRun(101);
        else loadPostDetail(model.getCode());
    }

    @Override
    public void onItemDownload(int position, TimelineItemModel model) {
        pendingCode = model.getCode();
        pendingAction = "Download";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) checkPermissionsThenRun(101);
        else loadPostDetail(model.getCode());
    }

    @Override
    public void onItemRepost(int position, TimelineItemModel model) {
        pendingCode = model.getCode();
        pendingAction = "Repost";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) checkPermissionsThenRun(101);
        else loadPostDetail(model.getCode());
    }

    private void loadPostDetail(String code) {

        // Example: code "abc" gives POST_BASE_URL + "abc?__a=1", and the reply reaches
        // detailObserver as a JsonObject.
        String url = ApiUrls.POST_BASE_URL + code + "?__a=1";
        try {
            if (apiClient != null) {
                // The dialog is hidden in detailObserver's onNext, onComplete and onError.
                AppUtils.showProgressDialog(activity);
                apiClient.fetchResult(detailObserver, url);
            } else {
                AppUtils.showMessage(activity, activity.getResources().getString(R.string.no_internet_connection));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DisposableObserver<JsonObject> detailObserver = new DisposableObserver<JsonObject>() {
        @Override
        public void onNext(JsonObject response) {
            AppUtils.hideProgressDialog();
            try {
                Gson gson = new Gson();
                // The JsonObject is turned back into text and mapped onto ResponseModel. A missing
                // graphql or shortcode_media ends in a NullPointerException that the catch below
                // prints.
                ResponseModel feedResponse = gson.fromJson(response.toString(), new TypeToken<ResponseModel>() {
                }.getType());
                EdgeSidecarToChildren edgeSidecarToChildren = feedResponse.getGraphql().getShortcode_media().getEdge_sidecar_to_children();
                // Sidecar children mean a multi-item post; without them, the single
                // shortcode_media item is saved.
                if (edgeSidecarToChildren != null) {
                    List<Edge> carouselMedia = edgeSidecarToChildren.getEdges();
                    if (pendingAction.equals("Download")) {
                        for (int i = 0; i < carouselMedia.size(); i++) {
                            if (carouselMedia.get(i).getNode().isIs_video()) {
                                // Videos are named insta_<node id>.mp4 and images insta_<node
                                // id>.png whatever the source format, and pendingAction is passed
                                // along to downloadFile.
                                AppUtils.downloadFile(carouselMedia.get(i).getNode().getVideo_url(), AppUtils.downloadPath, activity, "insta_" + carouselMedia.get(i).getNode().getId() + ".mp4", pendingAction);
                            } else {
                                // The image URL is the last entry of display_resources: with three
                                // entries that is index 2. An empty list throws here, and the
                                // exception is caught below.
                                String mediaUrl = carouselMedia.get(i).getNode().getDisplay_resources().get(carouselMedia.get(i).getNode().getDisplay_resources().size() - 1).getSrc();
                                AppUtils.downloadFile(mediaUrl, AppUtils.downloadPath, activity, "insta_" + carouselMedia.get(i).getNode().getId() + ".png", pendingAction);
                            }
                        }
                    } else {
                        // carouselMedia.get(0) throws on an empty edge list; the catch prints the
                        // error and nothing is saved.
                        if (carouselMedia.get(0).getNode().isIs_video()) {
                            AppUtils.downloadFile(carouselMedia.get(0).getNode().getVideo_url(), AppUtils.downloadPath, activity, "insta_" + carouselMedia.get(0).getNode().getId() + ".mp4", pendingAction);
                        } else {
                            String mediaUrl = carouselMedia.get(0).getNode().getDisplay_resources().get(carouselMedia.get(0).getNode().getDisplay_resources().size() - 1).getSrc();
                            AppUtils.downloadFile(mediaUrl, AppUtils.downloadPath, activity, "insta_" + carouselMedia.get(0).getNode().getId() + ".png", pendingAction);
                        }
                    }
                } else {
                    // A single post uses the same naming and last-display-resource rule as the
                    // carousel children, keyed by the post's own id.
                    if (feedResponse.getGraphql().getShortcode_media().isIs_video()) {
                        AppUtils.downloadFile(feedResponse.getGraphql().getShortcode_media().getVideo_url(), AppUtils.downloadPath, activity, "insta_" + feedResponse.getGraphql().getShortcode_media().getId() + ".mp4", pendingAction);
                    } else {
                        String mediaUrl = feedResponse.getGraphql().getShortcode_media().getDisplay_resources().get(feedResponse.getGraphql().getShortcode_media().getDisplay_resources().size() - 1).getSrc();
                        AppUtils.downloadFile(mediaUrl, AppUtils.downloadPath, activity, "insta_" + feedResponse.getGraphql().getShortcode_media().getId() + ".png", pendingAction);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onComplete() {
            // onNext already hid the dialog; hiding it here as well covers a stream that completes
            // without a value.
            AppUtils.hideProgressDialog();
        }

        @Override
        public void onError(Throwable ex) {
            ex.printStackTrace();
            // The dialog is hidden after the trace is printed, and no message is shown to the
            // user.
            AppUtils.hideProgressDialog();
        }
    };
}
