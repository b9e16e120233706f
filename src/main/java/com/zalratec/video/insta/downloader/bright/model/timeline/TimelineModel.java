/*
 * One timeline page parsed by Gson. When more_available is true, next_max_id is the cursor to
 * append to ApiUrls.TIMELINE_URL for the next page.
 */
package com.zalratec.video.insta.downloader.bright.model.timeline;

import java.util.ArrayList;

/**
 * One page of the timeline.
 */
public class TimelineModel {
    private ArrayList<TimelineItemModel> items;
    private boolean more_available;
    private String next_max_id;

    public ArrayList<TimelineItemModel> getItems() {
        return items;
    }

    public boolean isMore_available() {
        return more_available;
    }

    public String getNext_max_id() {
        return next_max_id;
    }
}
