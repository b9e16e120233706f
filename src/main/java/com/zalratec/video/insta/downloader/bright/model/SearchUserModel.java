/*
 * Gson target for the user search answer: the JSON array "users" fills userList, which is null
 * when the answer has no such array.
 */
package com.zalratec.video.insta.downloader.bright.model;

import com.google.gson.annotations.SerializedName;
import com.zalratec.video.insta.downloader.bright.model.story.UserModel;

import java.util.ArrayList;

/**
 * Answer of the user search.
 */
public class SearchUserModel {
    @SerializedName("users")
    private ArrayList<UserModel> userList;

    public ArrayList<UserModel> getUserList() {
        return userList;
    }
}
