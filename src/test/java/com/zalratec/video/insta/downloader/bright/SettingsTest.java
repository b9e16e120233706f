package com.zalratec.video.insta.downloader.bright;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalratec.video.insta.downloader.bright.activity.BrMainActivity;
import com.zalratec.video.insta.downloader.bright.activity.BrSettingsActivity;
import com.zalratec.video.insta.downloader.bright.activity.BrSplashScreen;
import com.zalratec.video.insta.downloader.bright.activity.BrWebviewAcitivity;
import com.zalratec.video.insta.downloader.bright.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StandInServer;

/** Settings, reached as a user does: start (fetches the ad config), sign in, drawer row. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.setUp();
        AppHost.grantStorage();
        // AppHost keeps static strings; this one must come from this run's ad config
        AppUtils.privacyPolicyUrl = null;
    }

    @Test
    public void settingsShowFolderAndOpenPolicyRateMoreAndShare() {
        BrSplashScreen splash = AppHost.start(BrSplashScreen.class);
        // The splash shows a list dialog asynchronously; choosing item 0 lets it go on, and
        // following the splash moves past it.
        AppHost.waitFor("the consent form", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppHost.follow(splash);
        BrMainActivity main = (BrMainActivity) AppHost.signIn(server);
        main.settingsLayout.performClick();
        BrSettingsActivity settings = (BrSettingsActivity) AppHost.follow(main);

        // The download location row shows the path of AppUtils.downloadDir.
        assertEquals(AppUtils.downloadDir.getPath(),
                ((TextView) settings.findViewById(R.id.tvDownloadLocation)).getText().toString());

        settings.findViewById(R.id.LLPrivacyPolicy).performClick();
        Activity page = AppHost.follow(settings);
        assertEquals(BrWebviewAcitivity.class, page.getClass());
        WebView webView = page.findViewById(R.id.webView1);
        // The web page screen loads the privacy URL from this run's config and titles itself with
        // the privacy_policy string.
        assertEquals(server.baseUrl() + "/pages/privacy", shadowOf(webView).getLastLoadedUrl());
        assertEquals(settings.getString(R.string.privacy_policy),
                ((TextView) page.findViewById(R.id.tv_HeaderTitle)).getText().toString());

        settings.findViewById(R.id.LLRateApp).performClick();
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating opens a market URI built from the app's own package name.
        assertEquals("market://details?id=" + settings.getPackageName(), rate.getDataString());

        settings.findViewById(R.id.LLMoreApp).performClick();
        Intent more = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(server.baseUrl() + "/pages/more-apps", more.getDataString());

        settings.findViewById(R.id.LLShareApp).performClick();
        // Sharing starts a chooser that wraps the real ACTION_SEND intent as EXTRA_INTENT, and its
        // text ends with the app's package id.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + settings.getPackageName()));
    }
}
