package com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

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

    /**
     * Reads the response body as text. An HTTP error status makes getInputStream throw, which the
     * caller reports as an invalid link. The request asks for gzip or deflate, so those bodies are
     * inflated here.
     */
    public static String buildResultString(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        String encoding = connection.getContentEncoding();
        if ("gzip".equalsIgnoreCase(encoding)) {
            in = new GZIPInputStream(in);
        } else if ("deflate".equalsIgnoreCase(encoding)) {
            in = new InflaterInputStream(in);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            body.write(buffer, 0, count);
        }
        in.close();
        return body.toString("UTF-8");
    }
}
