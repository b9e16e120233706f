package com.zalratec.video.insta.downloader.bright.model.graph;

/**
 * A post page's data (?__a=1).
 */
public class ResponseModel {
    private GraphqlModel graphql;

    public GraphqlModel getGraphql() {
        return graphql;
    }
}
