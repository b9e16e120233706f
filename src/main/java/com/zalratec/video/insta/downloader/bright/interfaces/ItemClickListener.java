/*
 * Called by a list adapter with the index of the tapped item.
 */
package com.zalratec.video.insta.downloader.bright.interfaces;

public interface ItemClickListener {
    public void onItemClick(int pos);
}
