/*
 * Covers the two entries on the login screen, the web sign-in that turns browser cookies into a
 * stored session, and logout from two places. Sign-in is triggered by setting cookies for
 * ApiUrls.LOGIN_URL and then calling the WebView client's onPageFinished by hand; results are read
 * back from PrefsManager. Storage is granted only in tests that do not themselves exercise the
 * permission request. Both logout paths share assertLoggedOut, which checks that the login screen
 * opens, the calling screen finishes and the stored session and web cookies are gone.
 */
package com.zalratec.video.insta.downloader.bright;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.zalratec.video.insta.downloader.bright.activity.BrInstagramActivity;
import com.zalratec.video.insta.downloader.bright.activity.BrLoginActivity;
import com.zalratec.video.insta.downloader.bright.activity.BrLoginWebviewActivity;
import com.zalratec.video.insta.downloader.bright.activity.BrMainActivity;
import com.zalratec.video.insta.downloader.bright.api.ApiUrls;
import com.zalratec.video.insta.downloader.bright.util.PrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

/** The login screen, web sign-in and logout. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Storage is deliberately not granted here, because the first test relies on the
        // permission still being missing.
        server = AppHost.setUp();
    }

    @Test
    public void loginRowOpensWebSignInAndClickHereWaitsForStorage() {
        BrLoginActivity login = AppHost.start(BrLoginActivity.class);
        // tvLogin opens the web sign-in screen at once, with no permission check.
        login.findViewById(R.id.tvLogin).performClick();
        assertEquals(BrLoginWebviewActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // Not granted yet: the tap asks for storage, and the link download screen opens on the grant
        login.findViewById(R.id.tvClickHere).performClick();
        // Robolectric records a permission request as a started activity with this action, so the
        // storage prompt is seen through getNextStartedActivity.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(login).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        // The permission result callback is driven by hand, first with a denial and then with a
        // grant for the same request code.
        login.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull("denied: stays", shadowOf(login).getNextStartedActivity());
        login.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(BrInstagramActivity.class, AppHost.follow(login).getClass());

        // Already granted: the tap opens it at once
        AppHost.grantStorage();
        // With storage granted before the tap, no request is made and the link download screen
        // starts directly.
        login.findViewById(R.id.tvClickHere).performClick();
        assertEquals(BrInstagramActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void webSignInStoresSessionAndProfileThenOpensMain() {
        AppHost.grantStorage();
        // A page that has set only some of the cookies signs nobody in
        BrLoginWebviewActivity partial = AppHost.start(BrLoginWebviewActivity.class);
        // Only element 1 of the server's sign-in cookies is set, so finishing the page must
        // neither mark a login nor start another screen.
        CookieManager.getInstance().setCookie(ApiUrls.LOGIN_URL, server.signInCookies(AppHost.USER)[1]);
        WebView webView = partial.findViewById(R.id.webView);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, ApiUrls.LOGIN_URL);
        // Idling gives any asynchronous handling time to run before the test asserts that nothing
        // happened.
        AppHost.idle(300);
        PrefsManager prefs = PrefsManager.getInstance(AppHost.app());
        assertFalse(prefs.getBoolean(PrefsManager.KEY_IS_INSTA_LOGIN));
        assertNull(shadowOf(partial).getNextStartedActivity());

        Activity main = AppHost.signIn(server);
        assertEquals(BrMainActivity.class, main.getClass());
        assertTrue(prefs.getBoolean(PrefsManager.KEY_IS_INSTA_LOGIN));
        String[] cookies = server.signInCookies(AppHost.USER);
        assertEquals("1001", prefs.getString(PrefsManager.KEY_USER_ID));
        // Each stored value is the text after '=' in the matching cookie: element 0 gives the
        // session id and element 1 the CSRF token.
        assertEquals(cookies[0].split("=")[1], prefs.getString(PrefsManager.KEY_SESSION_ID));
        assertEquals(cookies[1].split("=")[1], prefs.getString(PrefsManager.KEY_CSRF));
        // Every sign-in cookie must appear somewhere inside the stored cookie string.
        for (String cookie : cookies) {
            assertTrue(cookie, prefs.getString(PrefsManager.KEY_COOKIES).contains(cookie));
        }
        // Full name, username and HD picture URL come from the server's profile answer for
        // AppHost.USER.
        assertEquals("Demo Viewer", prefs.getString(PrefsManager.KEY_FULLNAME));
        assertEquals(AppHost.USER, prefs.getString(PrefsManager.KEY_USERNAME));
        assertEquals(server.baseUrl() + "/media/hd_pic_demo.png", prefs.getString(PrefsManager.KEY_PROFILE_IMAGE_URL));

        // Cookies the server does not take: the profile request fails, and the main screen still opens
        BrLoginWebviewActivity refused = AppHost.start(BrLoginWebviewActivity.class);
        for (String cookie : new String[]{"sessionid=9999%3Aold", "csrftoken=csrf9999", "ds_user_id=9999"}) {
            CookieManager.getInstance().setCookie(ApiUrls.LOGIN_URL, cookie);
        }
        WebView refusedView = refused.findViewById(R.id.webView);
        shadowOf(refusedView).getWebViewClient().onPageFinished(refusedView, ApiUrls.LOGIN_URL);
        // AppHost.next gives the started intent without following it, because only the target
        // class matters here.
        assertEquals(BrMainActivity.class.getName(), AppHost.next(refused).getComponent().getClassName());
        // The user id comes from the ds_user_id cookie, so it is stored even though the profile
        // request failed.
        assertEquals("9999", prefs.getString(PrefsManager.KEY_USER_ID));
    }

    @Test
    public void logoutFromDrawerAndFromSettingsClearsSession() {
        AppHost.grantStorage();
        BrMainActivity main = (BrMainActivity) AppHost.signIn(server);
        // Drawer path: the logout row on the main screen.
        main.logoutLayout.performClick();
        assertLoggedOut(main);

        // A fresh sign-in is needed because the first logout cleared the session.
        main = (BrMainActivity) AppHost.signIn(server);
        main.settingsLayout.performClick();
        Activity settings = AppHost.follow(main);
        settings.findViewById(R.id.LLLogout).performClick();
        assertLoggedOut(settings);
    }

    private static void assertLoggedOut(Activity from) {
        assertEquals(BrLoginActivity.class, AppHost.follow(from).getClass());
        // The screen that logged out must finish, so going back cannot return to a signed-in
        // screen.
        assertTrue(from.isFinishing());
        PrefsManager prefs = PrefsManager.getInstance(AppHost.app());
        assertFalse(prefs.getBoolean(PrefsManager.KEY_IS_INSTA_LOGIN));
        assertEquals("", prefs.getString(PrefsManager.KEY_COOKIES));
        assertEquals("", prefs.getString(PrefsManager.KEY_USER_ID));
        // A null cookie shows the sign-in cookies were also removed from the web cookie store, not
        // only from the preferences.
        assertNull(CookieManager.getInstance().getCookie(ApiUrls.LOGIN_URL));
    }
}
