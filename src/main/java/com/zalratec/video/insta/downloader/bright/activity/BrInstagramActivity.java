/*
 * Lets the user supply an Instagram post link, fetches that post's JSON and saves each video or
 * image in it through AppUtils.downloadFile. On every resume the input field is refilled from the
 * "CopyIntent" extra or the clipboard, and the paste button does the same. The download button
 * checks the text in stages: not empty, Patterns.WEB_URL, exact host in validateAndDownload, then
 * query removal in requestMedia. The request appends "?__a=1" and hands the single shared
 * responseObserver to ApiRequester.fetchResult. The observer parses the reply into ResponseModel
 * and picks carousel children or the single media. onDestroy disposes that observer.
 */
package com.zalratec.video.insta.downloader.bright.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zalratec.video.insta.downloader.bright.R;
import com.zalratec.video.insta.downloader.bright.api.ApiRequester;
import com.zalratec.video.insta.downloader.bright.model.graph.Edge;
import com.zalratec.video.insta.downloader.bright.model.graph.EdgeSidecarToChildren;
import com.zalratec.video.insta.downloader.bright.model.graph.ResponseModel;
import com.zalratec.video.insta.downloader.bright.util.AppUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.observers.DisposableObserver;

import java.net.URI;
import java.net.URL;
import java.util.List;

public class BrInstagramActivity extends AppCompatActivity {
    public ImageView backButton;
    public TextView headerTitle;
    /**
     * Holds the activity itself. It is set in onCreate before ApiRequester.getInstance and
     * setupListeners read it, and set again in onResume.
     */
    public BrInstagramActivity context;
    public TextView downloadButton;
    public RelativeLayout profileLayout;
    public EditText urlInput;

    public TextView pasteButton;
    /**
     * Assigned in setupListeners and again in onResume, so it is set before pasteFromClipboard
     * dereferences it.
     */
    private ClipboardManager clipboardManager;

    /**
     * Obtained once in onCreate. requestMedia sends nothing while it is null.
     */
    ApiRequester apiClient;

    /**
     * Keeps the back button, profile block and title in fields. setupListeners dereferences them,
     * so this must run first.
     */
    public void bindViews() {
        this.profileLayout = findViewById(R.id.RLHeadProfile);
        RelativeLayout headLayout = findViewById(R.id.head);
        this.backButton = findViewById(R.id.im_back);
        CircleImageView profileImage = findViewById(R.id.imHeadImage);
        TextView profileName = findViewById(R.id.tvHeadName);
        TextView profileUsername = findViewById(R.id.tvHeadUserName);
        this.headerTitle = findViewById(R.id.tv_HeaderTitle);
    }

    public void bindHowToViews() {
        LinearLayout howToLayout = findViewById(R.id.LLHowToLayout);
        ImageView howToImage1 = findViewById(R.id.im_howto1);
        ImageView howToImage2 = findViewById(R.id.im_howto2);
    }

    public void openInstagramApp(View v) {
        AppUtils.openApp(this.context, "com.instagram.android");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instagram);
        this.context = this;
        LinearLayout downloadLayout = findViewById(R.id.RLDownloadLayout);
        RelativeLayout edittextLayout = findViewById(R.id.RLEdittextLayout);
        AdView adView = findViewById(R.id.adView);
        this.urlInput = findViewById(R.id.et_text);
        this.downloadButton = findViewById(R.id.tvDownloadInsta);
        this.pasteButton = findViewById(R.id.tv_paste);
        bindViews();
        bindHowToViews();
        this.apiClient = ApiRequester.getInstance(this.context);
        AppUtils.resetUi();
        setupListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any fetch still running through responseObserver, the one instance every request
        // in this activity subscribes.
        this.responseObserver.dispose();
    }

    @Override
    @SuppressLint({"WrongConstant"})
    public void onResume() {
        super.onResume();
        this.context = this;
        this.clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Runs on each resume. The field is cleared and refilled, so a link typed before leaving
        // the screen is replaced.
        pasteFromClipboard();
    }

    private void validateAndDownload() {
        try {
            AppUtils.resetUi();
            // A string without a scheme can pass Patterns.WEB_URL but makes this constructor
            // throw. The exception is printed and the user is asked for a valid link.
            URL url = new URL(this.urlInput.getText().toString());
            String host = url.getHost();
            Log.e("initViews: ", host);
            // The comparison is exact and case-sensitive, so any other subdomain or capitalisation
            // is rejected.
            if (url.getHost().equals("www.instagram.com")) {
                requestMedia(this.urlInput.getText().toString());
            } else {
                AppUtils.showMessage(this.context, getResources().getString(R.string.enter_valid_url));
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showMessage(this.context, getResources().getString(R.string.enter_valid_url));
        }
    }

    /**
     * The intent extra wins whenever it is non-empty. If it lacks "instagram.com", the field stays
     * empty even when the clipboard holds a link. Otherwise only the first clip item is examined.
     * Any exception, such as an item whose text is null, is printed, and the field keeps whatever
     * was set before it.
     */
    private void pasteFromClipboard() {
        try {
            // Clearing first means a source without an Instagram link leaves the field empty
            // rather than showing the previous text.
            this.urlInput.setText("");
            String clipText = getIntent().getStringExtra("CopyIntent");
            if (clipText != null && !clipText.equals("")) {
                if (clipText.contains("instagram.com")) {
                    this.urlInput.setText(clipText.toString());
                }
            } else if (!this.clipboardManager.hasPrimaryClip()) {
            } else {
                if (this.clipboardManager.getPrimaryClipDescription().hasMimeType("text/plain")) {
                    ClipData.Item item = this.clipboardManager.getPrimaryClip().getItemAt(0);
                    if (item.getText().toString().contains("instagram.com")) {
                        this.urlInput.setText(item.getText().toString());
                    }
                } else if (this.clipboardManager.getPrimaryClip().getItemAt(0).getText().toString().contains("instagram.com")) {
                    this.urlInput.setText(this.clipboardManager.getPrimaryClip().getItemAt(0).getText().toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Network and client checks come after normalization, so a bad link gets its message even when
     * offline.
     */
    private void requestMedia(String inputUrl) {
        // normalizeUrl gives "" for a link it cannot read, and has told the user so
        String normalizedUrl = normalizeUrl(inputUrl);
        if (normalizedUrl.isEmpty()) {
            return;
        }
        String apiUrl = normalizedUrl + "?__a=1";
        try {
            if (!new AppUtils(this.context).isNetworkAvailable()) {
                AppUtils.showMessage(this.context, getResources().getString(R.string.no_internet_connection));
            } else if (this.apiClient != null) {
                // The dialog opened here is closed by each of responseObserver's three callbacks.
                AppUtils.showProgressDialog(this.context);
                this.apiClient.fetchResult(this.responseObserver, apiUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Drops the query string from the pasted URL
    private String normalizeUrl(String originalUrl) {
        try {
            URI uri = new URI(originalUrl);
            // The five-argument constructor rebuilds the URI from scheme, authority, path and
            // fragment with a null query. A syntax error lands in the catch, which informs the
            // user and returns "".
            return new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), null, uri.getFragment()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showMessage(this.context, getResources().getString(R.string.enter_valid_url));
            return "";
        }
    }

    /**
     * Configures the header for this screen and wires the three buttons. It needs bindViews and
     * the onCreate lookups done first.
     */
    @SuppressLint({"WrongConstant"})
    private void setupListeners() {
        this.clipboardManager = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The profile header is hidden and the plain title is shown.
        this.profileLayout.setVisibility(View.GONE);
        this.headerTitle.setVisibility(View.VISIBLE);
        this.headerTitle.setText(this.context.getResources().getString(R.string.reels_title));
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrInstagramActivity.this.onBackPressed();
            }
        });
        // Empty text gets enter_url, and text that does not match WEB_URL gets enter_valid_url.
        // Only a match reaches validateAndDownload.
        this.downloadButton.setOnClickListener(v -> {
            String inputUrl = this.urlInput.getText().toString();
            if (inputUrl.equals("")) {
                AppUtils.showMessage(this.context, getResources().getString(R.string.enter_url));
            } else if (Patterns.WEB_URL.matcher(inputUrl).matches()) {
                validateAndDownload();
            } else {
                AppUtils.showMessage(this.context, getResources().getString(R.string.enter_valid_url));
            }
        });
        // Repeats the resume logic, including clearing the field when no Instagram link is found.
        this.pasteButton.setOnClickListener(v -> pasteFromClipboard());
    }

    /**
     * One observer serves every request. onNext hides the progress dialog before parsing, so a
     * parse failure still leaves no dialog open.
     */
    private DisposableObserver<JsonObject> responseObserver = new DisposableObserver<JsonObject>() {
        public void onComplete() {
            AppUtils.hideProgressDialog();
        }

        public void onError(Throwable e) {
            e.printStackTrace();
            AppUtils.hideProgressDialog();
            AppUtils.showMessage(BrInstagramActivity.this.context, getResources().getString(R.string.download_failed));
        }

        public void onNext(JsonObject jsonObject) {
            AppUtils.hideProgressDialog();
            try {
                // The JsonObject is serialized back to a string for Gson. A reply without graphql
                // or shortcode_media makes the next getter chain throw, and the catch reports
                // download_failed.
                ResponseModel parsedResponse = new Gson().fromJson(jsonObject.toString(), new TypeToken<ResponseModel>() {
                }.getType());
                EdgeSidecarToChildren edgeSidecarToChildren = parsedResponse.getGraphql().getShortcode_media().getEdge_sidecar_to_children();
                // A carousel post has edge_sidecar_to_children, and each child is saved under its
                // own id as "insta_<id>.mp4" or "insta_<id>.png". Without it, the post's single
                // media is saved the same way.
                if (edgeSidecarToChildren != null) {
                    List<Edge> edges = edgeSidecarToChildren.getEdges();
                    for (int i = 0; i < edges.size(); i++) {
                        if (edges.get(i).getNode().isIs_video()) {
                            AppUtils.downloadFile(edges.get(i).getNode().getVideo_url(), AppUtils.downloadPath, BrInstagramActivity.this.context, "insta_" + edges.get(i).getNode().getId() + ".mp4", "Download");
                        } else {
                            // Takes the last entry of display_resources. An empty list throws
                            // here, and the catch below tells the user the download failed.
                            AppUtils.downloadFile(edges.get(i).getNode().getDisplay_resources().get(edges.get(i).getNode().getDisplay_resources().size() - 1).getSrc(), AppUtils.downloadPath, BrInstagramActivity.this.context, "insta_" + edges.get(i).getNode().getId() + ".png", "Download");
                        }
                    }
                } else if (parsedResponse.getGraphql().getShortcode_media().isIs_video()) {
                    AppUtils.downloadFile(parsedResponse.getGraphql().getShortcode_media().getVideo_url(), AppUtils.downloadPath, BrInstagramActivity.this.context, "insta_" + parsedResponse.getGraphql().getShortcode_media().getId() + ".mp4", "Download");
                } else {
                    // A single image also takes the last display_resources entry, so an empty list
                    // throws into the catch below.
                    AppUtils.downloadFile(parsedResponse.getGraphql().getShortcode_media().getDisplay_resources().get(parsedResponse.getGraphql().getShortcode_media().getDisplay_resources().size() - 1).getSrc(), AppUtils.downloadPath, BrInstagramActivity.this.context, "insta_" + parsedResponse.getGraphql().getShortcode_media().getId() + ".png", "Download");
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showMessage(BrInstagramActivity.this.context, getResources().getString(R.string.download_failed));
            }
        }
    };
}
