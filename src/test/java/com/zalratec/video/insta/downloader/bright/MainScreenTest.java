/*
 * Robolectric tests for BrMainActivity after sign-in as AppHost.USER: header and drawer, the
 * drawer rows and back handling, and the Following, Timeline and Story tabs with their paging,
 * refresh, favourites, downloads, share and repost. Every test gets a fresh main screen from
 * mainScreen(), which resets state with AppHost.setUp and walks splash and sign-in. List checks
 * rest on the server's page sizes. Following gives 3 users, then 1. The timeline gives 3 posts,
 * then 3 more plus an ad row (7 rows), then 1 (8 rows). count, text, scrollToEnd and
 * clearDownloads are static and package-visible, so other tests can use them.
 */
package com.zalratec.video.insta.downloader.bright;

import static com.zalratec.video.insta.downloader.bright.AppHost.next;
import static com.zalratec.video.insta.downloader.bright.AppHost.pullToRefresh;
import static com.zalratec.video.insta.downloader.bright.AppHost.row;
import static com.zalratec.video.insta.downloader.bright.AppHost.saved;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zalratec.video.insta.downloader.bright.activity.BrFavoriteActvity;
import com.zalratec.video.insta.downloader.bright.activity.BrFullViewActivity;
import com.zalratec.video.insta.downloader.bright.activity.BrGalleryActivity;
import com.zalratec.video.insta.downloader.bright.activity.BrInstagramActivity;
import com.zalratec.video.insta.downloader.bright.activity.BrMainActivity;
import com.zalratec.video.insta.downloader.bright.activity.BrSearchUserActivity;
import com.zalratec.video.insta.downloader.bright.activity.BrSettingsActivity;
import com.zalratec.video.insta.downloader.bright.activity.BrStoryFeedDetailActivity;
import com.zalratec.video.insta.downloader.bright.adapter.FragmentTabAdapter;
import com.zalratec.video.insta.downloader.bright.adapter.TimelineAdapter;
import com.zalratec.video.insta.downloader.bright.favorite.FavoriteDatabase;
import com.zalratec.video.insta.downloader.bright.fragment.FollowingFragment;
import com.zalratec.video.insta.downloader.bright.fragment.FollowingFragment2;
import com.zalratec.video.insta.downloader.bright.fragment.TimelineFragment;
import com.zalratec.video.insta.downloader.bright.model.timeline.TimelineItemModel;
import com.zalratec.video.insta.downloader.bright.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen and its Following, Timeline and Story tabs, signed in as demo.viewer. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private BrMainActivity main;

    @Before
    public void setUp() throws Exception {
        main = mainScreen();
    }

    @Test
    public void mainScreenShowsTabsProfileBannerAndLeadsToEachScreen() {
        assertEquals(3, main.tabLayout.getTabCount());
        assertEquals("Following", main.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Story", main.tabLayout.getTabAt(2).getText().toString());
        // The pager opens on the middle tab, the timeline.
        assertEquals(1, main.viewPager.getCurrentItem());
        assertEquals("Demo Viewer", main.headNameText.getText().toString());
        assertEquals("demo.viewer", main.headUserNameText.getText().toString());
        assertEquals("Demo Viewer", main.drawerFullNameText.getText().toString());
        assertEquals("demo.viewer", main.drawerUserNameText.getText().toString());
        assertTrue(((android.view.ViewGroup) main.findViewById(R.id.banner_container)).getChildAt(0)
                instanceof com.google.android.gms.ads.AdView);

        // Each next(main) takes one started intent off the queue, so every check sees the intent
        // its own tap started.
        main.findViewById(R.id.im_search).performClick();
        assertEquals(BrSearchUserActivity.class.getName(), next(main).getComponent().getClassName());
        // Drawer rows select pages: home 0, feed 2, timeline 1.
        main.homeLayout.performClick();
        assertEquals(0, main.viewPager.getCurrentItem());
        main.feedLayout.performClick();
        assertEquals(2, main.viewPager.getCurrentItem());
        main.timelineLayout.performClick();
        assertEquals(1, main.viewPager.getCurrentItem());
        View[] rows = {main.galleryLayout, main.favoriteLayout, main.downloadFromLayout, main.settingsLayout};
        Class<?>[] screens = {BrGalleryActivity.class, BrFavoriteActvity.class, BrInstagramActivity.class, BrSettingsActivity.class};
        // rows and screens are paired by index.
        for (int i = 0; i < rows.length; i++) {
            rows[i].performClick();
            assertEquals(screens[i].getName(), next(main).getComponent().getClassName());
        }

        // Back once warns; after 2 s the warning is forgotten; twice within 2 s leaves
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // Moves the looper clock past the 2 s window without any real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // After the window has passed, this press only warns again; the next press falls within
        // the new window and finishes.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // Finishing also starts the home screen.
        assertTrue(next(main).hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void followingTabPagesRefreshesTogglesFavouriteAndOpensUser() throws Exception {
        main.tabLayout.getTabAt(0).select();
        FollowingFragment tab = (FollowingFragment) tab(0);
        RecyclerView list = tab.recyclerView;
        // The first page holds three users.
        AppHost.waitFor("the first page", () -> count(list) == 3);
        assertEquals("Alice Wildflower", text(row(list, 0), R.id.tvName));
        assertEquals("alice.wild", text(row(list, 0), R.id.tvUserName));
        scrollToEnd(list);
        // The second page adds one user, and a third scroll fetches nothing.
        AppHost.waitFor("the second page", () -> count(list) == 4);
        assertEquals("dan.travels", text(row(list, 3), R.id.tvUserName));
        scrollToEnd(list);
        AppHost.idle(500);
        assertEquals("no page after the last", 4, count(list));
        pullToRefresh(tab.swipeRefresh);
        // Refresh replaces the list with the first page (3), rather than adding to the 4 already
        // shown.
        AppHost.waitFor("the list replaced", () -> count(list) == 3);

        FavoriteDatabase favourites = new FavoriteDatabase(main);
        // Row 1 is user 1003; each tap on the star flips its stored favourite state.
        row(list, 1).findViewById(R.id.imFav).performClick();
        assertTrue(favourites.isFavorite("1003"));
        row(list, 1).findViewById(R.id.imFav).performClick();
        assertFalse(favourites.isFavorite("1003"));

        row(list, 1).findViewById(R.id.RLFollowing).performClick();
        Intent user = next(main);
        assertEquals(BrStoryFeedDetailActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("1003", user.getStringExtra("UserId"));
        assertEquals("Bob Builder", user.getStringExtra("Name"));
        assertEquals("bob.builds", user.getStringExtra("UserName"));

        // Without a network a scroll or a refresh asks nothing and stops the spinners; paging goes on later
        AppHost.network(false);
        scrollToEnd(list);
        // Offline, the scroll shows this toast and hides the progress bar at once, without sending
        // a request.
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, tab.progressBar.getVisibility());
        AppHost.network(true);
        // The list is already at its end, so scrolling back to the top first lets scrollToEnd
        // produce a real scroll the paging listener sees.
        list.scrollToPosition(0);
        scrollToEnd(list);
        AppHost.waitFor("the second page", () -> count(list) == 4);

        // Two tabs away and back (the pager's scroll settled at once): the tab's view is built again,
        // from the first page
        main.viewPager.setCurrentItem(2, false);
        AppHost.idle(300);
        main.viewPager.setCurrentItem(0, false);
        AppHost.waitFor("the first page again", () -> tab.recyclerView != list && count(tab.recyclerView) == 3);
        assertEquals("alice.wild", text(row(tab.recyclerView, 0), R.id.tvUserName));

        AppHost.network(false);
        pullToRefresh(tab.swipeRefresh);
        // Offline, the refresh turns the spinner off right away.
        assertFalse(tab.swipeRefresh.isRefreshing());
    }

    @Test
    public void timelineShowsPostsExpandsLongCaptionsAndOpensUserAndPost() {
        // The timeline is the opening tab, so no tab has to be selected first.
        RecyclerView list = ((TimelineFragment) tab(1)).recyclerView;
        AppHost.waitFor("the first page", () -> count(list) == 3);
        View first = row(list, 0);
        assertEquals("Alice Wildflower", text(first, R.id.tvProfileName));
        assertEquals("120 likes", text(first, R.id.tvLikeCount));
        assertEquals("2 hours ago", text(first, R.id.tvPostTime));
        assertEquals("Morning walk", text(first, R.id.tvTagText));
        // A short caption shows no expand arrow.
        assertEquals(View.GONE, first.findViewById(R.id.imDropDownText).getVisibility());

        first.findViewById(R.id.LLTimeLineUser).performClick();
        Intent user = next(main);
        assertEquals(BrStoryFeedDetailActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("1002", user.getStringExtra("UserId"));
        row(list, 0).findViewById(R.id.imTimeLineImage).performClick();
        Intent post = next(main);
        assertEquals(BrFullViewActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("AwFlow01", post.getStringExtra("Code"));
        // A post opened from the timeline carries Story "0".
        assertEquals("0", post.getStringExtra("Story"));

        // Post 4 (a carousel with a caption over 100 characters) comes with the second page
        scrollToEnd(list);
        AppHost.waitFor("the second page", () -> count(list) == 7);
        View carousel = row(list, 3);
        TextView caption = carousel.findViewById(R.id.tvTagText);
        // The long caption starts collapsed to three lines; expanding sets no limit and shows the
        // collapse arrow, and collapsing restores three lines.
        assertEquals(3, caption.getMaxLines());
        carousel.findViewById(R.id.imDropDownText).performClick();
        assertEquals(Integer.MAX_VALUE, caption.getMaxLines());
        assertEquals(View.VISIBLE, carousel.findViewById(R.id.imDropUpText).getVisibility());
        carousel.findViewById(R.id.imDropUpText).performClick();
        assertEquals(3, caption.getMaxLines());
        assertEquals(View.VISIBLE, carousel.findViewById(R.id.imDropDownText).getVisibility());
    }

    /** Rule: a second page appends, the last page stops paging, refresh replaces (timeline, 7 posts; an ad row before the 5th). */
    @Test
    public void timelinePagingAppendsStopsAtTheEndAndRefreshReplaces() throws Exception {
        TimelineFragment tab = (TimelineFragment) tab(1);
        RecyclerView list = tab.recyclerView;
        AppHost.waitFor("the first page", () -> count(list) == 3);
        scrollToEnd(list);
        AppHost.waitFor("the second page", () -> count(list) == 7);
        scrollToEnd(list);
        // Three posts, then three more plus the ad row (7), then the last post (8).
        AppHost.waitFor("the last page", () -> count(list) == 8);
        scrollToEnd(list);
        AppHost.idle(500);
        assertEquals("no page after the last", 8, count(list));
        pullToRefresh(tab.swipeRefreshLayout);
        // Refresh brings back the first page's three rows, with Alice first.
        AppHost.waitFor("the list replaced", () -> count(list) == 3);
        assertEquals("Alice Wildflower", text(row(list, 0), R.id.tvProfileName));
    }

    /** Rule: "Download" saves every item of a carousel; share and repost save the first (or the single item). */
    @Test
    public void timelineDownloadSavesWholeCarouselShareAndRepostSaveOneAndHandItOn() {
        RecyclerView list = ((TimelineFragment) tab(1)).recyclerView;
        AppHost.waitFor("the first page", () -> count(list) == 3);
        scrollToEnd(list);
        AppHost.waitFor("the second page", () -> count(list) == 7);

        // Earlier toasts are counted first, so the wait looks only for the three this download
        // shows.
        int toasts = ShadowToast.shownToastCount();
        // Row 3, the fourth post, is the three-item carousel 3002.
        row(list, 3).findViewById(R.id.imDownloadTimeline).performClick();
        AppHost.waitFor("three saved messages", () -> ShadowToast.shownToastCount() == toasts + 3);
        assertEquals(Arrays.asList("insta_3002_1.png", "insta_3002_2.mp4", "insta_3002_3.png"), saved());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Saved to " + AppUtils.downloadPath));

        // Emptying the folder between steps leaves saved() showing only the next action's file.
        clearDownloads();
        row(list, 3).findViewById(R.id.imShareTimeline).performClick();
        // next(main) waits for the chooser, and the first carousel item is saved by the time it
        // starts.
        Intent chooser = next(main);
        assertEquals(Arrays.asList("insta_3002_1.png"), saved());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("insta_3002_1.png"));

        clearDownloads();
        row(list, 2).findViewById(R.id.imRepostTimeline).performClick();
        Intent repost = next(main);
        assertEquals(Arrays.asList("insta_3007.mp4"), saved());
        assertEquals(Intent.ACTION_SEND, repost.getAction());
        assertEquals("video/*", repost.getType());
        assertEquals("com.instagram.android", repost.getPackage());

        // A post gone from the server since the timeline loaded: the wait ends
        ((TimelineFragment) tab(1)).onItemDownload(0, new Gson().fromJson("{\"code\":\"NoSuchPost\"}", TimelineItemModel.class));
        AppHost.waitFor("the progress dialog to go", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Rule: a row bound again with a post it cannot show (no user) keeps nothing of the post before. */
    @Test
    public void timelineRowThatCannotShowItsPostShowsNothingOfTheOneBefore() {
        Gson gson = new Gson();
        ArrayList<TimelineItemModel> posts = new ArrayList<>();
        posts.add(gson.fromJson("{\"pk\":1,\"id\":\"1_1\",\"code\":\"A1\",\"media_type\":1,\"user\":{\"pk\":1,\"full_name\":\"Shown Before\"},"
                + "\"image_versions2\":{\"candidates\":[{\"url\":\"http://127.0.0.1/a1.png\"}]}}", TimelineItemModel.class));
        posts.add(gson.fromJson("{\"pk\":2,\"id\":\"2_1\",\"code\":\"B1\",\"media_type\":1}", TimelineItemModel.class));
        TimelineAdapter adapter = new TimelineAdapter(main, posts, null);
        // The adapter is driven directly, without a RecyclerView: one holder is bound to post 0
        // and then to post 1, which has no user.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(main), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("Shown Before", text(holder.itemView, R.id.tvProfileName));
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.getVisibility());
    }

    @Test
    public void storyTabListsTrayUsersAndOpensUser() {
        main.tabLayout.getTabAt(2).select();
        RecyclerView list = ((FollowingFragment2) tab(2)).recyclerView;
        AppHost.waitFor("the story tray", () -> count(list) == 3);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            names.add(text(row(list, i), R.id.tvUserName));
        }
        // The tray lists users in the server's order.
        assertEquals(Arrays.asList("alice.wild", "bob.builds", "dan.travels"), names);
        row(list, 2).findViewById(R.id.RLFollowing).performClick();
        Intent user = next(main);
        assertEquals(BrStoryFeedDetailActivity.class.getName(), user.getComponent().getClassName());
        assertArrayEquals(new String[]{"1005", "Dan Travels", "dan.travels"}, new String[]{
                user.getStringExtra("UserId"), user.getStringExtra("Name"), user.getStringExtra("UserName")});
    }

    // ---- helpers (the main screen as the app reaches it; RecyclerView gestures) ----

    /** The app's first run, signed in: the main screen as the user reaches it. */
    static BrMainActivity mainScreen() throws Exception {
        // Calls AppHost.setUp itself, so each caller starts from reset singletons and storage.
        return (BrMainActivity) AppHost.startApp(AppHost.setUp(), true);
    }

    private androidx.fragment.app.Fragment tab(int i) {
        // Tests treat the returned object as the fragment on screen and read its recyclerView
        // after a rebuild, so getItem must hand back the same instance each time.
        return ((FragmentTabAdapter) main.viewPager.getAdapter()).getItem(i);
    }

    static int count(RecyclerView list) {
        // A list whose adapter is not set yet counts as 0, so waitFor can poll it before the data
        // arrives.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A swipe to the end of the list; laid out short first, so a page of three rows can scroll. */
    static void scrollToEnd(RecyclerView list) {
        // The list keeps its width but is laid out only 60 px tall, so even three rows overflow
        // it; then a 100000 px scroll reaches the end.
        int width = View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY);
        list.measure(width, View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getWidth(), 60);
        list.scrollBy(0, 100000);
    }

    static void clearDownloads() {
        // Deletes only the files directly in the download folder.
        for (File f : AppUtils.downloadDir.listFiles()) {
            f.delete();
        }
    }
}
