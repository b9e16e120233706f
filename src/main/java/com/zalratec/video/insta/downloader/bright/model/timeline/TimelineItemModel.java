/*
 * Gson target for one timeline post. Each field takes the JSON key of the same name, so a renamed
 * field would silently stop being filled. A missing number stays 0 and a missing object stays
 * null, so callers must check user, image_versions2 and caption before use.
 */
package com.zalratec.video.insta.downloader.bright.model.timeline;

import com.zalratec.video.insta.downloader.bright.model.story.ImageVersionsModel;
import com.zalratec.video.insta.downloader.bright.model.story.UserModel;

/**
 * A post of the timeline. media_type 1 is an image, 2 a video, 8 several items; taken_at is in
 * seconds.
 */
public class TimelineItemModel {
    private long pk;
    private String id;
    private String code;
    private int media_type;
    /**
     * To show this with AppUtils.formatTime, multiply by 1000 first, because that method expects
     * milliseconds.
     */
    private long taken_at;
    private long like_count;
    private UserModel user;
    private ImageVersionsModel image_versions2;
    /**
     * Null when the post has no caption object in the answer.
     */
    private CaptionModel caption;

    public long getPk() {
        return pk;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public int getMedia_type() {
        return media_type;
    }

    public long getTaken_at() {
        return taken_at;
    }

    public long getLike_count() {
        return like_count;
    }

    public UserModel getUser() {
        return user;
    }

    public ImageVersionsModel getImage_versions2() {
        return image_versions2;
    }

    public CaptionModel getCaption() {
        return caption;
    }
}
