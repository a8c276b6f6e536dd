// Stand-in for Instagram's web site and API (www.instagram.com, i.instagram.com), which can't be reached here: a small
// HTTP server on this machine that keeps accounts, follows, posts and stories in memory and serves what the downloader
// fetches. The viewer is the account whose session the sessionid cookie names.
//   accounts/login/?username=U          signs U in: sets the sessionid, csrftoken and ds_user_id cookies
//   api/v1/users/<id>/info/             the user's name and picture, for a signed-in viewer
//   p/<code>/                           a post page as HtmlParser reads it: the post's data for a viewer who may see
//                                       it (an empty caption has no caption edge), else the owner's profile data
//                                       (private account); gzip when asked for
//   <username>/?__a=1                   profile (HD picture, verified badge, biography)
//   api/v1/feed/reels_tray/             the viewer's followed accounts that have stories
//   api/v1/feed/user/<id>/reel_media/   that account's stories
//   media/<name>.jpg|.mp4               a picture drawn, or a video written, for the name asked for
// Run by hand (README): java -cp ... com.instagram.web.InstagramWeb [port]
package com.instagram.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

public class InstagramWeb {

    public static class Account {
        public final String id, username, fullName;
        boolean isPrivate, verified;
        String biography;
        final Set<Account> following = new HashSet<>();
        final List<String> stories = new ArrayList<>();

        Account(String id, String username, String fullName, boolean isPrivate, boolean verified, String biography) {
            this.id = id;
            this.username = username;
            this.fullName = fullName;
            this.isPrivate = isPrivate;
            this.verified = verified;
            this.biography = biography;
        }

        public Account follow(Account other) {
            following.add(other);
            return this;
        }

        /** Adds a story; the name's ending (.jpg or .mp4) makes it a picture or a video. */
        public Account story(String media) {
            stories.add(media);
            return this;
        }

        boolean canBeSeenBy(Account viewer) {
            return !isPrivate || viewer == this || (viewer != null && viewer.following.contains(this));
        }
    }

    private static class Post {
        final Account owner;
        final String caption;
        final String[] media;

        Post(Account owner, String caption, String[] media) {
            this.owner = owner;
            this.caption = caption;
            this.media = media;
        }
    }

    private final HttpServer server;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Post> posts = new LinkedHashMap<>();
    private final Map<String, Account> sessions = new LinkedHashMap<>();
    /** Paths asked for, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public InstagramWeb(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Account account(String id, String username, String fullName, boolean isPrivate, boolean verified, String biography) {
        Account account = new Account(id, username, fullName, isPrivate, verified, biography);
        accounts.put(username, account);
        return account;
    }

    public synchronized void post(String code, Account owner, String caption, String... media) {
        posts.put(code, new Post(owner, caption, media));
    }

    /** Signs the account in as the login page does, and returns its session id. */
    public synchronized String signIn(Account account) {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, account);
        return session;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        requests.add(path);
        String[] parts = path.substring(1).split("/");
        Account viewer = sessions.get(cookie(exchange, "sessionid"));
        if (parts[0].equals("media") && parts.length == 2) {
            media(exchange, parts[1]);
        } else if (path.equals("/accounts/login/")) {
            login(exchange, query);
        } else if (path.startsWith("/api/v1/users/") && parts.length == 5 && parts[4].equals("info")) {
            Account account = byId(parts[3]);
            if (viewer == null) {
                json(exchange, 403, error("login_required"));
            } else if (account == null) {
                json(exchange, 404, error("User not found"));
            } else {
                JsonObject user = user(account);
                user.addProperty("biography", account.biography);
                user.addProperty("follower_count", followers(account));
                user.addProperty("following_count", account.following.size());
                user.addProperty("media_count", mediaCount(account));
                JsonObject root = new JsonObject();
                root.add("user", user);
                json(exchange, 200, root);
            }
        } else if (parts[0].equals("p") && parts.length == 2) {
            postPage(exchange, posts.get(parts[1]), viewer);
        } else if (path.equals("/api/v1/feed/reels_tray/")) {
            if (viewer == null) {
                json(exchange, 403, error("login_required"));
                return;
            }
            JsonArray tray = new JsonArray();
            for (Account followed : accounts.values()) {
                if (viewer.following.contains(followed) && !followed.stories.isEmpty()) {
                    JsonObject reel = new JsonObject();
                    reel.addProperty("id", followed.id);
                    reel.add("user", user(followed));
                    tray.add(reel);
                }
            }
            JsonObject root = new JsonObject();
            root.add("tray", tray);
            json(exchange, 200, root);
        } else if (path.startsWith("/api/v1/feed/user/") && parts.length == 6 && parts[5].equals("reel_media")) {
            Account account = byId(parts[4]);
            if (viewer == null || account == null || !account.canBeSeenBy(viewer)) {
                json(exchange, viewer == null ? 403 : 404, error(viewer == null ? "login_required" : "Not found"));
                return;
            }
            JsonArray items = new JsonArray();
            for (String media : account.stories) {
                JsonObject item = new JsonObject();
                JsonObject candidate = new JsonObject();
                candidate.addProperty("url", base() + "media/" + media);
                JsonArray candidates = new JsonArray();
                candidates.add(candidate);
                if (media.endsWith(".mp4")) {
                    item.addProperty("media_type", 2);
                    item.add("video_versions", candidates);
                } else {
                    item.addProperty("media_type", 1);
                    JsonObject versions = new JsonObject();
                    versions.add("candidates", candidates);
                    item.add("image_versions2", versions);
                }
                items.add(item);
            }
            JsonObject root = new JsonObject();
            root.add("items", items);
            json(exchange, 200, root);
        } else if (parts.length == 1 && "__a=1".equals(query) && accounts.containsKey(parts[0])) {
            Account account = accounts.get(parts[0]);
            JsonObject user = user(account);
            user.addProperty("profile_pic_url_hd", base() + "media/" + account.username + "-hd.jpg");
            user.addProperty("is_verified", account.verified);
            user.addProperty("biography", account.biography);
            user.addProperty("is_private", account.isPrivate);
            JsonObject graphql = new JsonObject();
            graphql.add("user", user);
            JsonObject root = new JsonObject();
            root.add("graphql", graphql);
            json(exchange, 200, root);
        } else {
            send(exchange, 404, "text/html", "<html><body>Sorry, this page isn't available.</body></html>".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void login(HttpExchange exchange, String query) throws IOException {
        // Any known username signs in with no password, unlike Instagram's login, which needs one;
        // an unknown or missing username gets only the form.
        String username = query != null && query.startsWith("username=") ? query.substring(9) : null;
        Account account = username == null ? null : accounts.get(username);
        if (account != null) {
            exchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + signIn(account) + "; Path=/");
            exchange.getResponseHeaders().add("Set-Cookie", "csrftoken=" + UUID.randomUUID().toString().replace("-", "") + "; Path=/");
            exchange.getResponseHeaders().add("Set-Cookie", "ds_user_id=" + account.id + "; Path=/");
        }
        String page = "<html><body>" + (account != null ? "Signed in as " + account.username
                : "<form action=\"/accounts/login/\"><input name=\"username\"><button>Log in</button></form>") + "</body></html>";
        send(exchange, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
    }

    private void postPage(HttpExchange exchange, Post post, Account viewer) throws IOException {
        if (post == null) {
            send(exchange, 404, "text/html", "<html><body>Sorry, this page isn't available.</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String script;
        if (post.owner.canBeSeenBy(viewer)) {
            JsonObject media = new JsonObject();
            JsonObject owner = new JsonObject();
            owner.addProperty("username", post.owner.username);
            owner.addProperty("profile_pic_url", base() + "media/" + post.owner.username + ".jpg");
            media.add("owner", owner);
            JsonObject node = new JsonObject();
            node.addProperty("text", post.caption);
            JsonObject edge = new JsonObject();
            edge.add("node", node);
            JsonArray edges = new JsonArray();
            if (!post.caption.isEmpty()) edges.add(edge);
            JsonObject caption = new JsonObject();
            caption.add("edges", edges);
            media.add("edge_media_to_caption", caption);
            addMedia(media, post.media[0]);
            if (post.media.length > 1) {
                JsonArray children = new JsonArray();
                for (String name : post.media) {
                    JsonObject child = new JsonObject();
                    addMedia(child, name);
                    JsonObject childEdge = new JsonObject();
                    childEdge.add("node", child);
                    children.add(childEdge);
                }
                JsonObject sidecar = new JsonObject();
                sidecar.add("edges", children);
                media.add("edge_sidecar_to_children", sidecar);
            }
            JsonObject graphql = new JsonObject();
            graphql.add("shortcode_media", media);
            JsonObject root = new JsonObject();
            root.add("graphql", graphql);
            script = "window.__additionalDataLoaded('" + exchange.getRequestURI().getPath() + "'," + root + ");";
        } else {
            JsonObject graphql = new JsonObject();
            graphql.add("user", user(post.owner));
            JsonObject page = new JsonObject();
            page.add("graphql", graphql);
            JsonArray profilePage = new JsonArray();
            profilePage.add(page);
            JsonObject entryData = new JsonObject();
            entryData.add("ProfilePage", profilePage);
            JsonObject root = new JsonObject();
            root.add("entry_data", entryData);
            script = "window._sharedData = " + root + ";";
        }
        send(exchange, 200, "text/html", ("<!DOCTYPE html><html><head><title>" + post.owner.username
                + "</title></head><body><script>" + script + "</script></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private void addMedia(JsonObject node, String name) {
        node.addProperty("display_url", base() + "media/" + name.replace(".mp4", ".jpg"));
        node.addProperty("is_video", name.endsWith(".mp4"));
        if (name.endsWith(".mp4")) node.addProperty("video_url", base() + "media/" + name);
    }

    /** A picture in a colour taken from its name, or a short video file holding the name. */
    private void media(HttpExchange exchange, String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (name.endsWith(".jpg")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = new Color(name.hashCode() & 0xffffff).getRGB();
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
            ImageIO.write(image, "jpg", out);
            send(exchange, 200, "image/jpeg", out.toByteArray());
        } else if (name.endsWith(".mp4")) {
            // An ISO media file: its type box, then a data box with the name
            byte[] data = name.getBytes(StandardCharsets.UTF_8);
            out.write(new byte[]{0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm'});
            int size = data.length + 8;
            out.write(new byte[]{(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 'm', 'd', 'a', 't'});
            out.write(data);
            send(exchange, 200, "video/mp4", out.toByteArray());
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private JsonObject user(Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("pk", account.id);
        user.addProperty("username", account.username);
        user.addProperty("full_name", account.fullName);
        user.addProperty("profile_pic_url", base() + "media/" + account.username + ".jpg");
        return user;
    }

    private Account byId(String id) {
        for (Account account : accounts.values()) if (account.id.equals(id)) return account;
        return null;
    }

    private int followers(Account account) {
        int count = 0;
        for (Account other : accounts.values()) if (other.following.contains(account)) count++;
        return count;
    }

    private int mediaCount(Account account) {
        int count = 0;
        for (Post post : posts.values()) if (post.owner == account) count++;
        return count;
    }

    private static JsonObject error(String message) {
        JsonObject root = new JsonObject();
        root.addProperty("message", message);
        root.addProperty("status", "fail");
        return root;
    }

    private static String cookie(HttpExchange exchange, String name) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header == null) return null;
        for (String part : header.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals(name)) return pair[1];
        }
        return null;
    }

    private static void json(HttpExchange exchange, int status, JsonObject body) throws IOException {
        send(exchange, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Text bodies go out gzipped when the request accepts gzip. */
    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        String accepts = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (!type.startsWith("image") && !type.startsWith("video") && accepts != null && accepts.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(body);
            }
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Starts the server with a few accounts, posts and stories, and prints where to point the app. */
    public static void main(String[] args) throws IOException {
        InstagramWeb web = new InstagramWeb(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        Account me = web.account("4455667788", "toolkit.user", "Toolkit User", false, false, "");
        Account ana = web.account("1001", "ana.lima", "Ana Lima", false, true, "Photos of the coast").story("ana-s1.jpg").story("ana-s2.mp4");
        Account bo = web.account("1002", "bo.kim", "Bo Kim", false, false, "").story("bo-s1.jpg");
        Account priv = web.account("1003", "quiet.one", "Quiet One", true, false, "");
        me.follow(ana).follow(bo);
        web.post("POST1", ana, "Morning tide", "post1.jpg");
        web.post("CARO1", ana, "Two views", "caro1-a.jpg", "caro1-b.mp4");
        web.post("VID1", bo, "A short clip", "vid1.mp4");
        web.post("PRIV1", priv, "Hidden", "priv1.jpg");
        System.out.println("Instagram stand-in at " + web.base() + " (sign in: " + web.base() + "accounts/login/?username=" + me.username
                + "; posts: p/POST1/ p/CARO1/ p/VID1/ p/PRIV1/)");
    }
}
