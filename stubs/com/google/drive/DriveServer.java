// Stand-in for Google Drive's server (Drive API v3 at www.googleapis.com), which cannot be reached from here: an HTTP
// server on this machine that keeps folders and files in memory and answers the calls DriveServiceHelper makes -
// files.create of a folder (POST /drive/v3/files), files.get (GET /drive/v3/files/{id}) and a multipart upload
// (POST /upload/drive/v3/files?uploadType=multipart). Every call needs a bearer token. BroadcasterDriveBackupTest starts it; point
// DriveServiceHelper.DRIVE_ADDRESS at address().
package com.google.drive;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriveServer {

    /** A folder or a file kept by the server. */
    public static class Item {
        public final String id, name, mimeType, parent;
        public final byte[] content;

        Item(String id, String name, String mimeType, String parent, byte[] content) {
            this.id = id;
            this.name = name;
            this.mimeType = mimeType;
            this.parent = parent;
            this.content = content;
        }
    }

    /**
     * Kept only in memory, so every folder and file is gone when the process ends, unlike on
     * Drive.
     */
    private final Map<String, Item> items = new LinkedHashMap<>();
    private final HttpServer server;

    private DriveServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the port (0: any free one). */
    public static DriveServer start(int port) throws IOException {
        return new DriveServer(port);
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** What the folder holds ("root" for the top of the Drive), in the order it was made. */
    public synchronized List<Item> children(String parentId) {
        List<Item> found = new ArrayList<>();
        for (Item item : items.values()) {
            if (item.parent.equals(parentId)) found.add(item);
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // Any non-empty bearer token passes; Drive instead checks the token and answers 401 to
            // one that is invalid or expired.
            if (auth == null || !auth.startsWith("Bearer ") || auth.trim().length() <= "Bearer".length()) {
                answer(exchange, 401, error(401, "Login Required."));
                return;
            }
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (method.equals("POST") && path.equals("/drive/v3/files")) {
                answer(exchange, 200, create(new JSONObject(new String(body, StandardCharsets.UTF_8)), null));
            } else if (method.equals("POST") && path.equals("/upload/drive/v3/files") && query.contains("uploadType=multipart")) {
                upload(exchange, body);
            } else if (method.equals("GET") && path.startsWith("/drive/v3/files/")) {
                String id = path.substring("/drive/v3/files/".length());
                Item item = get(id);
                answer(exchange, item == null ? 404 : 200, item == null ? error(404, "File not found: " + id + ".") : json(item));
            } else {
                // Any other call gets 404 here, though Drive serves it: files.list, files.update,
                // files.delete, or an upload with uploadType=media or resumable.
                answer(exchange, 404, error(404, "Not Found"));
            }
        } catch (JSONException | RuntimeException e) {
            answer(exchange, 400, error(400, "Bad Request: " + e.getMessage()));
        }
    }

    // multipart/related: the metadata part (JSON), then the media part
    private void upload(HttpExchange exchange, byte[] body) throws IOException, JSONException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String[] parts = text.split(java.util.regex.Pattern.quote(boundary));
        if (parts.length < 3) {
            answer(exchange, 400, error(400, "Bad Request: metadata and media parts expected"));
            return;
        }
        String metadata = partContent(parts[1]);
        String media = partContent(parts[2]);
        JSONObject file = new JSONObject(new String(metadata.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        if (!file.has("mimeType")) {
            String headers = parts[2].substring(0, parts[2].indexOf("\r\n\r\n"));
            int at = headers.toLowerCase().indexOf("content-type:");
            file.put("mimeType", at < 0 ? "application/octet-stream" : headers.substring(at + 13).split("\r\n")[0].trim());
        }
        answer(exchange, 200, create(file, media.getBytes(StandardCharsets.ISO_8859_1)));
    }

    private static String partContent(String part) {
        String content = part.substring(part.indexOf("\r\n\r\n") + 4);
        return content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
    }

    private synchronized JSONObject create(JSONObject metadata, byte[] content) throws JSONException {
        JSONArray parents = metadata.optJSONArray("parents");
        String parent = parents == null || parents.length() == 0 ? "root" : parents.getString(0);
        if (!parent.equals("root") && (items.get(parent) == null || items.get(parent).content != null)) {
            return error(404, "File not found: " + parent + ".");
        }
        String id = "1" + UUID.randomUUID().toString().replace("-", "");
        // Metadata with no name throws here and gets 400; Drive instead creates the file with the
        // name Untitled.
        Item item = new Item(id, metadata.getString("name"), metadata.optString("mimeType", "application/octet-stream"), parent, content);
        items.put(id, item);
        return json(item);
    }

    private synchronized Item get(String id) {
        return items.get(id);
    }

    private static JSONObject json(Item item) throws JSONException {
        // Always gives parents and trashed and ignores any fields parameter; Drive v3 by default
        // answers with only kind, id, name and mimeType.
        return new JSONObject().put("kind", "drive#file").put("id", item.id).put("name", item.name)
                .put("mimeType", item.mimeType).put("parents", new JSONArray().put(item.parent)).put("trashed", false);
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange exchange, int code, JSONObject body) throws IOException {
        JSONObject error = body.optJSONObject("error");
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(error != null ? error.optInt("code", code) : code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
