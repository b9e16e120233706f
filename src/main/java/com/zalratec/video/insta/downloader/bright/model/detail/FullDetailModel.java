package com.zalratec.video.insta.downloader.bright.model.detail;

/**
 * A user's profile (user_detail), one page of their posts (feed) and their current stories
 * (reel_feed).
 */
public class FullDetailModel {
    private UserDetailModel user_detail;
    private FeedModel feed;
    private FeedModel reel_feed;

    public UserDetailModel getUser_detail() {
        return user_detail;
    }

    public FeedModel getFeed() {
        return feed;
    }

    public FeedModel getReel_feed() {
        return reel_feed;
    }
}
