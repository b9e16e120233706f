/*
 * Lets the user search accounts by name, list the matches, mark or unmark each one as a favorite,
 * and open a match's story feed. Both the search button and the keyboard's search key check the
 * text and then call searchUser. searchUser starts the request, and searchObserver swaps in the
 * result list and a new adapter. userList is shared state: onFavClick changes the item at the
 * adapter's position, so userList must stay the list the adapter shows. onCreate must find the
 * views and create the clients before initViews attaches listeners to them.
 */
package com.zalratec.video.insta.downloader.bright.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalratec.video.insta.downloader.bright.R;
import com.zalratec.video.insta.downloader.bright.adapter.FollowingUserAdapter;
import com.zalratec.video.insta.downloader.bright.api.ApiRequester;
import com.zalratec.video.insta.downloader.bright.favorite.FavoriteDatabase;
import com.zalratec.video.insta.downloader.bright.interfaces.FavUserClickInterface;
import com.zalratec.video.insta.downloader.bright.interfaces.UserClickListener;
import com.zalratec.video.insta.downloader.bright.model.SearchUserModel;
import com.zalratec.video.insta.downloader.bright.model.story.UserModel;
import com.zalratec.video.insta.downloader.bright.util.AppUtils;
import com.zalratec.video.insta.downloader.bright.util.PrefsManager;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

public class BrSearchUserActivity extends AppCompatActivity implements UserClickListener, FavUserClickInterface {

    ApiRequester apiClient;
    public FollowingUserAdapter userSearchAdapter;
    /**
     * Starts empty from initViews and is replaced by the response list on each non-empty result.
     */
    ArrayList<UserModel> userList;
    public EditText searchEditText;
    public ImageView searchButton;
    public RecyclerView userListView;
    public TextView noResultText;
    /**
     * Holds this so the anonymous listeners and the observer can use the activity as a Context,
     * because inside them this means the listener.
     */
    BrSearchUserActivity activity;
    public ImageView backButton;

    /**
     * Favorites are keyed by the user's pk as a string.
     */
    FavoriteDatabase favoriteUserStore;


    /**
     * Clears the current list, which the adapter shows, before requesting. With no network, only a
     * message is shown. With a null client, nothing happens. The progress dialog shown here is
     * hidden by each callback of searchObserver.
     */
    private void searchUser(String searchText) {
        userList.clear();
        if (userSearchAdapter != null) {
            userSearchAdapter.notifyDataSetChanged();
        }
        try {
            if (!new AppUtils(activity).isNetworkAvailable()) {
                AppUtils.showMessage(activity, activity.getResources().getString(R.string.no_internet_connection));
            } else if (apiClient != null) {
                AppUtils.showProgressDialog(activity);
                apiClient.searchUsers(searchObserver, searchText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a non-empty response replaces userList and the adapter. An empty one leaves the
     * previous adapter attached, with the list searchUser emptied, and shows noResultText.
     */
    private DisposableObserver<SearchUserModel> searchObserver = new DisposableObserver<SearchUserModel>() {

        @SuppressLint("WrongConstant")
        public void onNext(SearchUserModel response) {
            AppUtils.hideProgressDialog();
            if (response != null) {
                try {
                    if (response.getUserList().size() > 0) {
                        userList = response.getUserList();
                        noResultText.setVisibility(View.GONE);
                        // The activity is passed as each of the other arguments, and it implements
                        // both listener interfaces declared on this class.
                        userSearchAdapter = new FollowingUserAdapter(activity, response.getUserList(), activity, activity);
                        userListView.setAdapter(userSearchAdapter);
                    } else {
                        noResultText.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Returns early, so an exception while reading the response skips the refresh
                    // below.
                    e.printStackTrace();
                    return;
                }
            }
            // No adapter exists yet when the first search returns no users
            if (userSearchAdapter != null) {
                userSearchAdapter.notifyDataSetChanged();
            }
        }

        public void onError(Throwable th) {
            AppUtils.hideProgressDialog();
            th.printStackTrace();
        }

        public void onComplete() {
            AppUtils.hideProgressDialog();
        }
    };

    @SuppressLint("WrongConstant")
    private void initViews() {
        // Created before any listener can run, because searchUser clears this list on every
        // search.
        userList = new ArrayList<>();
        backButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                onBackPressed();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        userListView.setLayoutManager(linearLayoutManager);

        userListView.setNestedScrollingEnabled(false);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        searchButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                String searchText = searchEditText.getText().toString();
                // Only exactly empty text is rejected, so text of only spaces, such as "  ", is
                // still sent as a query.
                if (searchText.equals("")) {
                    AppUtils.showMessage(activity, activity.getResources().getString(R.string.please_enter_user_name));
                    return;
                }
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                searchUser(searchText);
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                return handleSearchAction(textView, actionId, keyEvent);
            }
        });
    }


    @SuppressLint("WrongConstant")
    public boolean handleSearchAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false;
        }
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        String searchKey = searchEditText.getText().toString();
        if (searchKey.equals("")) {
            AppUtils.showMessage(activity, activity.getResources().getString(R.string.please_enter_user_name));
            return true;
        }
        searchUser(searchKey);
        return true;
    }

    @Override
    public void onFavClick(int position, UserModel userModel) {
        // Toggles the favorite: for pk 12345 the key is "12345", and a stored key is removed while
        // an unknown one is saved with the user's name and picture fields.
        if (favoriteUserStore.isFavorite(String.valueOf(userModel.getPk()))) {

            favoriteUserStore.removeFavorite(String.valueOf(userModel.getPk()));

            // Changes the in-memory flag (0 not favorite, 1 favorite) so the row redraws without a
            // new search; position must be valid in userList.
            userList.get(position).setIsFav(0);

            userSearchAdapter.notifyDataSetChanged();

        } else {

            favoriteUserStore.saveFavorite(String.valueOf(userModel.getPk()), userModel.getUsername(), userModel.getFull_name(), userModel.getProfile_pic_id(), userModel.getProfile_pic_url());

            userList.get(position).setIsFav(1);
            userSearchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUserClick(int position, UserModel userModel) {
        Intent i = new Intent(activity, BrStoryFeedDetailActivity.class);

        // Concatenating with "" turns each extra into a String: a numeric pk becomes its decimal
        // text, and a null field becomes "null".
        i.putExtra("UserId", "" + userModel.getPk());
        i.putExtra("Name", "" + userModel.getFull_name());
        i.putExtra("UserName", "" + userModel.getUsername());
        i.putExtra("ProfileImage", "" + userModel.getProfile_pic_url());
        startActivity(i);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_search_user);

        activity = this;
        searchEditText = findViewById(R.id.etSearchText);
        searchButton = findViewById(R.id.imSearch);
        userListView = findViewById(R.id.rvUserSearchLis);
        noResultText = findViewById(R.id.tv_NoResult);
        backButton = findViewById(R.id.im_back);

        PrefsManager.getInstance(this);

        // If this client is null, searchUser silently skips the request.
        apiClient = ApiRequester.getInstance(activity);

        favoriteUserStore = new FavoriteDatabase(activity);

        // Must run after the findViewById calls above, because it sets listeners and a layout
        // manager on those views.
        initViews();
    }
}
