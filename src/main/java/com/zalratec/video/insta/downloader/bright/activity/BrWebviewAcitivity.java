/*
 * Shows the web page given in the "URL" extra, with the "Title" extra in the shared header layout
 * and its profile part hidden. A swipe refresh reloads the same URL, and the refresh spinner
 * follows the page's load progress.
 */
package com.zalratec.video.insta.downloader.bright.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalratec.video.insta.downloader.bright.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class BrWebviewAcitivity extends AppCompatActivity {
    /**
     * title starts empty but is replaced by the extra, which is null when it is missing.
     */
    String pageUrl, title = "";
    public RelativeLayout headerLayout;
    public ImageView backButton;
    public TextView titleText;
    public SwipeRefreshLayout refreshLayout;
    public WebView webView;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        pageUrl = getIntent().getStringExtra("URL");
        title = getIntent().getStringExtra("Title");
        bindViews();
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        webView = findViewById(R.id.webView1);
        headerLayout.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(title);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The spinner is on before the first load; onProgressChanged turns it off when progress
        // reaches 100.
        refreshLayout.setRefreshing(true);
        loadPage(pageUrl);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPage(pageUrl);
            }
        });
    }

    public void bindViews() {
        headerLayout = findViewById(R.id.RLHeadProfile);
        RelativeLayout header = findViewById(R.id.head);
        backButton = findViewById(R.id.im_back);
        CircleImageView profileImage = findViewById(R.id.imHeadImage);
        TextView nameText = findViewById(R.id.tvHeadName);
        TextView userNameText = findViewById(R.id.tvHeadUserName);
        titleText = findViewById(R.id.tv_HeaderTitle);
    }

    /**
     * Installs the clients and settings again on every call, including each swipe refresh, then
     * loads url with JavaScript enabled.
     */
    public void loadPage(String url) {
        webView.setWebViewClient(new UrlLoadingClient());

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Any progress below 100 turns the spinner back on, so following a link inside the
                // page shows it again.
                if (progress == 100) {
                    refreshLayout.setRefreshing(false);
                } else {
                    refreshLayout.setRefreshing(true);
                }
            }
        });
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(url);
    }

    // Keeps navigation inside this WebView
    private class UrlLoadingClient extends WebViewClient {
        /**
         * Loading the url in this same view and returning true stops the system from handing the
         * link to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            view.loadUrl(url);

            return true;
        }
    }
}
