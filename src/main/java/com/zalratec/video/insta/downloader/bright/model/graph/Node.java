package com.zalratec.video.insta.downloader.bright.model.graph;

import java.util.List;

/**
 * One media item of a post: an image in several sizes, or a video with its preview.
 */
public class Node {
    private String id;
    private boolean is_video;
    private String video_url;
    private List<DisplayResource> display_resources;

    public String getId() {
        return id;
    }

    public boolean isIs_video() {
        return is_video;
    }

    public String getVideo_url() {
        return video_url;
    }

    public List<DisplayResource> getDisplay_resources() {
        return display_resources;
    }
}
