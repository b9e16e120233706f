/*
 * Runs the launch sequence: storage permission first, then a remote ad-configuration request, then
 * the ad consent check on the AdMob path, and finally a delayed move to the main or login screen.
 * onCreate only prepares the ad SDKs and shared fields, then calls checkStoragePermission. Every
 * later step is started from a callback of the one before. fetchAdConfig fills privacyUrl and
 * moreAppUrl and stores the ad settings in AdManager, which the consent code reads back. Most
 * paths end in one startNextScreen call; the others finish the activity, show the no-internet
 * dialog that can restart the fetch, or stay on this screen.
 */
package com.zalratec.video.insta.downloader.bright.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.zalratec.video.insta.downloader.bright.Ads.AdManager;
import com.zalratec.video.insta.downloader.bright.Ads.AdMobInterstitialManager;
import com.zalratec.video.insta.downloader.bright.Ads.FacebookInterstitialManager;
import com.zalratec.video.insta.downloader.bright.R;
import com.zalratec.video.insta.downloader.bright.api.ApiRequester;
import com.zalratec.video.insta.downloader.bright.model.detail.FullDetailModel;
import com.zalratec.video.insta.downloader.bright.util.AppUtils;
import com.zalratec.video.insta.downloader.bright.util.PrefsManager;

import io.reactivex.observers.DisposableObserver;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class BrSplashScreen extends AppCompatActivity {
    /**
     * The same object as this, kept so inner listeners and runnables can pass the activity without
     * writing BrSplashScreen.this.
     */
    BrSplashScreen activity;
    Context appContext;
    AdManager adManager;
    /**
     * Shared instance from getInstance; only loadUserDetail uses it, for the profile fetch.
     */
    ApiRequester userDetailApi;


    /**
     * Null until showConsentForm builds a form; showLoadedConsentForm shows it once loading has
     * finished.
     */
    private ConsentForm consentForm;
    /**
     * Both are filled from the ad-config response. privacyUrl is set before showConsentForm can
     * run, because the consent request is only made after a successful fetch.
     */
    String privacyUrl, moreAppUrl;

    ConsentInformation consentClient;
    // One queue for the ad-config request and its retries, stopped with the screen
    RequestQueue requestQueue;


    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        activity = this;
        appContext = this;
        userDetailApi = ApiRequester.getInstance(this);

        consentClient = ConsentInformation.getInstance(appContext);
        adManager = new AdManager(this);
        // Audience Network is set up at launch, before any Facebook interstitial or banner is
        // created later in the app.
        AudienceNetworkAds.initialize(this);
        AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CRASH_DEBUG_MODE);
        AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);
        AdSettings.addTestDevice("e83861ed-363a-4fa4-89ed-e6ef1f75b815");

        // Nothing after this runs directly from onCreate; the permission result or fetchAdConfig
        // decides every later step.
        checkStoragePermission();

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Turns the consent status from requestConsentInfo into AdManager's personalized flag, then
     * moves on to the next screen unless a form must be shown first.
     */
    private ConsentInfoUpdateListener consentInfoUpdateListener = new ConsentInfoUpdateListener() {


        @Override
        public void onConsentInfoUpdated(final ConsentStatus consentStatus) {

            switch (consentStatus) {
                case PERSONALIZED:

                    Log.d("SplashScreen", "Showing Personalized ads");
                    adManager.setPersonalizedAds(true);



                    break;
                case NON_PERSONALIZED:
                    Log.d("SplashScreen", "Showing Non-Personalized ads");
                    adManager.setPersonalizedAds(false);

                    break;
                case UNKNOWN:
                    Log.d("SplashScreen", "Requesting Consent");
                    // UNKNOWN inside the EEA, or where the location can't be told, means the user
                    // must be asked. The form is shown and this callback returns, leaving the
                    // form's listener to call startNextScreen. Outside the EEA, personalized ads
                    // are used without asking.
                    boolean inEeaOrUnknown = ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown();




                    if (inEeaOrUnknown) {
                        showConsentForm();
                        return;
                    } else {
                        adManager.setPersonalizedAds(true);
                    }
                    break;

                // Any other status leaves the flag untouched and never reaches startNextScreen.
                default:
                    return;

            }
            // Reached for PERSONALIZED, NON_PERSONALIZED, and UNKNOWN outside the EEA.
            startNextScreen();


        }

        @Override
        public void onFailedToUpdateConsentInfo(final String errorDescription) {
            Log.d("SplashScreen", errorDescription);
            // Without the consent status, ads stay non-personalized and the app goes on
            adManager.setPersonalizedAds(false);
            startNextScreen();
        }
    };


    /**
     * Asks for the status under the publisher id that fetchAdConfig saved; the answer arrives in
     * consentInfoUpdateListener.
     */
    private void requestConsentInfo() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);

        String publisherId = adManager.getValue(AdManager.PUBLISHER_ID);
        consentInformation.requestConsentInfoUpdate(new String[]{publisherId}, consentInfoUpdateListener);
    }

    private void showConsentForm() {
        // If privacyUrl is not a valid URL, the exception is only printed and the builder receives
        // null.
        URL privacyUrlObj = null;
        try {
            privacyUrlObj = new URL(privacyUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        ConsentForm.Builder builder = new ConsentForm.Builder(this, privacyUrlObj);
        builder.withListener(new ConsentFormListener() {
            @Override
            public void onConsentFormClosed(final ConsentStatus consentStatus, final Boolean userPrefersAdFree) {
                Log.d("SplashScreen", "Requesting Consent: onConsentFormClosed");


                // When the user picks the ad-free choice, only a log line is written and
                // startNextScreen is not called.
                if (userPrefersAdFree) {
                    Log.d("SplashScreen", "Requesting Consent: User prefers AdFree");

                } else {
                    Log.d("SplashScreen", "Requesting Consent: Requesting consent again");
                    // NON_PERSONALIZED and UNKNOWN both turn personalization off; only an explicit
                    // PERSONALIZED choice turns it on.
                    switch (consentStatus) {
                        case PERSONALIZED:

                            adManager.setPersonalizedAds(true);


                            break;
                        case NON_PERSONALIZED:
                        case UNKNOWN:
                            adManager.setPersonalizedAds(false);


                            break;
                        default:

                            return;
                    }
                    startNextScreen();
                }
            }

            @Override
            public void onConsentFormError(String errorDescription) {
                Log.d("SplashScreen", "Requesting Consent: onConsentFormError. Error - " + errorDescription);
                // No consent can be asked for, so ads stay non-personalized and the app goes on
                adManager.setPersonalizedAds(false);
                startNextScreen();
            }

            @Override
            public void onConsentFormLoaded() {
                Log.d("SplashScreen", "Requesting Consent: onConsentFormLoaded");



                showLoadedConsentForm();
            }

            @Override
            public void onConsentFormOpened() {
                Log.d("SplashScreen", "Requesting Consent: onConsentFormOpened");

            }
        });
        // The form offers both the personalized and the non-personalized choice.
        builder.withPersonalizedAdsOption();
        builder.withNonPersonalizedAdsOption();

        consentForm = builder.build();
        // Loading is asynchronous: the form only appears when onConsentFormLoaded calls
        // showLoadedConsentForm.
        consentForm.load();
    }

    /**
     * Shows the form when showConsentForm has built one; otherwise it only logs.
     */
    private void showLoadedConsentForm() {


        if (consentForm == null) {
            Log.d("SplashScreen", "Consent form is null");
        }

        if (consentForm != null) {
            Log.d("SplashScreen", "Showing consent form");
            consentForm.show();
        } else {
            Log.d("SplashScreen", "Not Showing consent form");
        }
    }


    /**
     * Waits 3000 ms through a Handler on the calling thread's looper, then checks the saved login
     * flag. When the flag is set, it starts the profile fetch and opens the main screen; otherwise
     * it opens the login screen.
     */
    public void startNextScreen() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PrefsManager.getInstance(activity).getBoolean(PrefsManager.KEY_IS_INSTA_LOGIN)) {
                    // loadUserDetail only starts an asynchronous fetch. Its result reaches
                    // preferences through userDetailObserver while the main screen is already
                    // opening.
                    loadUserDetail();
                    startActivity(new Intent(BrSplashScreen.this, BrMainActivity.class));
                } else {
                    startActivity(new Intent(BrSplashScreen.this, BrLoginActivity.class));
                    Log.e("Splash", "Data" + PrefsManager.KEY_IS_INSTA_LOGIN);
                }


            }
        }, 3000);
    }

    /**
     * Offers a retry: yes runs fetchAdConfig again on the same request queue, no finishes the
     * activity.
     */
    public void showNoInternetDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                fetchAdConfig();
                dialog.cancel();
            }
        });

        builder.setNegativeButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
                finish();
            }
        });

        AlertDialog alertDialog = builder.create();

        alertDialog.setMessage(activity.getResources().getString(R.string.no_internet));

        alertDialog.show();
    }

    /**
     * Copies full name, username and profile image URL from the fetched model into preferences, in
     * that order. If a nested part is missing, the exception is caught: fields written before the
     * failing one stay stored and the rest are skipped.
     */
    private DisposableObserver<FullDetailModel> userDetailObserver = new DisposableObserver<FullDetailModel>() {

        @Override
        public void onNext(FullDetailModel userDetailModel) {
            try {
                PrefsManager prefsManager = PrefsManager.getInstance(activity);
                prefsManager
                        .putString(PrefsManager.KEY_FULLNAME, userDetailModel.getUser_detail()
                                .getUser().getFull_name());
                prefsManager
                        .putString(PrefsManager.KEY_USERNAME, userDetailModel.getUser_detail()
                                .getUser().getUsername());
                prefsManager
                        .putString(PrefsManager.KEY_PROFILE_IMAGE_URL, userDetailModel.getUser_detail()
                                .getUser().getHdProfileModel().getUrl());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable e) {
            // Fetch errors are only printed; nothing in preferences changes.
            e.printStackTrace();
        }

        @Override
        public void onComplete() {
        }
    };

    /**
     * Fetches details for the user id stored in preferences, but only when the network check
     * passes; otherwise it shows a no-connection message. The second argument is always empty
     * here.
     */
    public void loadUserDetail() {
        try {

            if (new AppUtils(activity).isNetworkAvailable()) {
                if (userDetailApi != null) {
                    userDetailApi.fetchFullDetail(userDetailObserver, PrefsManager.getInstance(activity).getString(PrefsManager.KEY_USER_ID), "");
                }
            } else {
                AppUtils.showMessage(activity, activity.getResources().getString(R.string.no_internet_connection));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Downloads the ad configuration and decides the rest of the launch. Status and Ad_Status
     * choose which ids are saved and whether ads are on. The stored ad type then chooses AdMob
     * with a consent check, or Facebook with a direct startNextScreen.
     */
    public void fetchAdConfig() {

        String url = "http://adconfig.example/apps/getdata/95";
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.getString("status");
                    json.getString("message");

                    // Any status other than "1" ignores the data, turns ads off and goes straight
                    // to the next screen.
                    if (status.equals("1")) {

                        // Only the first element of data is used. A missing key raises
                        // JSONException, which leads to the no-internet dialog.
                        JSONObject data_obj = json.getJSONArray("data").getJSONObject(0);
                        String id = data_obj.getString("id");
                        String admob_publisher_id = data_obj.getString("Admob_Publisher_Id");
                        String admob_app_id = data_obj.getString("Admob_App_Id");
                        String admob_banner_id = data_obj.getString("Admob_Banner_Id");
                        String admob_inter_id = data_obj.getString("Admob_Inter_Id");
                        String admob_native_id = data_obj.getString("Admob_Native_Id");
                        String admob_video_id = data_obj.getString("Admob_Video_Id");
                        String fb_banner_id = data_obj.getString("Fb_Banner_Id");
                        String fb_inter_id = data_obj.getString("Fb_Inter_Id");
                        String fb_nativebanner_id = data_obj.getString("Fb_NativeBanner_ID");
                        String fb_native_id = data_obj.getString("Fb_Native_Id");
                        privacyUrl = data_obj.getString("Privacy_Url");
                        String inter_ad_click = data_obj.getString("Inter_Ad_Click");
                        String ad_type = data_obj.getString("Ad_Type");
                        String ad_status = data_obj.getString("Ad_Status");
                        moreAppUrl = data_obj.getString("More_App");

                        Log.e("AllGata", "----" +
                                "\n id : " + id +
                                "\n Admob_Publisher_Id : " + admob_publisher_id +
                                "\n Admob_App_Id : " + admob_app_id +
                                "\n Admob_Banner_Id : " + admob_banner_id +
                                "\n Admob_Inter_Id : " + admob_inter_id +
                                "\n Admob_Native_Id : " + admob_native_id +
                                "\n Admob_Video_Id : " + admob_video_id +
                                "\n Fb_Banner_Id : " + fb_banner_id +
                                "\n Fb_Inter_Id : " + fb_inter_id +
                                "\n Fb_NativeBanner_ID : " + fb_nativebanner_id +
                                "\n Fb_Native_Id : " + fb_native_id +
                                "\n Privacy_Url : " + privacyUrl +
                                "\n Inter_Ad_Click : " + inter_ad_click +
                                "\n Ad_Type : " + ad_type +
                                "\n Ad_Status : " + ad_status +
                                "\n More_App : " + moreAppUrl

                        );


                        // Only Ad_Status "1" stores the received ids and enables ads;
                        // Inter_Ad_Click is parsed to an int at this point.
                        if (ad_status.equals("1")) {

                            adManager.saveAdConfig(admob_publisher_id,
                                    admob_app_id,
                                    admob_banner_id,
                                    admob_inter_id,
                                    admob_native_id,
                                    admob_video_id,

                                    fb_banner_id,
                                    fb_inter_id,
                                    fb_nativebanner_id,
                                    fb_native_id,
                                    privacyUrl,
                                    Integer.parseInt(inter_ad_click),
                                    ad_type,
                                    moreAppUrl);

                            Log.e("SplashScreen", ad_status);
                            adManager.setAdsEnabled(true);


                        } else {

                            // Ads are switched off: store placeholder ids
                            adManager.saveAdConfig("123",
                                    "123",
                                    "123",
                                    "123",
                                    "123",
                                    "123",

                                    "123",
                                    "123",
                                    "123",
                                    "123",
                                    privacyUrl,
                                    123,
                                    "0",
                                    moreAppUrl);

                            adManager.setAdsEnabled(false);

                            Log.e("SplashScreen", ad_status);

                        }
                        // The type is read back from AdManager, so the disabled case, which stored
                        // "0", also takes the AdMob branch. Example: Ad_Status "0" with Ad_Type
                        // "1" saves "0", so AdMob is initialized and consent is requested.
                        if (adManager.getValue(AdManager.AD_TYPE).equals("0")) {

                            // The completion callback only logs; the interstitial manager and the
                            // consent request start without waiting for it.
                            MobileAds.initialize(BrSplashScreen.this, new OnInitializationCompleteListener() {
                                @Override
                                public void onInitializationComplete(InitializationStatus initializationStatus) {
                                    Log.e("AdMobSDK", "INITIALIZATION SUCCESS");
                                }
                            });
                            AdMobInterstitialManager.getInstance().initialize(BrSplashScreen.this);
                            // The consent flow moves on to the next screen itself
                            requestConsentInfo();
                        } else {
                            // The Facebook path has no consent step and goes to the next screen
                            // directly.
                            FacebookInterstitialManager.getInstance().initialize(BrSplashScreen.this);
                            startNextScreen();
                        }
                    } else {
                        startNextScreen();
                        Toast.makeText(BrSplashScreen.this, "Welcome dear", Toast.LENGTH_SHORT).show();
                        adManager.setAdsEnabled(false);

                    }

                } catch (JSONException e) {
                    // A response that can't be parsed is treated like a lost connection, and the
                    // user is asked whether to retry.
                    e.printStackTrace();
                    showNoInternetDialog(activity);
                    Log.e("responseData", e.toString());
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Only timeouts and connection failures offer a retry. Other errors, such as a
                // server error status, move on to the next screen without saving any new ad
                // config.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the dialog when the activity is already finishing, because a
                            // dialog can't be attached to a closing window.
                            if (!isFinishing()) {
                                showNoInternetDialog(activity);
                            }
                        }
                    });
                } else {
                    startNextScreen();
                }

                Log.e("SplashScreen", "----" + error.toString());
                VolleyLog.d("SplashScreen", "Error: " + error.getMessage());
            }
        });

        // Sets a 5000 ms timeout, one retry and a backoff multiplier of 1.0. Volley adds timeout
        // times multiplier on retry, so the second attempt waits 10000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
        // Created once and reused, so a retry from the dialog adds to the same queue that
        // onDestroy stops.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);

    }

    /**
     * From API 23 on, asks for external-storage write access with request code 111 when it isn't
     * granted yet. Older versions grant it at install time, so the fetch starts at once.
     */
    public void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
            } else {
                fetchAdConfig();
            }
        } else {
            fetchAdConfig();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 111 is handled. An empty result, which happens when the request is
        // interrupted, or a denial finishes the activity.
        if (requestCode == 111) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("TAG", "@@@ PERMISSIONS grant");
                if (ContextCompat.checkSelfPermission(BrSplashScreen.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    fetchAdConfig();
                } else {
                    Log.e("TAG", "@@@ PERMISSIONS Denied");
                }
            } else {
                Log.e("TAG", "@@@ PERMISSIONS Denied");
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing keeps a pending profile fetch from writing to preferences after the screen is
        // gone; stopping the queue halts its dispatch threads.
        userDetailObserver.dispose();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
