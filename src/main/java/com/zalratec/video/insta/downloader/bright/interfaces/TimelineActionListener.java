package com.zalratec.video.insta.downloader.bright.interfaces;

import com.zalratec.video.insta.downloader.bright.model.timeline.TimelineItemModel;

/**
 * One callback per item action. Each gets the item's position and its model.
 */
public interface TimelineActionListener {
    void onItemDownload(int position, TimelineItemModel timelineItemModel);
    void onItemShare(int position, TimelineItemModel timelineItemModel);
    void onItemView(int position, TimelineItemModel timelineItemModel);
    void onItemSave(int position, TimelineItemModel timelineItemModel);
    void onItemDelete(int position, TimelineItemModel timelineItemModel);
}
