package com.zalratec.video.insta.downloader.bright.model.graph;

/**
 * A post. With several items, edge_sidecar_to_children holds one node per item.
 */
public class ShortcodeMedia extends Node {
    private EdgeSidecarToChildren edge_sidecar_to_children;

    public EdgeSidecarToChildren getEdge_sidecar_to_children() {
        return edge_sidecar_to_children;
    }
}
