package com.zalratec.video.insta.downloader.bright.model;

import java.io.Serializable;

/**
 * Serializable, so it can be passed as an Intent or Bundle extra. All its fields are strings or a
 * boolean.
 */
public class FullViewModel implements Serializable {
    private String ImageUrl;
    private String Thumbnail;
    private String VideoUrl;
    private String id;
    /**
     * The accessors for this flag are isVideo() and setVideo(), not getIsVideo().
     */
    private boolean isVideo;

    // Getter for id
    public String getId() {
        return id;
    }

    // Getter for ImageUrl
    public String getImageUrl() {
        return ImageUrl;
    }

    // Getter for Thumbnail
    public String getThumbnail() {
        return Thumbnail;
    }

    // Getter for VideoUrl
    public String getVideoUrl() {
        return VideoUrl;
    }

    // Getter for isVideo
    public boolean isVideo() {
        return isVideo;
    }

    // Setter for id
    public void setId(String id) {
        this.id = id;
    }

    // Setter for ImageUrl
    public void setImageUrl(String imageUrl) {
        this.ImageUrl = imageUrl;
    }

    // Setter for Thumbnail
    public void setThumbnail(String thumbnail) {
        this.Thumbnail = thumbnail;
    }

    // Setter for isVideo
    public void setVideo(boolean video) {
        isVideo = video;
    }

    // Setter for VideoUrl
    public void setVideoUrl(String videoUrl) {
        this.VideoUrl = videoUrl;
    }
}
