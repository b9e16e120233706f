/*
 * Robolectric tests of the splash start's less common paths, each run against the StandInServer
 * that AppHost.setUp returns, with storage permission granted first. One test signs in before
 * starting, then checks that the main screen opens and that the stored profile is replaced by the
 * server's. One sets the server's Ad_Type to "1" and checks that login follows with no consent
 * dialog. One turns the network off. One points http.proxyPort at a closed port so requests fail,
 * then works the no-internet dialog's retry and quit choices. The tests that change server values
 * or system properties put them back in finally blocks.
 */
package com.zalratec.video.insta.downloader.bright;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalratec.video.insta.downloader.bright.Ads.AdManager;
import com.zalratec.video.insta.downloader.bright.activity.BrLoginActivity;
import com.zalratec.video.insta.downloader.bright.activity.BrMainActivity;
import com.zalratec.video.insta.downloader.bright.activity.BrSplashScreen;
import com.zalratec.video.insta.downloader.bright.util.PrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;

import stubs.server.StandInServer;

/** The start's other branches: signed in, Audience Network, no connection. */
@RunWith(RobolectricTestRunner.class)
public class StartBranchesTest {

    /**
     * Kept so tests can sign in against it, build expected URLs from its base URL and change its
     * ad values.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.setUp();
        AppHost.grantStorage();
    }

    @Test
    public void signedInStartOpensMainAndRefreshesProfile() {
        AppHost.signIn(server);
        PrefsManager prefs = PrefsManager.getInstance(AppHost.app());
        // These are stale values that the start must overwrite; the wait below only ends once the
        // name becomes the server's.
        prefs.putString(PrefsManager.KEY_FULLNAME, "Old Name");
        prefs.putString(PrefsManager.KEY_PROFILE_IMAGE_URL, "");

        BrSplashScreen splash = AppHost.start(BrSplashScreen.class);
        AppHost.pickFirstConsentChoice();
        assertEquals(BrMainActivity.class, AppHost.follow(splash).getClass());
        // The profile refresh completes after the main screen is already open, so this polls
        // instead of asserting at once.
        AppHost.waitFor("the refreshed profile", () -> prefs.getString(PrefsManager.KEY_FULLNAME).equals("Demo Viewer"));
        assertEquals(AppHost.USER, prefs.getString(PrefsManager.KEY_USERNAME));
        // The empty image URL seeded above must now be the server's HD picture path under its base
        // URL.
        assertEquals(server.baseUrl() + "/media/hd_pic_demo.png", prefs.getString(PrefsManager.KEY_PROFILE_IMAGE_URL));
    }

    @Test
    public void audienceNetworkStartsWithoutConsentForm() {
        // Ad_Type "1" selects the Audience Network branch; finally sets it back to "0" even when
        // an assertion fails.
        server.setAdValue("Ad_Type", "1");
        try {
            BrSplashScreen splash = AppHost.start(BrSplashScreen.class);
            Activity next = AppHost.follow(splash);
            assertEquals(BrLoginActivity.class, next.getClass());
            // A null latest AlertDialog means no dialog of that kind was shown at all on this
            // path.
            assertNull("no consent form", ShadowAlertDialog.getLatestAlertDialog());
            // Reading it back through AdManager shows that the app stored the server's ad type.
            assertEquals("1", new AdManager(AppHost.app()).getValue(AdManager.AD_TYPE));
        } finally {
            server.setAdValue("Ad_Type", "0");
        }
    }

    @Test
    public void consentFormThatCannotLoadStillMovesOn() {
        // With no connected network the consent form's load reports onConsentFormError, and the
        // start must still reach login.
        AppHost.network(false);
        BrSplashScreen splash = AppHost.start(BrSplashScreen.class);
        assertEquals(BrLoginActivity.class, AppHost.follow(splash).getClass());
    }

    @Test
    public void noConnectionOffersRetryOrQuit() throws Exception {
        // Binding port 0 gets a free port, and closing the socket at once leaves that known port
        // with nothing listening.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Saved so that finally can put the property back after the test.
        String proxyPort = System.getProperty("http.proxyPort");
        // The test relies on this change making the start's fetch fail, so that the no-internet
        // dialog shows.
        System.setProperty("http.proxyPort", String.valueOf(closedPort));
        try {
            BrSplashScreen splash = AppHost.start(BrSplashScreen.class);
            // Passing null lets any showing no-internet dialog count as the first one.
            AlertDialog first = noInternetDialog(null);
            first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // yes fetches again, which fails again and asks again
            AlertDialog second = noInternetDialog(first);

            // Answering no must end the app, so the splash finishes, and the next line checks that
            // it opened nothing.
            second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppHost.waitFor("no to quit", splash::isFinishing);
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
    }

    // Waits for a showing dialog with the no-internet message other than the one before
    private static AlertDialog noInternetDialog(AlertDialog before) {
        String message = AppHost.app().getString(R.string.no_internet);
        // The one-element array lets the lambda hand the matched dialog out, because a lambda
        // cannot assign a local variable.
        AlertDialog[] found = new AlertDialog[1];
        AppHost.waitFor("the no-connection dialog", () -> {
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            // Excluding before makes the second call wait for a fresh dialog after the retry. The
            // trailing assignment stores the match and is always true once it is reached.
            return d != null && d != before && d.isShowing() && message.equals(shadowOf(d).getMessage().toString())
                    && (found[0] = d) != null;
        });
        return found[0];
    }
}
