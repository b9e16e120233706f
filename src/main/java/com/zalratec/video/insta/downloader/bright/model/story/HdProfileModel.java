package com.zalratec.video.insta.downloader.bright.model.story;

/**
 * The large profile picture of a user.
 */
public class HdProfileModel {
    private String url;

    public String getUrl() {
        return url;
    }
}
