package com.zalratec.video.insta.downloader.bright.model.timeline;

/**
 * The caption of a post.
 */
public class CaptionModel {
    private String text;

    public String getText() {
        return text;
    }
}
