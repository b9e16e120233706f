package com.zalratec.video.insta.downloader.bright.model.detail;

import com.zalratec.video.insta.downloader.bright.model.story.ItemModel;

import java.util.ArrayList;

/**
 * Media items of a full detail answer. Posts are paged (more_available, next_max_id); stories are
 * not.
 */
public class FeedModel {
    private ArrayList<ItemModel> items;
    private boolean more_available;
    private String next_max_id;

    public ArrayList<ItemModel> getItems() {
        return items;
    }

    public boolean isMore_available() {
        return more_available;
    }

    public String getNext_max_id() {
        return next_max_id;
    }
}
