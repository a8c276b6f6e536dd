package com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.utils;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Session values of the signed-in Instagram user, kept in static fields for the whole process.
 */
public class InstaUtils {

    private static String userId;
    private static String sessionid;
    private static String cookies;
    private static String csrf;

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        InstaUtils.userId = userId;
    }

    public static String getSessionid() {
        return sessionid;
    }

    public static void setSessionId(String sessionid) {
        InstaUtils.sessionid = sessionid;
    }

    public static String getCookies() {
        return cookies;
    }

    public static void setCookies(String cookies) {
        InstaUtils.cookies = cookies;
    }

    public static String getCsrf() {
        return csrf;
    }

    public static void setCsrf(String csrf, String cookies) {
        InstaUtils.csrf = csrf;
    }

    public static String buildResultString(HttpURLConnection connection) throws IOException {
        // Unfinished until "Insta downloader: sign in, download by link, instant download, account" (PLAN item 10)
        return "";
    }
}
