package com.zalratec.video.insta.downloader.bright.model.detail;

import com.zalratec.video.insta.downloader.bright.model.story.UserModel;

/**
 * Wraps the profile of a full detail answer.
 */
public class UserDetailModel {
    private UserModel user;

    public UserModel getUser() {
        return user;
    }
}
