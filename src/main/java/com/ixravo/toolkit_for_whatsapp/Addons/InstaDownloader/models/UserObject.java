/*
 * Holds one account's real name, user name, image string, id and favourite flag. All are set once
 * in the constructor and read through getters, and no setters exist, so an instance does not
 * change after creation.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.models;

/**
 * A followed account that has stories.
 */
public class UserObject {

    private String realName;
    private String userName;
    private String image;
    private String userId;
    private Boolean faved;

    public UserObject(String realName, String userName, String image, String userId, Boolean faved) {
        this.realName = realName;
        this.userName = userName;
        this.image = image;
        this.userId = userId;
        this.faved = faved;
    }

    public String getRealName() {
        return realName;
    }

    public String getUserName() {
        return userName;
    }

    public String getImage() {
        return image;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * This is a boxed Boolean, so a caller that unboxes it must handle a null passed to the
     * constructor.
     */
    public Boolean getFaved() {
        return faved;
    }
}
