package com.zalratec.video.insta.downloader.bright.model.story;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A post or story item. media_type 1 is an image, 2 a video. Serializable: it travels in an
 * Intent.
 */
public class ItemModel implements Serializable {
    private String id;
    private String code;
    private int media_type;
    private ImageVersionsModel image_versions2;
    private ArrayList<VideoVersionModel> video_versions;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public int getMedia_type() {
        return media_type;
    }

    public ImageVersionsModel getImage_versions2() {
        return image_versions2;
    }

    public ArrayList<VideoVersionModel> getVideo_versions() {
        return video_versions;
    }
}
