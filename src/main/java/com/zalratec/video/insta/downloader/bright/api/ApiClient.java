package com.zalratec.video.insta.downloader.bright.api;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the single Retrofit instance. getInstance ignores its argument and always returns the same
 * object.
 */
public class ApiClient {

    private static final ApiClient INSTANCE = new ApiClient();
    private static Retrofit retrofit;

    //Singleton Constructor
    private ApiClient() {

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Session cookies must not end up in the log
        httpLoggingInterceptor.redactHeader("Cookie");
        httpLoggingInterceptor.redactHeader("Set-Cookie");


        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.readTimeout(2, TimeUnit.MINUTES);
        httpClient.connectTimeout(2, TimeUnit.MINUTES);
        httpClient.writeTimeout(2, TimeUnit.MINUTES);
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                return ApiClient.this.intercept(chain);
            }
        });
        httpClient.addInterceptor(httpLoggingInterceptor);
        OkHttpClient client = httpClient.build();

        // INSTANCE is static final and the constructor is private, so this runs once and Retrofit
        // is built with this client exactly once.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl("https://www.instagram.com/")
                    .addConverterFactory(GsonConverterFactory.create(new Gson()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(client)
                    .build();
        }
    }

    public static ApiClient getInstance(Activity context) {
        return INSTANCE;
    }

    /**
     * A new service proxy is made on each call, but they all share the same Retrofit and OkHttp
     * client.
     */
    public APIServices getServices() {
        return retrofit.create(APIServices.class);
    }

    // Re-serialises a successful JSON body, logs it and hands on a fresh copy of it
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response response = null;
        try {
            response = chain.proceed(chain.request());

            // Non-200 responses are returned untouched and are not logged here.
            if (response.code() != 200) {
                return response;
            }
        } catch (SocketTimeoutException e) {
            // The caller's onError gets the timeout itself
            e.printStackTrace();
            throw e;
        }
        // string() reads and closes the body, which is why a new body has to be built before the
        // response goes on: from rawJson, or from the text as it came.
        String body = response.body().string();
        try {
            // Only bodies that parse as a JSON object get past this line; anything else throws
            // into the catch below.
            String rawJson = new JSONObject(body).toString();
            logLongResponse(rawJson + "");
            Response.Builder newResponse = response.newBuilder();
            newResponse.body(ResponseBody.create(response.body().contentType(), rawJson));

            return newResponse.build();
        } catch (Exception e) {
            e.printStackTrace();
            return response.newBuilder().body(ResponseBody.create(response.body().contentType(), body)).build();
        }
    }

    // Logcat cuts long lines, so the text is logged in chunks
    private void logLongResponse(String rawJson) {
        int maxLogSize = 4050;
        // The text is logged in chunks of 4050 characters. A 10000-character body logs 0–4050,
        // 4050–8100 and 8100–10000, three lines in all.
        for (int i = 0; i <= rawJson.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i + 1) * maxLogSize;
            end = end > rawJson.length() ? rawJson.length() : end;
            Log.d("Response::", rawJson.substring(start, end));
        }
    }
}
