package com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.DriveBackup;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's Google Drive calls (Drive v3 over HTTPS), made for the signed-in account with the
 * drive.file scope: create a folder, check that a folder is still there, upload a file into a
 * folder. Every call blocks, so use it off the main thread.
 */
public class DriveServiceHelper {

    /**
     * Drive's address. Tests point it at the Drive stand-in server (stubs/com/google/drive).
     */
    public static String DRIVE_ADDRESS = "https://www.googleapis.com";
    static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";

    private final String accessToken;

    public DriveServiceHelper(Context context, GoogleSignInAccount account) throws IOException, GoogleAuthException {
        accessToken = GoogleAuthUtil.getToken(context, account.getAccount(), "oauth2:https://www.googleapis.com/auth/drive.file");
    }

    /**
     * Makes a folder in the parent folder, or in the root of the Drive when parentId is null, and
     * returns its id.
     */
    public String createFolder(String name, String parentId) throws IOException, JSONException {
        JSONObject metadata = new JSONObject().put("name", name).put("mimeType", FOLDER_MIME_TYPE);
        if (parentId != null)
            metadata.put("parents", new JSONArray().put(parentId));
        HttpURLConnection connection = open("/drive/v3/files?fields=id", "POST", "application/json; charset=UTF-8");
        write(connection, metadata.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(read(connection)).getString("id");
    }

    /**
     * True while the folder exists and is not in the trash.
     */
    public boolean isFolderPresent(String folderId) throws IOException, JSONException {
        HttpURLConnection connection = open("/drive/v3/files/" + folderId + "?fields=id,trashed", "GET", null);
        if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND)
            return false;
        return !new JSONObject(read(connection)).optBoolean("trashed", false);
    }

    /**
     * Uploads the file into the folder under its own name (one multipart request) and returns the
     * new file's id.
     */
    public String uploadFile(File file, String folderId) throws IOException, JSONException {
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        if (mimeType == null)
            mimeType = "application/octet-stream";
        JSONObject metadata = new JSONObject().put("name", file.getName()).put("parents", new JSONArray().put(folderId));
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection connection = open("/upload/drive/v3/files?uploadType=multipart&fields=id", "POST",
                "multipart/related; boundary=" + boundary);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Type: application/json; charset=UTF-8\r\n\r\n" + metadata
                + "\r\n--" + boundary + "\r\nContent-Type: " + mimeType + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        try (InputStream in = new FileInputStream(file)) {
            body.write(readAll(in));
        }
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        write(connection, body.toByteArray());
        return new JSONObject(read(connection)).getString("id");
    }

    private HttpURLConnection open(String path, String method, String contentType) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(DRIVE_ADDRESS + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Bearer " + accessToken);
        if (contentType != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
        }
        return connection;
    }

    private static void write(HttpURLConnection connection, byte[] body) throws IOException {
        connection.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
    }

    /**
     * The answer's body; an answer other than 2xx throws with Drive's error text.
     */
    private static String read(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        boolean ok = code / 100 == 2;
        try (InputStream in = ok ? connection.getInputStream() : connection.getErrorStream()) {
            String body = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
            if (!ok)
                throw new IOException("Drive answered " + code + ": " + body);
            return body;
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
