package com.zalratec.video.insta.downloader.bright;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.zalratec.video.insta.downloader.bright.activity.BrLoginActivity;
import com.zalratec.video.insta.downloader.bright.activity.BrSplashScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 1: the start, from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
        AppHost.grantStorage();
    }

    @Test
    public void splashAsksConsentThenOpensLoginWhenSignedOut() {
        BrSplashScreen splash = AppHost.start(BrSplashScreen.class);
        AppHost.waitFor("the consent form", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Activity next = AppHost.follow(splash);
        assertEquals(BrLoginActivity.class, next.getClass());
    }
}
