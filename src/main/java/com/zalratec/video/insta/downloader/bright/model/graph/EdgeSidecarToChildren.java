package com.zalratec.video.insta.downloader.bright.model.graph;

import java.util.List;

/**
 * The items of a post with several items.
 */
public class EdgeSidecarToChildren {
    private List<Edge> edges;

    public List<Edge> getEdges() {
        return edges;
    }
}
