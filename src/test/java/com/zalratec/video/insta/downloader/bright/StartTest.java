/*
 * Robolectric test of the plain launcher start. After a fresh AppHost setup with storage granted,
 * the splash shows the consent choice, and picking its first option leads to the login screen
 * because no one is signed in.
 */
package com.zalratec.video.insta.downloader.bright;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zalratec.video.insta.downloader.bright.activity.BrLoginActivity;
import com.zalratec.video.insta.downloader.bright.activity.BrSplashScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start, from the launcher activity. */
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
        AppHost.pickFirstConsentChoice();
        Activity next = AppHost.follow(splash);
        assertEquals(BrLoginActivity.class, next.getClass());
    }
}
