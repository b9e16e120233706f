/*
 * Shows the settings screen. It reuses the common header, hides its profile block and shows a
 * title instead. It shows the current download path, and each row hands its action to AppUtils,
 * except privacy policy, which opens the web view screen. onCreate finds the row views, then
 * bindViews finds the header views, then setupListeners uses both. That order is required because
 * setupListeners uses fields that the other two set.
 */
package com.zalratec.video.insta.downloader.bright.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.zalratec.video.insta.downloader.bright.R;
import com.zalratec.video.insta.downloader.bright.util.AppUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class BrSettingsActivity extends AppCompatActivity {

    /**
     * Keeps this so the anonymous click listeners can pass the activity as a Context.
     */
    BrSettingsActivity activity;

    public TextView titleText;
    public TextView downloadLocationText;

    public LinearLayout privacyPolicyLayout;
    public RelativeLayout headProfileLayout;
    public LinearLayout logoutLayout;
    public LinearLayout rateAppLayout;
    public LinearLayout moreAppsLayout;
    public LinearLayout shareAppLayout;
    public ImageView backButton;
    public View divider;


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings);


        activity = BrSettingsActivity.this;
        LinearLayout downloadLayout = findViewById(R.id.LLDownload);

        logoutLayout = findViewById(R.id.LLLogout);

        moreAppsLayout = findViewById(R.id.LLMoreApp);

        privacyPolicyLayout = findViewById(R.id.LLPrivacyPolicy);

        rateAppLayout = findViewById(R.id.LLRateApp);

        shareAppLayout = findViewById(R.id.LLShareApp);

        AdView mAdView = findViewById(R.id.adView);

        downloadLocationText = findViewById(R.id.tvDownloadLocation);
        divider = findViewById(R.id.view_line);

        // bindViews must come first, because setupListeners uses headProfileLayout, titleText and
        // backButton, which it sets.
        bindViews();
        setupListeners();
    }
    public void bindViews(){
        headProfileLayout = findViewById(R.id.RLHeadProfile);
        RelativeLayout headLayout = findViewById(R.id.head);
        backButton = findViewById(R.id.im_back);
        CircleImageView headImage= findViewById(R.id.imHeadImage);
        TextView headNameText= findViewById(R.id.tvHeadName);
        TextView headUserNameText = findViewById(R.id.tvHeadUserName);
        titleText = findViewById(R.id.tv_HeaderTitle);
   }
    public void setupListeners(){

        // The header layout is shared with profile screens, so here its profile block is hidden
        // and only the title shows.
        headProfileLayout.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(activity.getResources().getString(R.string.setings_title));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Concatenation with "" turns a null downloadPath into the text "null".
        downloadLocationText.setText(""+AppUtils.downloadPath);

        privacyPolicyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the policy address and a localized title as extras under the keys "URL"
                // and "Title".
                Intent intent = new Intent(activity, BrWebviewAcitivity.class);
                intent.putExtra("URL", AppUtils.privacyPolicyUrl);
                intent.putExtra("Title", getResources().getString(R.string.privacy_policy));
                startActivity(intent);
            }
        });

        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout is handed entirely to AppUtils, with this activity as its context.
                AppUtils.logout(activity);
            }
        });

        rateAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rating, more apps and sharing each go to an AppUtils helper that receives this
                // activity, so the screen keeps no state for them.
                AppUtils.rateApp(activity);
            }
        });

        moreAppsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.moreApps(activity);
            }
        });

        shareAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.shareApp(activity);
            }
        });
    }
}
