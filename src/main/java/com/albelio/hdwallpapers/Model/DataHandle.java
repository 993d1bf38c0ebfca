/*
 * Holds one result as strings that the constructor sets once and getters read; nothing changes
 * them afterwards.
 */
package com.albelio.hdwallpapers.Model;

/**
 * One Pixabay hit: the preview (webformat) size and URL, and the author. The full HD URL is
 * passed in with the rest of the hit but nothing reads it.
 */
public class DataHandle {

    /**
     * Sizes stay as strings; SearchTest turns them into numbers with Integer.parseInt to check
     * that width exceeds height.
     */
    private String previewHeight;
    private String previewWidth;
    private String previewURL;
    private String userImage;
    private String user;
    private String userID;

    /**
     * Height comes before width in this parameter list, so swapped arguments would flip every
     * landscape check made on these values.
     */
    public DataHandle(String previewHeight, String previewWidth, String previewURL, String userImage,
                      String user, String userID, String hdUrl) {
        this.previewHeight = previewHeight;
        this.previewWidth = previewWidth;
        this.previewURL = previewURL;
        this.userImage = userImage;
        this.user = user;
        this.userID = userID;
    }

    public String getPreviewHeight() {
        return previewHeight;
    }

    public String getPreviewWidth() {
        return previewWidth;
    }

    public String getPreviewURL() {
        return previewURL;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getUser() {
        return user;
    }

    public String getUserID() {
        return userID;
    }
}
