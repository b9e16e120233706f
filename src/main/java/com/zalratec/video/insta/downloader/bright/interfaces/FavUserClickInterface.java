/*
 * Callback for a tap on a favourite user, passing its position and UserModel.
 */
package com.zalratec.video.insta.downloader.bright.interfaces;

import com.zalratec.video.insta.downloader.bright.model.story.UserModel;

public interface FavUserClickInterface  {
    void onFavClick(int position, UserModel userModel);
}
