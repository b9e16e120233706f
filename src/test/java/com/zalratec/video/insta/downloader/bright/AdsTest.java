/*
 * Robolectric tests that drive the app through AppHost against a StandInServer and check its ads
 * by the ad type the server hands out. They check three things: which banner view sits in the
 * favourites screen's banner_container, which taps on a favourite row show an interstitial, and
 * which adapter positions are native-ad rows. An interstitial counts as shown when a known message
 * appears under a known tag in ShadowLog during the tap. favourites() stores one favourite so that
 * row 0 exists before assertInterstitialRule and tapRow tap it repeatedly on the same screen. Ad
 * rows are found by asking each adapter's getItemViewType for type 1 at positions 0 to 16.
 */
package com.zalratec.video.insta.downloader.bright;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zalratec.video.insta.downloader.bright.Ads.TemplateFramelayout;
import com.zalratec.video.insta.downloader.bright.Ads.TemplateFramelayout1;
import com.zalratec.video.insta.downloader.bright.activity.BrFavoriteActvity;
import com.zalratec.video.insta.downloader.bright.activity.BrMainActivity;
import com.zalratec.video.insta.downloader.bright.activity.BrStoryFeedDetailActivity;
import com.zalratec.video.insta.downloader.bright.adapter.FollowingAdapter;
import com.zalratec.video.insta.downloader.bright.adapter.FollowingUserAdapter;
import com.zalratec.video.insta.downloader.bright.adapter.TimelineAdapter;
import com.zalratec.video.insta.downloader.bright.favorite.FavoriteDatabase;
import com.zalratec.video.insta.downloader.bright.fragment.TimelineFragment;
import com.zalratec.video.insta.downloader.bright.model.story.TrayModel;
import com.zalratec.video.insta.downloader.bright.model.story.UserModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServer;

/** Banners, the interstitial rule and native ad rows, by the ad config's type. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * The ad unit id the tests expect the native ad's first TextView to quote, both after "Ad "
     * and in its body line.
     */
    private static final String NATIVE_ID = "ca-app-pub-3940256099942544/2247696110";

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh AppHost.setUp per test nulls the interstitial managers' static objects, so no
        // tap count carries over from an earlier test.
        server = AppHost.setUp();
        AppHost.grantStorage();
    }

    @Test
    public void admobBannerAndEveryThirdTapThroughInterstitial() {
        // Without sign-in this still runs the splash, which stores the ad config and starts the
        // interstitial manager the favourites screen uses.
        AppHost.startApp(server, false);
        BrFavoriteActvity screen = favourites();
        // banner() also fails unless the container holds exactly one view.
        assertTrue(banner(screen) instanceof com.google.android.gms.ads.AdView);
        // The AdMob manager is detected by the "is onAdClosed" line it logs under "interstitialAd"
        // for each ad shown.
        assertInterstitialRule(screen, "interstitialAd", "is onAdClosed");
    }

    @Test
    public void audienceNetworkBannerInterstitialsAndNativeRow() {
        // The ad type only has to be 1 while the splash fetches the config; the finally puts "0"
        // back even if startApp throws, so requests made later see "0".
        server.setAdValue("Ad_Type", "1");
        Activity login;
        try {
            login = AppHost.startApp(server, false);
        } finally {
            server.setAdValue("Ad_Type", "0");
        }
        // Screens opened after the reset still show type 1 ads, because they use the config the
        // splash stored, not the server's current value.
        BrFavoriteActvity screen = favourites();
        assertTrue(banner(screen) instanceof com.facebook.ads.AdView);
        assertInterstitialRule(screen, "FbInterAds", "Interstitial ad displayed.");

        // A timeline ad row bound again (scrolled back into view) shows one ad, not one more each time
        TimelineAdapter feed = new TimelineAdapter(login, new ArrayList<>(), null);
        // Position 4 is an ad position even in an empty list, since the view type here depends on
        // position alone.
        RecyclerView.ViewHolder holder = feed.onCreateViewHolder(new FrameLayout(login), feed.getItemViewType(4));
        ViewGroup container = holder.itemView.findViewById(R.id.native_ad_container);
        // Each bind is followed by an idle so the native ad can load; a second ad view added by
        // the rebind would make the child count 2.
        for (int bind = 0; bind < 2; bind++) {
            feed.onBindViewHolder(holder, 4);
            AppHost.idle(200);
        }
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void nativeAdRowsEveryEighthUserAndEveryFourthPost() {
        // With signIn true, startApp returns the main screen, so the cast holds.
        BrMainActivity main = (BrMainActivity) AppHost.startApp(server, true);
        RecyclerView timeline = null;
        // If several TimelineFragments are present the last one wins; if none is found, timeline
        // stays null and row() fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TimelineFragment) {
                timeline = ((TimelineFragment) f).recyclerView;
            }
        }
        // An effectively final copy, because the lambdas below cannot capture timeline, which the
        // loop reassigns.
        RecyclerView posts = timeline;
        // Waiting for row 2 means the first page of three posts is laid out before paging is
        // driven.
        AppHost.row(posts, 2);
        AppHost.waitFor("the next page of the timeline", () -> {
            // Every poll scrolls further, so the paging listener keeps seeing scrolls until the
            // second page arrives and position 4 (the ad) and 5 exist.
            posts.scrollBy(0, 5000);
            return posts.getAdapter().getItemCount() > 4;
        });
        for (int i = 0; i < 6; i++) {
            View row = AppHost.row(posts, i);
            TemplateFramelayout template = row.findViewById(R.id.my_template);
            // Only position 4 inflates the ad layout with my_template; positions 0 to 3 and 5 are
            // post rows with a profile name and no template.
            if (i == 4) {
                AppHost.waitFor("the native ad", () -> template.getVisibility() == View.VISIBLE);
                assertEquals("Ad " + NATIVE_ID + "\nNative ad of unit " + NATIVE_ID + "\nOpen", adText(template));
            } else {
                assertNull(template);
                assertNotNull(row.findViewById(R.id.tvProfileName));
            }
        }

        // The user lists and the timeline by position: which rows are ad rows
        FollowingUserAdapter users = new FollowingUserAdapter(main, new ArrayList<>(), null, null);
        FollowingAdapter tray = new FollowingAdapter(main, new ArrayList<>(), null);
        TimelineAdapter feed = new TimelineAdapter(main, new ArrayList<>(), null);
        // None of the lists puts an ad at position 0: the user lists have one every 8th position
        // and the timeline one every 4th.
        assertEquals(List.of(8, 16), adRows(users));
        assertEquals(List.of(8, 16), adRows(tray));
        assertEquals(List.of(4, 8, 12, 16), adRows(feed));
        // Ad rows come on top of the rows they stand between: no user or post is left out
        assertEquals("Before and after", ((TextView) AppHost.row(posts, 5).findViewById(R.id.tvTagText)).getText().toString());
        ArrayList<UserModel> nineUsers = new ArrayList<>();
        ArrayList<TrayModel> nineInTray = new ArrayList<>();
        // The same user JSON builds both models; for the tray it is nested under "user". Users get
        // pk 1 to 9 and names "User 1" to "User 9".
        for (int i = 1; i <= 9; i++) {
            String user = "{\"pk\":" + i + ",\"username\":\"user" + i + "\",\"full_name\":\"User " + i + "\"}";
            nineUsers.add(new Gson().fromJson(user, UserModel.class));
            nineInTray.add(new Gson().fromJson("{\"user\":" + user + "}", TrayModel.class));
        }
        users = new FollowingUserAdapter(main, nineUsers, null, null);
        tray = new FollowingAdapter(main, nineInTray, null);
        for (RecyclerView.Adapter<RecyclerView.ViewHolder> list : List.of(users, tray)) {
            // Nine users plus the ad row at position 8 make 10 items.
            assertEquals(10, list.getItemCount());
            // Position 9 comes after the ad at 8, so it must bind the ninth user, "User 9", not
            // the eighth.
            RecyclerView.ViewHolder holder = list.onCreateViewHolder(new FrameLayout(main), list.getItemViewType(9));
            list.onBindViewHolder(holder, 9);
            assertEquals("User 9", ((TextView) holder.itemView.findViewById(R.id.tvName)).getText().toString());
        }
        for (RecyclerView.Adapter<RecyclerView.ViewHolder> list : List.of(users, tray)) {
            RecyclerView.ViewHolder holder = list.onCreateViewHolder(new FrameLayout(main), list.getItemViewType(8));
            list.onBindViewHolder(holder, 8);
            // The user lists use TemplateFramelayout1 where the timeline uses TemplateFramelayout.
            TemplateFramelayout1 template = holder.itemView.findViewById(R.id.my_template);
            AppHost.waitFor("the native ad of a user list", () -> template.getVisibility() == View.VISIBLE);
            assertTrue(adText(template).startsWith("Ad " + NATIVE_ID));
        }
    }

    private static BrFavoriteActvity favourites() {
        // Favourite user 1005 gives the screen its only row, and tapRow expects that id in every
        // intent it opens.
        new FavoriteDatabase(AppHost.app()).saveFavorite("1005", "dan.travels", "Dan Travels", "1005_1005", null);
        return AppHost.start(BrFavoriteActvity.class);
    }

    private static View banner(BrFavoriteActvity screen) {
        ViewGroup container = screen.findViewById(R.id.banner_container);
        assertEquals(1, container.getChildCount());
        return container.getChildAt(0);
    }

    /**
     * With Inter_Ad_Click 3, taps 1 and 4 show an interstitial. When the loads after tap 7's ad fail
     * (no network), the next ad slot asks for an ad again, so interstitials come back.
     */
    private static void assertInterstitialRule(BrFavoriteActvity screen, String tag, String shown) {
        // Counting taps from one, the second call covers taps 6 and 7 and the third covers taps 8
        // to 11. The ad at tap 7 keeps the every-third count while offline, tap 10 shows nothing
        // because no ad loaded meanwhile, and tap 11 shows the ad asked for again.
        assertEquals(List.of(true, false, false, true, false), tapRow(screen, tag, shown, 5));
        AppHost.network(false);
        assertEquals(List.of(false, true), tapRow(screen, tag, shown, 2));
        AppHost.network(true);
        assertEquals(List.of(false, false, false, true), tapRow(screen, tag, shown, 4));
    }

    /** Taps the favourite; for each tap whether an interstitial showed. Each opens the user. */
    private static List<Boolean> tapRow(BrFavoriteActvity screen, String tag, String shown, int taps) {
        List<Boolean> ads = new ArrayList<>();
        for (int tap = 0; tap < taps; tap++) {
            // The count is read right after performClick with no idle in between, so only an ad
            // shown during the click itself counts.
            long before = shownCount(tag, shown);
            AppHost.row(screen.recyclerView, 0).performClick();
            ads.add(shownCount(tag, shown) > before);
            // getNextStartedActivity takes the intent off the queue, so each tap checks the intent
            // it started itself.
            Intent open = shadowOf(screen).getNextStartedActivity();
            assertEquals(BrStoryFeedDetailActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("1005", open.getStringExtra("UserId"));
            // The pause lets the next interstitial load before the following tap.
            AppHost.idle(200);
        }
        return ads;
    }

    private static long shownCount(String tag, String message) {
        // ShadowLog keeps every line logged in the test, so callers compare counts before and
        // after rather than looking for a single line.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.equals(message)).count();
    }

    private static List<Integer> adRows(RecyclerView.Adapter<?> adapter) {
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i <= 16; i++) {
            // Type 1 is the ad row type in all three adapters.
            if (adapter.getItemViewType(i) == 1) {
                rows.add(i);
            }
        }
        return rows;
    }

    private static String adText(ViewGroup template) {
        // The ad template's first child must be a TextView; any other view makes the cast fail.
        return ((TextView) template.getChildAt(0)).getText().toString();
    }
}
