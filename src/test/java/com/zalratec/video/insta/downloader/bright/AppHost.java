/*
 * Static helpers every test here uses to run the app under Robolectric. setUp resets the app's
 * singletons, FileProvider roots and download paths, and returns the StandInServer. startApp walks
 * splash, consent and, when asked, web sign-in. idle, waitFor and row pump the main looper in 50
 * ms steps with short real sleeps, so results from other threads talking to the server can be
 * delivered. Activities are followed by taking the intent one activity started and building its
 * target with that same intent. setUp has to run before start or startApp, since the download
 * folder is set there.
 */
package com.zalratec.video.insta.downloader.bright;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalratec.video.insta.downloader.bright.activity.BrLoginWebviewActivity;
import com.zalratec.video.insta.downloader.bright.activity.BrSplashScreen;
import com.zalratec.video.insta.downloader.bright.api.ApiUrls;
import com.zalratec.video.insta.downloader.bright.util.AppUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

/**
 * The host's part, shared by the tests and the launcher: the stand-in server, the main looper,
 * storage permission, following started activities and the web page's part of sign-in.
 */
public final class AppHost {

    /**
     * The user signIn asks the server's cookies for; the main screen's header and drawer show this
     * name.
     */
    public static final String USER = "demo.viewer";

    private AppHost() {
    }

    /** Starts the stand-in server (once), routes the app to it and clears the app's singletons. */
    public static StandInServer setUp() throws Exception {
        StandInServer server = StandInServer.startAndRoute();
        // Every static field that is not final, not primitive and not a String is set to null, so
        // singletons are built again for this test's application. Static ints, booleans and String
        // values keep what they held; a renamed class makes Class.forName throw and setUp fail.
        for (String name : new String[]{"util.PrefsManager", "api.ApiRequester",
                "Ads.AdMobInterstitialManager", "Ads.FacebookInterstitialManager", "util.AppUtils"}) {
            for (Field f : Class.forName("com.zalratec.video.insta.downloader.bright." + name).getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()
                        && f.getType() != String.class) {
                    // Needed because these fields are private.
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // Each test has its own external storage: point the download folder and FileProvider's
        // roots at this one's, as a fresh process would.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // Clearing the map makes FileProvider read its roots again, against this test's storage.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // downloadPath must match downloadDir: tests check that "Saved to " toasts start with it.
        AppUtils.downloadDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/SavedMedia");
        AppUtils.downloadPath = AppUtils.downloadDir.getPath();
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device's network as the app sees it: a connected Wi-Fi network (as at start), or none. */
    public static void network(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app is shown no connection; connected means a Wi-Fi
        // network in CONNECTED state.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    public static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Runs the main looper (delayed tasks too) while other threads answer, for about ms. */
    public static void idle(long ms) {
        // Runs at least one step even for 0 ms. Each pass moves the looper clock 50 ms but sleeps
        // only 20 ms of real time, so delayed tasks come due sooner than the wall clock would
        // suggest.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked before any idling, so one that already holds returns at once.
        // The 15 s limit is wall-clock time, checked before every step.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep();
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, as a
        // launch would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app(), type));
    }

    /** The next intent `from` starts, once it starts one. */
    public static Intent next(Activity from) {
        // A one-element array, since the lambda can only write to an effectively final variable.
        // getNextStartedActivity consumes the intent, so successive calls return successive
        // starts.
        Intent[] next = new Intent[1];
        waitFor("an activity started by " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The next activity that `from` starts, brought up as the system would. */
    public static Activity follow(Activity from) {
        return launch(next(from));
    }

    /**
     * The app as a user starts it: the splash screen (storage granted, ad config stored, the
     * interstitial manager started, first consent choice picked where the form shows), then, when
     * asked, web sign-in. Returns the main screen when signing in, else the login screen.
     */
    public static Activity startApp(StandInServer server, boolean signIn) {
        grantStorage();
        BrSplashScreen splash = start(BrSplashScreen.class);
        // Each poll taps the first choice if a list-style consent dialog is showing.
        // peekNextStartedActivity leaves the intent queued, so follow(splash) can still take it.
        waitFor("the splash screen to move on", () -> {
            AlertDialog consent = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (consent != null && consent.isShowing() && consent.getListView() != null) {
                shadowOf(consent).clickOnItem(0);
            }
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        // Without sign-in this returns the screen the splash moved to.
        Activity login = follow(splash);
        if (!signIn) {
            return login;
        }
        Activity main = signIn(server);
        // The pause lets the main screen's first requests run before the caller checks anything.
        idle(300);
        return main;
    }

    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            // The intent must name a component; an unknown class becomes an AssertionError, so the
            // test fails there.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return start(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The web page's part of sign-in: it sets the user's cookies and reports the page finished. */
    public static Activity signIn(StandInServer server) {
        BrLoginWebviewActivity login = start(BrLoginWebviewActivity.class);
        // The cookies are in CookieManager before the page-finished callback runs, so the login
        // screen finds them when it reacts to that call.
        for (String cookie : server.signInCookies(USER)) {
            CookieManager.getInstance().setCookie(ApiUrls.LOGIN_URL, cookie);
        }
        WebView webView = login.findViewById(R.id.webView);
        // The callback goes straight to the WebView's client; no page is loaded.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, ApiUrls.LOGIN_URL);
        return follow(login);
    }

    /** The user's answer to the consent form: its first choice, once the form shows. */
    public static void pickFirstConsentChoice() {
        waitFor("the consent form", () -> {
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            // A non-null list view tells the consent form, a choice list, apart from other alert
            // dialogs.
            return dialog != null && dialog.isShowing() && dialog.getListView() != null;
        });
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    /** The row at position i, scrolled to and laid out. */
    public static View row(RecyclerView list, int i) {
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        waitFor("row " + i, () -> {
            // Each poll scrolls to i and lays the list out at 1080 x 1920, so RecyclerView binds
            // the row once the adapter has that many items.
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return (holder[0] = list.findViewHolderForAdapterPosition(i)) != null;
        });
        return holder[0].itemView;
    }

    /** What the library does when the user pulls the list down: it calls the refresh listener. */
    public static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on first, as the gesture would do, so tests can check that the
        // listener turns it off.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The names of the files in the download folder, sorted. */
    public static List<String> saved() {
        // list() gives null when the folder does not exist yet, which counts as no files;
        // sort(null) orders names naturally.
        String[] names = AppUtils.downloadDir.list();
        List<String> list = new ArrayList<>(Arrays.asList(names == null ? new String[0] : names));
        list.sort(null);
        return list;
    }

    /** Every visible text under the view. */
    public static void texts(View view, List<String> out) {
        // Depth-first, parents before children; a hidden view is skipped with all of its children,
        // and empty texts are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void sleep() {
        try {
            // The real sleep gives other threads time to answer; an interrupt is restored rather
            // than lost.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
