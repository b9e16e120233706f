package com.zalratec.video.insta.downloader.bright.model.graph;

/**
 * Wraps one item of a post with several items.
 */
public class Edge {
    private Node node;

    public Node getNode() {
        return node;
    }
}
