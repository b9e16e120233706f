package com.zalratec.video.insta.downloader.bright.model.story;

import java.io.Serializable;

/**
 * One image size of an item.
 */
public class CandidatesModel implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }
}
