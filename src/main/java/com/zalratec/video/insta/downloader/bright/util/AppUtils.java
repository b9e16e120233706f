/*
 * Gathers static helpers used across screens, plus one instance method that needs a Context.
 * Shared static state includes the download folder, the privacy URL and a single progress dialog,
 * so showing a new dialog replaces any earlier one. downloadFile copies the response of a URL to a
 * file on a worker thread, then posts back to the main looper. There it hides the dialog and,
 * depending on the action, shares the file through sendFileIntent, hands it to Instagram, or
 * reports where it was saved. logout clears the preferences that PrefsManager and ApiUrls read,
 * removes web cookies and restarts at the login screen.
 */
package com.zalratec.video.insta.downloader.bright.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zalratec.video.insta.downloader.bright.Ads.AdManager;
import com.zalratec.video.insta.downloader.bright.R;
import com.zalratec.video.insta.downloader.bright.activity.BrLoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Helpers shared by the screens: network check, messages, the progress dialog, the download folder
 * and downloads, sharing, store links and logout.
 */
public class AppUtils {

    /**
     * Used as the target of a "Repost" and as the app opened or looked up in the store when that
     * handoff fails.
     */
    private static final String INSTAGRAM_PACKAGE = "com.instagram.android";

    /** Where downloads are saved: Download/SavedMedia on the shared storage (the FileProvider root). */
    public static File downloadDir = new File(Environment.getExternalStorageDirectory(),
            Environment.DIRECTORY_DOWNLOADS + "/SavedMedia");
    /**
     * Computed once when the class loads, so assigning a new downloadDir later leaves this path
     * unchanged.
     */
    public static String downloadPath = downloadDir.getPath();

    /** The ad config's privacy URL; AdManager.saveAdConfig sets it. */
    public static String privacyPolicyUrl;

    /**
     * Only one dialog is tracked at a time; it keeps a reference to the Context it was built with
     * until hideProgressDialog clears it.
     */
    private static ProgressDialog progressDialog;

    private final Context context;

    public AppUtils(Context context) {
        this.context = context;
    }

    /**
     * Returns false when there is no active network, and also when one exists but is not
     * connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showProgressDialog(Context context) {
        // Dismisses any earlier dialog first so it is not left on screen with no reference to
        // close it.
        hideProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        // The user cannot dismiss it, so it stays until hideProgressDialog runs, for example when
        // a download finishes.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was already closed, so the next show starts fresh.
        progressDialog = null;
    }

    /** Called before each new request: drops a progress dialog left from the last one. */
    public static void resetUi() {
        hideProgressDialog();
    }

    public static void createAppFolders() {
        // Creates missing parent folders as well; if the folder already exists this does nothing.
        downloadDir.mkdirs();
    }

    /**
     * Saves the URL's bytes as folder/fileName in the background, then on the main thread hides
     * the progress dialog and, by action, shares the file ("Share"), hands it to the Instagram app
     * ("Repost") or tells the user it is saved (anything else, e.g. "Download").
     */
    public static void downloadFile(final String url, final String folder, final Context context,
                                    final String fileName, final String action) {
        // Each download gets its own thread, which keeps running even if the calling screen
        // closes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(folder, fileName);
                // Stays false if any step below throws, which sends the main-thread branch to the
                // failure message.
                boolean saved = false;
                try {
                    // Makes sure the target folder exists before the output file is opened.
                    new File(folder).mkdirs();
                    // getInputStream throws for an HTTP error status, so an error page is not
                    // saved as the file.
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Both streams are closed even when the copy fails partway through.
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(file)) {
                        // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                    // Set only after both streams have closed without error.
                    saved = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An effectively final copy, so the main-thread Runnable can read the outcome.
                final boolean done = saved;
                // The toast, dialog and startActivity calls must run on the main thread, not on
                // this worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is hidden first, whatever the outcome.
                        hideProgressDialog();
                        if (!done) {
                            showMessage(context, context.getString(R.string.download_failed));
                        } else if (action.equals("Share")) {
                            // The MIME type is chosen by file extension: "clip.mp4" is shared as
                            // video, while "pic.jpg" or any other name is shared as an image.
                            if (fileName.endsWith(".mp4")) {
                                shareVideo(context, file.getPath());
                            } else {
                                shareImage(context, file.getPath());
                            }
                        } else if (action.equals("Repost")) {
                            Intent intent = sendFileIntent(context, file.getPath(), fileName.endsWith(".mp4") ? "video/*" : "image/*");
                            // Restricting the intent to the Instagram package skips the chooser.
                            intent.setPackage(INSTAGRAM_PACKAGE);
                            try {
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // Reached when no activity of that package accepts the intent;
                                // openApp then launches the app or opens its store page.
                                openApp(context, INSTAGRAM_PACKAGE);
                            }
                        } else {
                            showMessage(context, "Saved to " + file.getPath());
                        }
                    }
                });
            }
        }).start();
    }

    /** An ACTION_SEND intent for the file, through this app's FileProvider. */
    private static Intent sendFileIntent(Context context, String path, String type) {
        // The authority is the package name plus ".provider" and must match the provider declared
        // for this app. getUriForFile throws IllegalArgumentException for a file outside that
        // provider's configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI without holding any storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static void shareImage(Context context, String path) {
        context.startActivity(Intent.createChooser(sendFileIntent(context, path, "image/*"), "Share image"));
    }

    public static void shareVideo(Context context, String path) {
        context.startActivity(Intent.createChooser(sendFileIntent(context, path, "video/*"), "Share video"));
    }

    /** Opens the app, or its store page when it is not installed. */
    public static void openApp(Context context, String packageName) {
        // Null when the package is not installed or has no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            // If no app can handle the market scheme, startActivity below throws
            // ActivityNotFoundException.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        context.startActivity(intent);
    }

    public static void rateApp(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    public static void moreApps(Activity activity) {
        // Reads the More_App value that saveAdConfig stored.
        String url = new AdManager(activity).getValue(AdManager.MORE_APP_URL);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, "Share app"));
    }

    /** Clears the stored session and cookies and opens the login screen. */
    public static void logout(Activity activity) {
        // Clears every entry in the PrefsManager file, including the cookie header and user id
        // that ApiUrls reads.
        activity.getSharedPreferences(PrefsManager.PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
        // Clears the WebView cookies as well; the null means no callback is wanted.
        CookieManager.getInstance().removeAllCookies(null);
        Intent intent = new Intent(activity, BrLoginActivity.class);
        // Together these flags clear every activity from the task, so Back cannot return to a
        // signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /** How long ago the given time was, e.g. "5 minutes ago". */
    public static String formatTime(long millis, Context context) {
        // Integer division truncates toward zero. Example: 125 minutes ago gives "2 hours ago" and
        // 3000 minutes gives "2 days ago". A time in the future gives a negative value, which is
        // reported as "just now".
        long minutes = (System.currentTimeMillis() - millis) / 60000;
        if (minutes < 1) {
            return "just now";
        } else if (minutes < 60) {
            return minutes + " minutes ago";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + " hours ago";
        }
        return minutes / (24 * 60) + " days ago";
    }
}
