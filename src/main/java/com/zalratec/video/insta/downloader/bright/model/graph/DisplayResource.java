package com.zalratec.video.insta.downloader.bright.model.graph;

/**
 * One size of an image; the last one is the largest.
 */
public class DisplayResource {
    private String src;

    public String getSrc() {
        return src;
    }
}
