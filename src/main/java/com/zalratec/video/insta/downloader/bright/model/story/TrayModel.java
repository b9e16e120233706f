package com.zalratec.video.insta.downloader.bright.model.story;

/**
 * One entry of the story tray.
 */
public class TrayModel {
    private UserModel user;

    public UserModel getUser() {
        return user;
    }
}
