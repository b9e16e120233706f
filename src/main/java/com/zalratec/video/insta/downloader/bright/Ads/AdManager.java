/*
 * Stores the ad configuration and two persisted settings, an ad counter and the personalized-ads
 * flag, in the private SharedPreferences file "AdConfig". Every instance opened with any Context
 * works on that same file, so a config saved by one screen is visible to all others. saveAdConfig
 * writes every field in one edit and also copies the privacy URL into AppUtils; getValue and
 * getAdInterval read values back with defaults. destroyBanner is static and needs no stored state.
 */
package com.zalratec.video.insta.downloader.bright.Ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zalratec.video.insta.downloader.bright.util.AppUtils;

/**
 * Keeps the ad config fetched by the splash screen in SharedPreferences. AD_TYPE "0" means AdMob,
 * any other value Audience Network.
 */
public class AdManager {

    /**
     * The public keys are for reading back through getValue or getAdInterval; some keys that
     * saveAdConfig writes have no constant, so reading those needs the same literal string.
     */
    public static final String PUBLISHER_ID = "Admob_Publisher_Id";
    public static final String ADMOB_BANNER_ID = "Admob_Banner_Id";
    public static final String KEY_ADMOB_INTERSTITIAL_ID = "Admob_Inter_Id";
    public static final String ADMOB_NATIVE_ID = "Admob_Native_Id";
    public static final String FB_BANNER_ID = "Fb_Banner_Id";
    public static final String KEY_FB_INTERSTITIAL_ID = "Fb_Inter_Id";
    public static final String FB_NATIVE_ID = "Fb_Native_Id";
    /**
     * This value is stored with putInt, so read it with getAdInterval: getValue calls getString,
     * which throws ClassCastException on an int entry.
     */
    public static final String KEY_AD_INTERVAL = "Inter_Ad_Click";
    public static final String AD_TYPE = "Ad_Type";
    public static final String MORE_APP_URL = "More_App";

    /**
     * These keys are read and written only through the methods below.
     */
    private static final String ADS_ENABLED = "Ads_Enabled";
    private static final String PERSONALIZED = "Personalized_Ads";
    private static final String AD_COUNT = "Ad_Count";

    private final SharedPreferences prefs;

    public AdManager(Context context) {
        // The file name, not the Context, decides which data is shared, so every AdManager sees
        // the same entries.
        prefs = context.getSharedPreferences("AdConfig", Context.MODE_PRIVATE);
    }

    /** Stores the config in the order the splash screen reads it from the server. */
    public void saveAdConfig(String publisherId, String appId, String bannerId, String interstitialId,
                             String nativeId, String videoId, String fbBannerId, String fbInterstitialId,
                             String fbNativeBannerId, String fbNativeId, String privacyUrl, int adInterval,
                             String adType, String moreAppUrl) {
        // A single editor and one apply make all fourteen values visible in memory at once; the
        // disk write happens later. A null string passed here removes that key, so getValue then
        // returns its default.
        prefs.edit()
                .putString(PUBLISHER_ID, publisherId)
                .putString("Admob_App_Id", appId)
                .putString(ADMOB_BANNER_ID, bannerId)
                .putString(KEY_ADMOB_INTERSTITIAL_ID, interstitialId)
                .putString(ADMOB_NATIVE_ID, nativeId)
                .putString("Admob_Video_Id", videoId)
                .putString(FB_BANNER_ID, fbBannerId)
                .putString(KEY_FB_INTERSTITIAL_ID, fbInterstitialId)
                .putString("Fb_NativeBanner_ID", fbNativeBannerId)
                .putString(FB_NATIVE_ID, fbNativeId)
                .putString("Privacy_Url", privacyUrl)
                .putInt(KEY_AD_INTERVAL, adInterval)
                .putString(AD_TYPE, adType)
                .putString(MORE_APP_URL, moreAppUrl)
                .apply();
        // This static copy lives only in memory and is empty after a process restart until
        // saveAdConfig runs again; the stored "Privacy_Url" entry is not read back into it here.
        AppUtils.privacyPolicyUrl = privacyUrl;
    }

    /** A missing value reads as an empty string. */
    public String getValue(String key) {
        // Throws ClassCastException when the key holds a non-string value, such as the interval.
        return prefs.getString(key, "");
    }

    public void setAdsEnabled(boolean enabled) {
        prefs.edit().putBoolean(ADS_ENABLED, enabled).apply();
    }

    public boolean isPersonalizedAds() {
        // False until setPersonalizedAds has stored a value.
        return prefs.getBoolean(PERSONALIZED, false);
    }

    public void setPersonalizedAds(boolean personalized) {
        prefs.edit().putBoolean(PERSONALIZED, personalized).apply();
    }

    /** AdMob network extras that ask for non-personalized ads. */
    public Bundle getNonPersonalizedExtras() {
        Bundle extras = new Bundle();
        // A new Bundle is built on each call, so callers may add their own extras to it.
        extras.putString("npa", "1");
        return extras;
    }

    public int getAdCount() {
        // Zero before the first incrementAdCount; the count survives app restarts because it lives
        // in the preferences.
        return prefs.getInt(AD_COUNT, 0);
    }

    public void incrementAdCount() {
        // Reads the current count and writes it back plus one, e.g. a stored 4 becomes 5.
        prefs.edit().putInt(AD_COUNT, getAdCount() + 1).apply();
    }

    /** Destroys the banner a screen added to its container; screens call it when they are destroyed. */
    public static void destroyBanner(ViewGroup bannerContainer) {
        // Each child of the container is checked; views of any other type are left alone, and no
        // view is removed from the container.
        for (int i = 0; i < bannerContainer.getChildCount(); i++) {
            View banner = bannerContainer.getChildAt(i);
            if (banner instanceof com.google.android.gms.ads.AdView) {
                ((com.google.android.gms.ads.AdView) banner).destroy();
            } else if (banner instanceof com.facebook.ads.AdView) {
                ((com.facebook.ads.AdView) banner).destroy();
            }
        }
    }

    /** The interstitial interval; 1 when none is stored or it is 0, as callers divide by it. */
    public int getAdInterval(String key) {
        // Examples: a stored 3 returns 3, a stored 0 returns 1, and a missing key returns its
        // default of 1.
        int interval = prefs.getInt(key, 1);
        return interval == 0 ? 1 : interval;
    }
}
