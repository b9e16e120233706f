/*
 * Callbacks for five actions on a timeline entry. Each passes the entry's list position and its
 * TimelineItemModel, so implementers need not look the item up.
 */
package com.zalratec.video.insta.downloader.bright.interfaces;

import com.zalratec.video.insta.downloader.bright.model.timeline.TimelineItemModel;

public interface TimelineActionListener {
    void onItemShare(int position, TimelineItemModel timelineItemModel);
    void onItemOpenPost(int position, TimelineItemModel timelineItemModel);
    void onItemRepost(int position, TimelineItemModel timelineItemModel);
    void onItemOpenUser(int position, TimelineItemModel timelineItemModel);
    void onItemDownload(int position, TimelineItemModel timelineItemModel);
}
