package com.zalratec.video.insta.downloader.bright.model.story;

import java.io.Serializable;

/**
 * One video version of an item.
 */
public class VideoVersionModel implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }
}
