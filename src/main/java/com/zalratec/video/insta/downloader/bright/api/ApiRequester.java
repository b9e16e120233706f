/*
 * Turns each request into a Retrofit call on the shared ApiClient service. The URL comes from
 * ApiUrls, the Cookie header from ApiUrls.getCookie for the stored Activity, and the User-Agent is
 * always ApiUrls.USER_AGENT. The results are then forwarded to the caller's observer. The Activity
 * is static state that every getInstance call replaces, so each request uses the cookie of
 * whichever Activity called getInstance last. Callers are expected to call getInstance(activity)
 * right before a fetch.
 */
package com.zalratec.video.insta.downloader.bright.api;

import android.app.Activity;
import android.util.Log;

import com.google.gson.JsonObject;
import com.zalratec.video.insta.downloader.bright.model.SearchUserModel;
import com.zalratec.video.insta.downloader.bright.model.detail.FullDetailModel;
import com.zalratec.video.insta.downloader.bright.model.following.FollowingUserModel;
import com.zalratec.video.insta.downloader.bright.model.story.StoryModel;
import com.zalratec.video.insta.downloader.bright.model.timeline.TimelineModel;

import io.reactivex.observers.DisposableObserver;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Relays each Retrofit call to a DisposableObserver. Subscription happens on Schedulers.io() and every
 * callback is delivered on the Android main thread.
 */
public class ApiRequester {

    /**
     * Created on the first getInstance call and returned from then on.
     */
    private static ApiRequester instance;
    /**
     * Replaced on every getInstance call, even when the instance already exists; read later by
     * each fetch to build cookies and URLs.
     */
    private static Activity activity;

    public static ApiRequester getInstance(Activity context) {
        if (instance == null)
            instance = new ApiRequester();

        // Updated before returning, so a call made right after getInstance uses this Activity.
        activity = context;
        return instance;
    }


    /**
     * url is used as the complete request URL, and the raw JSON object is passed on without
     * mapping to a model.
     */
    public void fetchResult(final DisposableObserver observer,String url) {
        // The cookie is read when the request is built, so it reflects the session state at call
        // time.
        ApiClient.getInstance(activity).getServices()
                .callResult(url, ApiUrls.getCookie(activity), ApiUrls.USER_AGENT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonObject>() {
                    // The Disposable is not stored or passed on; the caller's observer only ever
                    // receives onNext, onError and onComplete.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        // On success a Retrofit body Observable emits exactly one value and then
                        // completes.
                        observer.onNext(jsonObject);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A non-2xx response arrives here as an HttpException, and the timeout
                        // rethrown by ApiClient's interceptor arrives as a SocketTimeoutException.
                        observer.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        observer.onComplete();
                    }
                });
    }



    /**
     * The following-list URL is built from maxId together with the current Activity.
     */
    public void fetchFollowing(final DisposableObserver observer, final String maxId) {
        // Unlike fetchFullDetail, this URL builder also takes the Activity, so the stored Activity
        // affects both the URL and the cookie.
        ApiClient.getInstance(activity).getServices()
                .getFollowingUser(ApiUrls.getFollowingUrl(activity,maxId), ApiUrls.getCookie(activity), ApiUrls.USER_AGENT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FollowingUserModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(FollowingUserModel model) {
                        observer.onNext(model);
                    }

                    @Override
                    public void onError(Throwable e) {
                        observer.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        observer.onComplete();
                    }
                });
    }

    /**
     * Builds the URL from userId and maxId alone and logs every callback under the tag "DataFount"
     * at error level before forwarding it.
     */
    public void fetchFullDetail(final DisposableObserver observer,final String userId,final String maxId) {
        ApiClient.getInstance(activity).getServices()
                .getFullDetailInfoApi(ApiUrls.getFullDetailUrl(userId,maxId), ApiUrls.getCookie(activity), ApiUrls.USER_AGENT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FullDetailModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.e("DataFount","onSubscribe");
                    }

                    @Override
                    public void onNext(FullDetailModel response) {
                        // Logs the model's toString, which includes whatever that class chooses to
                        // print.
                        Log.e("DataFount",response.toString());
                        observer.onNext(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("DataFount",e.toString());

                        observer.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        Log.e("DataFount","onComplete");

                        observer.onComplete();
                    }
                });
    }


    /**
     * The query is appended to SEARCH_URL as given, with no encoding done in this method.
     */
    public void searchUsers(final DisposableObserver observer,final String query) {
        ApiClient.getInstance(activity).getServices()
                .getUserSearch(ApiUrls.SEARCH_URL + query, ApiUrls.getCookie(activity), ApiUrls.USER_AGENT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SearchUserModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(SearchUserModel model) {
                        observer.onNext(model);
                    }

                    @Override
                    public void onError(Throwable e) {
                        observer.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        observer.onComplete();
                    }
                });
    }

    /**
     * Uses the fixed STORIES_URL with no paging argument, so every call asks for the same address.
     */
    public void fetchStories(final DisposableObserver observer) {
        ApiClient.getInstance(activity).getServices()
                .getStoriesApi(ApiUrls.STORIES_URL, ApiUrls.getCookie(activity), ApiUrls.USER_AGENT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<StoryModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(StoryModel model) {
                        observer.onNext(model);
                    }

                    @Override
                    public void onError(Throwable e) {
                        observer.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        observer.onComplete();
                    }
                });
    }

    /**
     * Because of Java string concatenation, a maxId of "" requests TIMELINE_URL itself, and a null
     * maxId appends the text "null".
     */
    public void fetchTimeline(final DisposableObserver observer, String maxId) {
        // maxId is appended straight onto TIMELINE_URL, so it must already be in the form that
        // URL expects.
        ApiClient.getInstance(activity).getServices()
                .getTimelineApi(ApiUrls.TIMELINE_URL + maxId, ApiUrls.getCookie(activity), ApiUrls.USER_AGENT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TimelineModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(TimelineModel model) {
                        // Passed on unchanged; any paging value inside the model is for the caller
                        // to feed back as the next maxId.
                        observer.onNext(model);
                    }

                    @Override
                    public void onError(Throwable e) {
                        observer.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        observer.onComplete();
                    }
                });
    }
}
