/*
 * Gson puts an item's image sizes in candidates; it is Serializable so items holding it can go
 * into Intent extras.
 */
package com.zalratec.video.insta.downloader.bright.model.story;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The image sizes of an item.
 */
public class ImageVersionsModel implements Serializable {
    private ArrayList<CandidatesModel> candidates;

    public ArrayList<CandidatesModel> getCandidates() {
        return candidates;
    }
}
