package com.zalratec.video.insta.downloader.bright.model.story;

import java.util.ArrayList;

/**
 * The story tray: followed users who have current stories.
 */
public class StoryModel {
    private ArrayList<TrayModel> tray;

    public ArrayList<TrayModel> getTray() {
        return tray;
    }
}
