package com.zalratec.video.insta.downloader.bright.model.following;

import com.google.gson.annotations.SerializedName;
import com.zalratec.video.insta.downloader.bright.model.story.UserModel;

import java.util.ArrayList;

/**
 * One page of the users someone follows. big_list says whether another page follows.
 */
public class FollowingUserModel {
    @SerializedName("users")
    private ArrayList<UserModel> userList;
    private boolean big_list;
    private String next_max_id;

    public ArrayList<UserModel> getUserList() {
        return userList;
    }

    public boolean isBig_list() {
        return big_list;
    }

    public String getNext_max_id() {
        return next_max_id;
    }
}
