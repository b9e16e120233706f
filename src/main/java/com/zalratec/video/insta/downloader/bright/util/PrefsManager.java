/*
 * Wraps one private SharedPreferences file named by PREFS_NAME. It has keys for login state,
 * cookies, CSRF token, session and user ids, and profile fields. getInstance lazily makes one
 * shared object. Getters return a default for missing keys. Setters write with apply, which
 * updates memory at once and saves to disk in the background.
 */
package com.zalratec.video.insta.downloader.bright.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {

    // SharedPreferences file name
    public static String PREFS_NAME = "StorySaver";

    // User-related keys
    public static String KEY_COOKIES = "Cookies";
    public static String KEY_CSRF = "csrf";
    public static String KEY_IS_INSTA_LOGIN = "IsInstaLogin";
    public static String KEY_PROFILE_IMAGE_URL = "ProfileImageUrl";
    public static String KEY_USERNAME = "Username";
    public static String KEY_FULLNAME = "Fullname";
    public static String KEY_SESSION_ID = "session_id";
    public static String KEY_USER_ID = "user_id";

    // Shared instance
    private static PrefsManager instance;

    private SharedPreferences prefs;

    /**
     * Public, so direct construction gives a separate wrapper over the same file.
     */
    public PrefsManager(Context context) {
        // Initialize SharedPreferences
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // Lazily creates the shared instance
    public static PrefsManager getInstance(Context context) {
        // Only the first caller's Context is used; later calls get the same object whatever they
        // pass.
        if (instance == null) {
            instance = new PrefsManager(context);
        }
        return instance;
    }

    // Getters
    public Boolean getBoolean(String key) {
        // A stored false and a missing key both read as false.
        return prefs.getBoolean(key, false);
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    // Setters
    public void putBoolean(String key, Boolean value) {
        // A null value throws NullPointerException when it is unboxed.
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
