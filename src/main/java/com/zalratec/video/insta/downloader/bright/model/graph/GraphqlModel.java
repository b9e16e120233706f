package com.zalratec.video.insta.downloader.bright.model.graph;

/**
 * Wraps the post of a post page's data.
 */
public class GraphqlModel {
    private ShortcodeMedia shortcode_media;

    public ShortcodeMedia getShortcode_media() {
        return shortcode_media;
    }
}
