package com.zalratec.video.insta.downloader.bright.model.story;

import com.google.gson.annotations.SerializedName;

/**
 * A user as the API lists it. isFav is not part of the answer: the lists set it when a favourite
 * is toggled.
 */
public class UserModel {
    private long pk;
    private String username;
    private String full_name;
    private String profile_pic_url;
    private String profile_pic_id;
    @SerializedName("hd_profile_pic_url_info")
    private HdProfileModel hdProfileModel;
    private transient int isFav;

    public long getPk() {
        return pk;
    }

    public String getUsername() {
        return username;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }

    public String getProfile_pic_id() {
        return profile_pic_id;
    }

    public HdProfileModel getHdProfileModel() {
        return hdProfileModel;
    }

    public void setIsFav(int isFav) {
        this.isFav = isFav;
    }
}
