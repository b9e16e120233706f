/*
 * Declares the Retrofit GET calls used by ApiRequester. Each call takes its complete address
 * through @Url, which replaces the base URL set in ApiClient, plus the Cookie and User-Agent
 * header values chosen by the caller. Results come back as RxJava 2 Observables, either raw or
 * mapped by the Gson converter into the model classes.
 */
package com.zalratec.video.insta.downloader.bright.api;

import com.google.gson.JsonObject;
import com.zalratec.video.insta.downloader.bright.model.SearchUserModel;
import com.zalratec.video.insta.downloader.bright.model.detail.FullDetailModel;
import com.zalratec.video.insta.downloader.bright.model.following.FollowingUserModel;
import com.zalratec.video.insta.downloader.bright.model.story.StoryModel;
import com.zalratec.video.insta.downloader.bright.model.timeline.TimelineModel;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

public interface APIServices {
    /**
     * Returns the body as a plain JsonObject with no model mapping, for callers that read the
     * fields themselves.
     */
    @GET
    Observable<JsonObject> callResult(@Url String shareUrl, @Header("Cookie") String cookie, @Header("User-Agent") String userAgent);

    /**
     * Gson fills FullDetailModel from the JSON body; fields absent from the response stay at their
     * defaults.
     */
    @GET
    Observable<FullDetailModel> getFullDetailInfoApi(@Url String fullDetailInfoUrl, @Header("Cookie") String profileCookie, @Header("User-Agent") String userAgent);

    @GET
    Observable<FollowingUserModel> getFollowingUser(@Url String follow, @Header("Cookie") String profileCookie, @Header("User-Agent") String userAgent);

    @GET
    Observable<SearchUserModel> getUserSearch(@Url String search, @Header("Cookie") String profileCookie, @Header("User-Agent") String userAgent);

    @GET
    Observable<StoryModel> getStoriesApi(@Url String storiesUrl, @Header("Cookie") String profileCookie, @Header("User-Agent") String userAgent);

    @GET
    Observable<TimelineModel> getTimelineApi(@Url String timelineUrl, @Header("Cookie") String profileCookie, @Header("User-Agent") String userAgent);
}
