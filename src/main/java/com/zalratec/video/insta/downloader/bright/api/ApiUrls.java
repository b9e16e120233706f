package com.zalratec.video.insta.downloader.bright.api;

import android.app.Activity;

import com.zalratec.video.insta.downloader.bright.util.PrefsManager;

/**
 * Addresses of the service. The system property "api.host" (scheme, host and port, e.g.
 * http://127.0.0.1:8080) replaces the service's own hosts; it is read once, when this class loads.
 */
public class ApiUrls {

    private static final String API_HOST = System.getProperty("api.host", "https://i.instagram.com");
    private static final String WEB_HOST = System.getProperty("api.host", "https://www.instagram.com");

    public static final String LOGIN_URL = WEB_HOST + "/accounts/login/";
    // The shortcode and "?__a=1" are appended
    public static final String POST_BASE_URL = WEB_HOST + "/p/";
    // The query is appended
    public static final String SEARCH_URL = API_HOST + "/api/v1/users/search/?q=";
    public static final String STORIES_URL = API_HOST + "/api/v1/feed/reels_tray/";
    // The cursor is appended
    public static final String TIMELINE_URL = API_HOST + "/api/v1/feed/timeline/?max_id=";
    public static final String USER_AGENT = "Instagram 123.0.0.21.114 Android (28/9; 420dpi; 1080x2220; Google; Pixel 3; blueline; blueline; en_US)";

    // The cookie header stored at sign-in
    public static String getCookie(Activity activity) {
        return PrefsManager.getInstance(activity).getString(PrefsManager.KEY_COOKIES);
    }

    // Users the signed-in user follows, from the cursor maxId ("" for the first page)
    public static String getFollowingUrl(Activity activity, String maxId) {
        String userId = PrefsManager.getInstance(activity).getString(PrefsManager.KEY_USER_ID);
        return API_HOST + "/api/v1/friendships/" + userId + "/following/?max_id=" + maxId;
    }

    // A user's profile, posts from the cursor maxId ("" for the first page) and current stories
    public static String getFullDetailUrl(String userId, String maxId) {
        return API_HOST + "/api/v1/users/" + userId + "/full_detail_info/?max_id=" + maxId;
    }
}
