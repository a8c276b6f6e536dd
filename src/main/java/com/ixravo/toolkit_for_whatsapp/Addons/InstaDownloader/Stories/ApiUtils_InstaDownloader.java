/*
 * Builds a profile page URL by adding the user name and a trailing slash to the base URL.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.Stories;

public class ApiUtils_InstaDownloader {

    public static String BASE_URL = "https://instagram.com/";

    public static String getUsernameUrl(String userName) {
        return BASE_URL + userName + "/";
    }
}
