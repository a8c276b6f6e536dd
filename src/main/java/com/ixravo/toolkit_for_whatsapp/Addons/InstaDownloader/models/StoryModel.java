package com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.models;

/**
 * One story item: the address of its picture or video.
 */
public class StoryModel {

    private String url;
    private boolean isVideo;

    public StoryModel(String url, boolean isVideo) {
        this.url = url;
        this.isVideo = isVideo;
    }

    public String getUrl() {
        return url;
    }

    public boolean isVideo() {
        return isVideo;
    }
}
