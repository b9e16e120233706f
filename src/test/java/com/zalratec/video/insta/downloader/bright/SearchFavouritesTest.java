/*
 * Drives the search and favourites screens under Robolectric against a StandInServer, and also
 * checks FavoriteDatabase directly. The tests read results back through names, which collects each
 * row's tvName text. They use AppHost.waitFor to poll until asynchronous loads show up in the
 * list. A heart tap on a row writes to the same store that a separately built FavoriteDatabase
 * reads, so toggles are checked with isFavorite and not through the row's icon.
 */
package com.zalratec.video.insta.downloader.bright;

import static com.zalratec.video.insta.downloader.bright.AppHost.pullToRefresh;
import static com.zalratec.video.insta.downloader.bright.AppHost.row;
import static com.zalratec.video.insta.downloader.bright.AppHost.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.zalratec.video.insta.downloader.bright.activity.BrFavoriteActvity;
import com.zalratec.video.insta.downloader.bright.activity.BrSearchUserActivity;
import com.zalratec.video.insta.downloader.bright.activity.BrStoryFeedDetailActivity;
import com.zalratec.video.insta.downloader.bright.favorite.FavoriteDatabase;
import com.zalratec.video.insta.downloader.bright.model.FavModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServer;

/** Search and favourites, and the favourite toggle of FavoriteDatabase. */
@RunWith(RobolectricTestRunner.class)
public class SearchFavouritesTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.setUp();
        // Storage is granted up front so the permission request flow that SessionTest covers stays
        // out of these screens.
        AppHost.grantStorage();
    }

    @Test
    public void searchListsMatchesTogglesFavouriteAndOpensUser() {
        Activity main = startApp(server, true);
        main.findViewById(R.id.im_search).performClick();
        // follow returns the activity the main screen just started, which here is the search
        // screen opened by im_search.
        BrSearchUserActivity search = (BrSearchUserActivity) AppHost.follow(main);

        // The user taps the field: it gets the focus (Robolectric tracks an activity's focus itself)
        shadowOf(search).setCurrentFocus(search.searchEditText);
        search.searchButton.performClick();
        assertEquals("Please enter a user name", ShadowToast.getTextOfLatestToast());
        search.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // With an empty field, the button and the keyboard search action each show the same toast,
        // so two toasts in all means both paths refuse an empty name.
        assertEquals(2, ShadowToast.shownToastCount());

        search.searchEditText.setText("wild");
        search.searchButton.performClick();
        // Results arrive asynchronously, so the list is polled until it holds two rows before
        // their order is checked.
        AppHost.waitFor("users matching wild", () -> names(search.userListView).size() == 2);
        assertEquals(List.of("Alice Wildflower", "Erin Wild Paints"), names(search.userListView));

        search.searchEditText.setText("bob");
        // A second search through the keyboard action must replace the earlier two rows with the
        // single match.
        search.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.waitFor("users matching bob", () -> names(search.userListView).equals(List.of("Bob Builder")));

        FavoriteDatabase favourites = new FavoriteDatabase(AppHost.app());
        // The heart toggles by pk: the first tap stores 1003 and the second tap removes it again.
        row(search.userListView, 0).findViewById(R.id.imFav).performClick();
        assertTrue(favourites.isFavorite("1003"));
        AppHost.idle(200);
        // After idling, no started activity shows that a heart tap does not also fire the row's
        // open action.
        assertNull(shadowOf(search).getNextStartedActivity());
        row(search.userListView, 0).findViewById(R.id.imFav).performClick();
        assertFalse(favourites.isFavorite("1003"));

        // Tapping the row itself opens the story feed, passing the user's id and username as
        // extras.
        row(search.userListView, 0).performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(BrStoryFeedDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1003", open.getStringExtra("UserId"));
        assertEquals("bob.builds", open.getStringExtra("UserName"));

        // A search without a network after results: the old rows go with the list they showed
        AppHost.idle(200);
        // The network goes off only after a search has filled the list, so the empty child count
        // shows the refused search clears the old rows rather than leaving them.
        AppHost.network(false);
        search.searchButton.performClick();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        AppHost.idle(200);
        assertEquals(0, search.userListView.getChildCount());
    }

    @Test
    public void favouritesListRefreshRemoveEmptyAndOpen() throws Exception {
        // The favourites screen is started directly, so it loads from an empty database.
        startApp(server, false);
        BrFavoriteActvity screen = AppHost.start(BrFavoriteActvity.class);
        assertEquals(View.VISIBLE, screen.noResultView.getVisibility());
        assertEquals(0, screen.recyclerView.getAdapter().getItemCount());

        FavoriteDatabase db = new FavoriteDatabase(AppHost.app());
        // Rows are written straight to the database, so the open screen only shows them after the
        // pull-to-refresh reloads them.
        db.saveFavorite("1002", "alice.wild", "Alice Wildflower", "1002_1002", server.baseUrl() + "/media/pic_alice.png");
        db.saveFavorite("1004", "carla.cooks", "Carla Cooks", "1004_1004", server.baseUrl() + "/media/pic_carla.png");
        pullToRefresh(screen.swipeRefresh);
        AppHost.waitFor("two favourites", () -> names(screen.recyclerView).size() == 2);
        assertEquals(List.of("Alice Wildflower", "Carla Cooks"), names(screen.recyclerView));
        assertEquals(View.GONE, screen.noResultView.getVisibility());
        // The refresh indicator must be stopped once the reload has finished.
        assertFalse(screen.swipeRefresh.isRefreshing());

        // Un-hearting on this screen removes the row from both the database and the list.
        row(screen.recyclerView, 0).findViewById(R.id.imFav).performClick();
        assertFalse(db.isFavorite("1002"));
        AppHost.waitFor("one favourite", () -> names(screen.recyclerView).equals(List.of("Carla Cooks")));

        row(screen.recyclerView, 0).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(BrStoryFeedDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1004", open.getStringExtra("UserId"));
        // This screen's open intent is checked for the full name under Name, where the search
        // screen's open is checked for UserName.
        assertEquals("Carla Cooks", open.getStringExtra("Name"));

        row(screen.recyclerView, 0).findViewById(R.id.imFav).performClick();
        // Removing the last favourite brings the empty view back without a refresh.
        assertEquals(View.VISIBLE, screen.noResultView.getVisibility());
        assertEquals(0, screen.recyclerView.getAdapter().getItemCount());
    }

    /** saveFavorite is a toggle keyed by pk, and the picture id and URL keep their places. */
    @Test
    public void saveFavoriteTogglesByPk() {
        FavoriteDatabase db = new FavoriteDatabase(AppHost.app());
        db.saveFavorite("1005", "dan.travels", "Dan Travels", "1005_1005", "http://x.example/dan.png");
        assertTrue(db.isFavorite("1005"));
        assertFalse(db.isFavorite("1006"));
        FavModel saved = db.getFavorites().get(0);
        // The pk is passed as the string "1005" and read back as the number 1005.
        assertEquals(1005, saved.getPk());
        assertEquals("dan.travels", saved.getUsername());
        assertEquals("http://x.example/dan.png", saved.getProfile_pic_url());
        assertEquals("1005_1005", saved.getProfile_pic_id());

        // Saving the same arguments again deletes the entry instead of updating it, which leaves
        // the list empty.
        db.saveFavorite("1005", "dan.travels", "Dan Travels", "1005_1005", "http://x.example/dan.png");
        assertFalse(db.isFavorite("1005"));
        assertTrue(db.getFavorites().isEmpty());
    }

    /** The full names the user rows of the list show. */
    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // A list with no adapter yet counts as empty, so waitFor can poll before the first load
        // sets one.
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            // row gives the view at position i, and its tvName holds the full name.
            names.add(((android.widget.TextView) row(list, i).findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

}
