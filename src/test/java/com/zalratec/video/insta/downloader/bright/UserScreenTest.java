/*
 * Robolectric tests of one followed user's screen and of the full-screen viewer it opens. setUp
 * goes from the main screen's first tab, waits for three followed users, taps the first and waits
 * for its first page of three posts; every test then works on that screen. The tests check the
 * header, paging up to four posts, the stories tab and the extras each tap puts in its intent.
 * They then check the viewer's download, share and repost actions by the files that end up saved.
 * count and scrollToEnd come from MainScreenTest; row, next and saved come from AppHost.
 */
package com.zalratec.video.insta.downloader.bright;

import static com.zalratec.video.insta.downloader.bright.AppHost.next;
import static com.zalratec.video.insta.downloader.bright.AppHost.row;
import static com.zalratec.video.insta.downloader.bright.AppHost.saved;
import static com.zalratec.video.insta.downloader.bright.MainScreenTest.count;
import static com.zalratec.video.insta.downloader.bright.MainScreenTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalratec.video.insta.downloader.bright.activity.BrFullViewActivity;
import com.zalratec.video.insta.downloader.bright.activity.BrMainActivity;
import com.zalratec.video.insta.downloader.bright.activity.BrStoryFeedDetailActivity;
import com.zalratec.video.insta.downloader.bright.adapter.FragmentTabAdapter;
import com.zalratec.video.insta.downloader.bright.fragment.FollowingFragment;
import com.zalratec.video.insta.downloader.bright.fragment.ReelFeedFragment;
import com.zalratec.video.insta.downloader.bright.fragment.StoryFeedFragment;
import com.zalratec.video.insta.downloader.bright.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The user screen of alice.wild (4 posts, 2 current stories) and the full screen. */
@RunWith(RobolectricTestRunner.class)
public class UserScreenTest {

    /**
     * This is the user screen opened in setUp, and every test shares it.
     */
    private BrStoryFeedDetailActivity user;
    /**
     * This is the feed tab's list, already holding the first three posts when a test begins.
     */
    private RecyclerView feed;

    @Before
    public void setUp() throws Exception {
        BrMainActivity main = MainScreenTest.mainScreen();
        // Tab 0 holds the followed list; it is selected before adapter item 0 is read from the
        // pager.
        main.tabLayout.getTabAt(0).select();
        RecyclerView following = ((FollowingFragment) ((FragmentTabAdapter) main.viewPager.getAdapter()).getItem(0)).recyclerView;
        // Loads finish asynchronously, so every count is polled; three is the size of the followed
        // list the server returns.
        AppHost.waitFor("followed users", () -> count(following) == 3);
        // Tapping the row's RLFollowing view opens that user's screen, which follow returns.
        row(following, 0).findViewById(R.id.RLFollowing).performClick();
        user = (BrStoryFeedDetailActivity) AppHost.follow(main);
        feed = ((StoryFeedFragment) tab(0)).recyclerView;
        // The first page holds three of the user's four posts; the fourth comes only after
        // scrolling.
        AppHost.waitFor("the user's first posts", () -> count(feed) == 3);
    }

    @Test
    public void userScreenShowsHeaderPagedFeedAndStoriesAndOpensThem() {
        assertEquals("Alice Wildflower", user.nameText.getText().toString());
        assertEquals("alice.wild", user.userNameText.getText().toString());
        assertEquals("Feed", user.tabLayout.getTabAt(0).getText().toString());
        // Scrolling to the end requests page two, which raises the count from 3 to 4.
        scrollToEnd(feed);
        AppHost.waitFor("the second page", () -> count(feed) == 4);
        scrollToEnd(feed);
        // A second scroll past the last page is given 500 ms and must add nothing, which shows
        // that paging stops after the final page.
        AppHost.idle(500);
        assertEquals("no page after the last", 4, count(feed));
        // Row 1 is the second post; its intent must carry that post's code, with Story "0" marking
        // a feed post and not a story.
        row(feed, 1).findViewById(R.id.rl_main).performClick();
        Intent post = next(user);
        assertEquals(BrFullViewActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("AwFlow02", post.getStringExtra("Code"));
        assertEquals("0", post.getStringExtra("Story"));

        user.tabLayout.getTabAt(1).select();
        RecyclerView stories = ((ReelFeedFragment) tab(1)).recyclerView;
        AppHost.waitFor("the current stories", () -> count(stories) == 2);
        // Only a video story shows the camera icon: row 0 is the video and row 1 is not.
        assertEquals("the video story", View.VISIBLE, row(stories, 0).findViewById(R.id.ivCameraIcon).getVisibility());
        assertEquals(View.GONE, row(stories, 1).findViewById(R.id.ivCameraIcon).getVisibility());
        row(stories, 1).findViewById(R.id.rl_main).performClick();
        Intent story = next(user);
        assertEquals(BrFullViewActivity.class.getName(), story.getComponent().getClassName());
        // A story tap passes Story "1", the tapped index as Position (here 1) and the whole list
        // of two stories, so the viewer can page through them.
        assertEquals("1", story.getStringExtra("Story"));
        assertEquals(1, story.getIntExtra("Position", -1));
        assertEquals(2, ((ArrayList<?>) story.getSerializableExtra("StoryList")).size());

        // Then a user with no posts: the feed's empty message shows
        Intent dan = new Intent(AppHost.app(), BrStoryFeedDetailActivity.class).putExtra("UserId", "1005")
                .putExtra("Name", "Dan Travels").putExtra("UserName", "dan.travels").putExtra("ProfileImage", "");
        // This screen is launched directly from extras; user id 1005 has no posts on the server,
        // which exercises the empty branch.
        BrStoryFeedDetailActivity second = (BrStoryFeedDetailActivity) AppHost.launch(dan);
        StoryFeedFragment danFeed = (StoryFeedFragment) ((FragmentTabAdapter) second.viewPager.getAdapter()).getItem(0);
        // The empty view turning visible marks the finished empty load, after which the list must
        // hold no rows.
        AppHost.waitFor("the empty feed message", () -> danFeed.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(0, count(danFeed.recyclerView));
    }

    @Test
    public void fullScreenPagesACarouselWithDotsAndActsOnThePageOnScreen() {
        // The second post is a carousel with three pages.
        row(feed, 1).findViewById(R.id.rl_main).performClick();
        BrFullViewActivity full = (BrFullViewActivity) AppHost.follow(user);
        // This waits for the pager's adapter, which stands for the loaded post.
        AppHost.waitFor("the carousel's pages", () -> full.viewPager.getAdapter() != null);
        assertEquals(3, full.viewPager.getAdapter().getCount());
        assertEquals(3, full.sliderDots.getChildCount());

        // Download acts on the page on screen: index 1 saves insta_3002_2.mp4, so each file's
        // suffix is the page index plus one.
        full.viewPager.setCurrentItem(1);
        full.downloadButton.performClick();
        AppHost.waitFor("the saved message", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Saved to"));
        assertEquals(Arrays.asList("insta_3002_2.mp4"), saved());

        full.viewPager.setCurrentItem(2);
        full.shareButton.performClick();
        Intent chooser = next(full);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertEquals(Arrays.asList("insta_3002_2.mp4", "insta_3002_3.png"), saved());

        // A post the server does not have: the buttons find nothing to act on
        Intent gone = new Intent(AppHost.app(), BrFullViewActivity.class).putExtra("Code", "NoSuchPost")
                .putExtra("Story", "0").putExtra("Position", 0);
        // The viewer is started for a post code the server lacks.
        BrFullViewActivity empty = AppHost.start(BrFullViewActivity.class, gone);
        // The latest dialog closing marks the finished, failed request; only then are the buttons
        // pressed.
        AppHost.waitFor("the failed request", () -> !ShadowDialog.getLatestDialog().isShowing());
        empty.downloadButton.performClick();
        empty.shareButton.performClick();
        AppHost.idle(300);
        // The count is still two, so neither button saved anything for the missing post.
        assertEquals(2, saved().size());
    }

    @Test
    public void fullScreenOpensStoriesAtTheTappedStoryAndRepostsIt() {
        user.tabLayout.getTabAt(1).select();
        RecyclerView stories = ((ReelFeedFragment) tab(1)).recyclerView;
        AppHost.waitFor("the current stories", () -> count(stories) == 2);
        row(stories, 1).findViewById(R.id.rl_main).performClick();
        BrFullViewActivity full = (BrFullViewActivity) AppHost.follow(user);
        // The viewer opens on the tapped story: it has two pages and is at index 1.
        assertEquals(2, full.viewPager.getAdapter().getCount());
        assertEquals(1, full.viewPager.getCurrentItem());

        // Repost first saves the story image as insta_5001_1002.png, then sends it to the
        // Instagram package with ACTION_SEND; the download folder exists afterwards.
        full.repostButton.performClick();
        Intent repost = next(full);
        assertEquals(Arrays.asList("insta_5001_1002.png"), saved());
        assertEquals(Intent.ACTION_SEND, repost.getAction());
        assertEquals("com.instagram.android", repost.getPackage());
        assertTrue(AppUtils.downloadDir.isDirectory());
    }

    /**
     * Returns the user screen's tab fragments by index: 0 is the feed and 1 is the stories.
     */
    private androidx.fragment.app.Fragment tab(int i) {
        return ((FragmentTabAdapter) user.viewPager.getAdapter()).getItem(i);
    }
}
