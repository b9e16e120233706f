/*
 * Mutable holder for a user entry: a numeric pk plus username, full name, and profile picture URL
 * and id. The constructor sets all five fields. Each getter and setter reads or writes its field
 * directly with no checks, so any value, null included, is kept as given.
 */
package com.zalratec.video.insta.downloader.bright.model;

public class FavModel {
    private long pk;
    private String username;
    private String full_name;
    private String profile_pic_url;
    private String profile_pic_id;

    /**
     * All four String parameters sit side by side, so swapping username and full_name at a call
     * site still compiles.
     */
    public FavModel(long pk, String username, String full_name, String profile_pic_url, String profile_pic_id) {
        this.pk = pk;
        this.username = username;
        this.full_name = full_name;
        this.profile_pic_url = profile_pic_url;
        this.profile_pic_id = profile_pic_id;
    }

    // Getters

    public String getFull_name() {
        return full_name;
    }

    public long getPk() {
        return pk;
    }

    public String getProfile_pic_id() {
        return profile_pic_id;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }

    public String getUsername() {
        return username;
    }

    // Setters
    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public void setPk(long pk) {
        this.pk = pk;
    }

    public void setProfile_pic_id(String profile_pic_id) {
        this.profile_pic_id = profile_pic_id;
    }

    public void setProfile_pic_url(String profile_pic_url) {
        this.profile_pic_url = profile_pic_url;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
