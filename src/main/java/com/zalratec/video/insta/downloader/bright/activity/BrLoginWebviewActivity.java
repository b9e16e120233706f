/*
 * Hosts a web login page and watches its cookies until a session appears, then keeps that session
 * and the user's profile in preferences and opens the main screen. setupWebView wipes the cache
 * and cookies and loads the login page; swipe-to-refresh repeats it. After each page load
 * LoginWebViewClient uses getCookieValue to look for the sessionid, csrftoken and ds_user_id
 * cookies. When all three are present it stores them and calls fetchUserDetail. That request
 * reports to userDetailObserver, whose onComplete opens BrMainActivity.
 */
package com.zalratec.video.insta.downloader.bright.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalratec.video.insta.downloader.bright.R;
import com.zalratec.video.insta.downloader.bright.api.ApiRequester;
import com.zalratec.video.insta.downloader.bright.api.ApiUrls;
import com.zalratec.video.insta.downloader.bright.model.detail.FullDetailModel;
import com.zalratec.video.insta.downloader.bright.util.AppUtils;
import com.zalratec.video.insta.downloader.bright.util.PrefsManager;

import io.reactivex.observers.DisposableObserver;

public class BrLoginWebviewActivity extends AppCompatActivity {
    public SwipeRefreshLayout swipeRefresh;
    public WebView webView;
    /**
     * Raw cookie string for the last finished page, reread on every onPageFinished and stored as
     * KEY_COOKIES once login succeeds.
     */
    public String cookieHeader;
    BrLoginWebviewActivity activityContext;
    ApiRequester apiClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_login);
        activityContext = this;
        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        webView = findViewById(R.id.webView);
        // Must be set before setupWebView, because fetchUserDetail skips the request while
        // apiClient is null.
        apiClient = ApiRequester.getInstance(this);

        setupWebView();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                // A refresh reruns the whole setup, so cookies are wiped again and the login
                // starts over.
                setupWebView();
            }
        });
    }

    public void setupWebView() {
        WebSettings webViewSettings = webView.getSettings();
        webViewSettings.setJavaScriptEnabled(true);

        // Clearing the cache here, and all cookies below, means an earlier session cannot pass the
        // three-cookie check in onPageFinished before the user signs in again.
        webView.clearCache(true);


        webView.setWebViewClient(new LoginWebViewClient());

        CookieSyncManager.createInstance(activityContext);
        CookieManager.getInstance().removeAllCookie();

        webView.loadUrl(ApiUrls.LOGIN_URL);
        // The spinner shows while a page loads and hides once progress reaches 100, so it also
        // turns off after a refresh.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    swipeRefresh.setRefreshing(false);
                } else {
                    swipeRefresh.setRefreshing(true);
                }

            }
        });


    }

    private class LoginWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // This runs for every finished page, so the three-cookie check is repeated until the
            // session cookies appear.
            cookieHeader = CookieManager.getInstance().getCookie(url);
            try {
                String sessionId = getCookieValue(url, "sessionid");
                String csrfToken = getCookieValue(url, "csrftoken");
                String userId = getCookieValue(url, "ds_user_id");

                // Once the login cookies are present, store the session and load the user's profile
                if (sessionId != null && csrfToken != null && userId != null) {
                    // KEY_USER_ID must be written before fetchUserDetail runs, because that method
                    // reads the id back from these prefs.
                    PrefsManager.getInstance(activityContext).putString(PrefsManager.KEY_COOKIES, cookieHeader);
                    PrefsManager.getInstance(activityContext).putString(PrefsManager.KEY_CSRF, csrfToken);
                    PrefsManager.getInstance(activityContext).putString(PrefsManager.KEY_SESSION_ID, sessionId);
                    PrefsManager.getInstance(activityContext).putString(PrefsManager.KEY_USER_ID, userId);
                    PrefsManager.getInstance(activityContext).putBoolean(PrefsManager.KEY_IS_INSTA_LOGIN, Boolean.TRUE);

                    webView.destroy();

                    fetchUserDetail();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            WebResourceResponse webResourceResponse = super.shouldInterceptRequest(view, request);

            return webResourceResponse;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the url in this same view and returning true keeps any redirect during login
            // inside this WebView, where its cookies can be read.
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }

    // Returns the value of the first cookie for the url whose name is the key
    public String getCookieValue(String url, String key) {
        // The cookie string is read again from CookieManager on every call, so each of the three
        // lookups sees the current cookies.
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(url);

        if (cookies != null && !cookies.isEmpty()) {
            // For example, "csrftoken=abc; sessionid=xyz" splits on ";" into "csrftoken=abc" and "
            // sessionid=xyz". The second part trims to start with "sessionid=", so it matches the
            // key "sessionid".
            for (String cookie : cookies.split(";")) {
                // The "=" added to the key keeps a longer name that begins with the key from
                // matching.
                if (cookie.trim().startsWith(key + "=")) {
                    // Splitting the untrimmed " sessionid=xyz" on "=" gives index 1 "xyz". The
                    // leading space stays in the name half, so the value comes back without it.
                    return cookie.split("=")[1];
                }
            }
        }
        // Null means no cookie for the url or none with this name, and onPageFinished then leaves
        // the page as it is.
        return null;
    }



    /**
     * An exception in onNext is caught here, so a profile with missing fields still reaches
     * onComplete. A failed request goes on the same way: the session is stored already.
     */
    private DisposableObserver<FullDetailModel> userDetailObserver = new DisposableObserver<FullDetailModel>() {
        @Override
        public void onNext(FullDetailModel userDetailModel) {
            try {
                PrefsManager prefsManager = PrefsManager.getInstance(activityContext);
                // Any null link in this getter chain throws, and the catch means the fields after
                // it are not stored.
                prefsManager.putString(PrefsManager.KEY_FULLNAME, userDetailModel.getUser_detail().getUser().getFull_name());
                prefsManager.putString(PrefsManager.KEY_USERNAME, userDetailModel.getUser_detail().getUser().getUsername());
                prefsManager.putString(PrefsManager.KEY_PROFILE_IMAGE_URL, userDetailModel.getUser_detail().getUser().getHdProfileModel().getUrl());

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onComplete() {

            // onComplete dismisses the progress dialog and opens BrMainActivity; onError logs and
            // does the same.
            AppUtils.hideProgressDialog();
            Intent intent = new Intent(activityContext, BrMainActivity.class);
            // CLEAR_TOP with NEW_TASK starts the main screen on a cleared stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            webView.destroy();
            startActivity(intent);

        }

        @Override
        public void onError(Throwable e) {

            e.printStackTrace();
            // A failed request still reaches the main screen, since the session cookies were saved
            // earlier.
            onComplete();

        }
    };

    /**
     * The user id is read back from prefs, where onPageFinished stored it just before this call;
     * without a network connection a message is shown and the main screen opens without the
     * profile.
     */
    public void fetchUserDetail() {
        try {
            if (!new AppUtils(activityContext).isNetworkAvailable()) {
                AppUtils.showMessage(activityContext, getResources().getString(R.string.no_internet_connection));
                // The observer's onComplete is called directly here, so the progress dialog is
                // hidden and the main screen opens without a request.
                userDetailObserver.onComplete();
            } else {
                // If apiClient is null, nothing is requested and no screen change follows, so the
                // user stays on this screen.
                if (apiClient != null) {
                    AppUtils.showProgressDialog(activityContext);
                    // The result arrives through userDetailObserver, which stores the profile
                    // fields and then opens the main screen.
                    apiClient.fetchFullDetail(userDetailObserver, PrefsManager.getInstance(activityContext).getString(PrefsManager.KEY_USER_ID), "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
