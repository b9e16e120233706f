/* Stand-in for the photo service's servers the app talks to (sign-in page, private API under
 * /api/v1, post data at /p/<shortcode>/?__a=1, media files) and for the ad-config server the splash
 * screen asks (/apps/getdata/<id>): a small local HTTP server that computes every answer from the
 * data set in stubs/server/resources/standin/data.json. Not the real service. */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Serves on 127.0.0.1 with an ephemeral port. Requests are routed by path only, so plain-HTTP
 * requests for other hosts that reach it as the JVM's HTTP proxy are answered too. URLs in its
 * answers point back at itself. Lists come PAGE at a time: max_id is the offset of the page asked
 * for, next_max_id the offset of the next one. /api/v1 answers 403 without valid sign-in cookies.
 */
public class StandInServer {
    static final int PAGE = 3;
    static final long STORY_LIFE = 24 * 3600;
    private static final Gson GSON = new Gson();
    private static StandInServer shared;

    private final JsonObject data;
    private final Map<Long, JsonObject> users = new LinkedHashMap<>();
    /**
     * Every age_hours is counted back from this one moment, fixed when the server object is built,
     * so unlike a live service nothing ages while it runs: a story 23 hours old stays current
     * however long the server is up.
     */
    private final long now = System.currentTimeMillis() / 1000;
    private HttpServer http;

    public StandInServer() {
        data = GSON.fromJson(new InputStreamReader(StandInServer.class.getResourceAsStream("/standin/data.json"),
                StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement u : data.getAsJsonArray("users")) {
            users.put(lng(u.getAsJsonObject(), "pk"), u.getAsJsonObject());
        }
    }

    public StandInServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Starts one server for this JVM (later calls return the same one) and routes the app to it:
     * http.proxyHost/http.proxyPort for plain-HTTP requests to other hosts, api.host for ApiUrls.
     * Call it before ApiUrls is loaded.
     */
    public static synchronized StandInServer startAndRoute() throws IOException {
        if (shared == null) {
            shared = new StandInServer().start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(shared.port()));
            System.setProperty("api.host", shared.baseUrl());
        }
        return shared;
    }

    /** The cookies ("name=value") the sign-in page sets for this user, or null for an unknown user. */
    public String[] signInCookies(String username) {
        return users.values().stream().filter(u -> str(u, "username").equals(username)).map(u -> lng(u, "pk"))
                .map(pk -> new String[]{"sessionid=" + session(pk), "csrftoken=csrf" + Long.toHexString(pk * 7919), "ds_user_id=" + pk})
                .findFirst().orElse(null);
    }

    /** Changes a field of the ad config (e.g. Ad_Type, Ad_Status, Inter_Ad_Click) for later requests. */
    public synchronized void setAdValue(String key, String value) {
        data.getAsJsonArray("apps").forEach(app -> app.getAsJsonObject().addProperty(key, value));
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new StandInServer().start().port());
    }

    private static String session(long pk) {
        // The session value is worked out from the user id alone, so it is the same on every
        // sign-in, while the real service issues a new one at each sign-in.
        return pk + "%3A" + Long.toHexString(pk * 104729 + 12345);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Matcher m;
            if ((m = match("/apps/getdata/([^/]+)/?", path)) != null) {
                json(ex, 200, adConfig(m.group(1)));
            } else if ((m = match("/(?:p|reel)/([^/]+)/?", path)) != null) {
                JsonObject post = postByCode(m.group(1));
                json(ex, post == null ? 404 : 200, post == null ? fail("Media not found") : graphPost(post));
            } else if ((m = match("/media/([\\w.-]+)\\.(png|mp4)", path)) != null) {
                boolean image = m.group(2).equals("png");
                send(ex, 200, image ? "image/png" : "video/mp4", image ? png(m.group(1)) : video(m.group(1)));
            } else if (match("/accounts/login/?|/pages/[\\w-]+", path) != null) {
                // Sign-in and other pages are only a heading with the path: there is no form and
                // no cookie is set here, so sign-in cookies come from signInCookies instead.
                send(ex, 200, "text/html; charset=utf-8",
                        ("<html><body><h1>" + path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/v1/")) {
                JsonObject me = signedIn(ex);
                JsonObject answer = me == null ? fail("login_required") : api(path, query(ex.getRequestURI().getRawQuery()), me);
                json(ex, me == null ? 403 : answer == null ? 404 : 200, answer == null ? fail("Not found") : answer);
            } else {
                json(ex, 404, fail("Not found"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(ex, 500, fail(e.toString()));
        }
    }

    private JsonObject api(String path, Map<String, String> query, JsonObject me) {
        Matcher m;
        String maxId = query.get("max_id");
        List<JsonObject> list = new ArrayList<>();
        if ((m = match("/api/v1/friendships/(\\d+)/following/?", path)) != null) {
            JsonObject owner = users.get(Long.parseLong(m.group(1)));
            if (owner == null) {
                return null;
            }
            owner.getAsJsonArray("follows").forEach(pk -> list.add(user(users.get(pk.getAsLong()))));
            return page(list, maxId, "users", "big_list");
        } else if (match("/api/v1/feed/timeline/?", path) != null) {
            sorted("posts", false).stream().filter(p -> follows(me, lng(p, "owner"))).forEach(p -> list.add(mediaItem(p)));
            return page(list, maxId, "items", "more_available");
        } else if (match("/api/v1/users/search/?", path) != null) {
            String q = query.getOrDefault("q", "").toLowerCase();
            JsonArray found = new JsonArray();
            users.values().stream().filter(u -> str(u, "username").toLowerCase().contains(q)
                    || str(u, "full_name").toLowerCase().contains(q)).forEach(u -> found.add(user(u)));
            return obj("users", found, "num_results", found.size(), "status", "ok");
        } else if (match("/api/v1/feed/reels_tray/?", path) != null) {
            // Followed users with current stories, the newest story first
            JsonArray tray = new JsonArray();
            List<Long> listed = new ArrayList<>();
            for (JsonObject s : sorted("stories", false)) {
                long owner = lng(s, "owner");
                if (follows(me, owner) && isCurrent(s) && !listed.contains(owner)) {
                    listed.add(owner);
                    tray.add(obj("id", owner, "user", user(users.get(owner))));
                }
            }
            return obj("tray", tray, "status", "ok");
        } else if ((m = match("/api/v1/users/(\\d+)/full_detail_info/?", path)) != null) {
            long pk = Long.parseLong(m.group(1));
            JsonObject u = users.get(pk);
            if (u == null) {
                return null;
            }
            JsonObject profile = user(u);
            profile.add("hd_profile_pic_url_info", obj("url", url("/media/hd_" + str(u, "pic")), "width", 320, "height", 320));
            sorted("posts", false).stream().filter(p -> lng(p, "owner") == pk).forEach(p -> list.add(mediaItem(p)));
            JsonArray reel = new JsonArray();
            sorted("stories", true).stream().filter(s -> lng(s, "owner") == pk && isCurrent(s)).forEach(s -> reel.add(storyItem(s)));
            return obj("user_detail", obj("user", profile), "feed", page(list, maxId, "items", "more_available"),
                    "reel_feed", obj("items", reel), "status", "ok");
        }
        return null;
    }

    // The ad config of an app; its paths ("/pages/...") become URLs of this server
    private synchronized JsonObject adConfig(String id) {
        for (JsonElement e : data.getAsJsonArray("apps")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                JsonObject app = e.getAsJsonObject().deepCopy();
                for (Map.Entry<String, JsonElement> field : app.entrySet()) {
                    if (field.getValue().getAsString().startsWith("/")) {
                        field.setValue(new JsonPrimitive(url(field.getValue().getAsString())));
                    }
                }
                return obj("status", "1", "message", "Success", "data", array(app));
            }
        }
        return obj("status", "0", "message", "No data found", "data", new JsonArray());
    }

    // The user whose sign-in cookies (ds_user_id with its sessionid) the request carries
    private JsonObject signedIn(HttpExchange ex) {
        Map<String, String> cookies = new HashMap<>();
        String header = ex.getRequestHeaders().getFirst("Cookie");
        for (String part : header == null ? new String[0] : header.split(";")) {
            String[] kv = part.trim().split("=", 2);
            cookies.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        String id = cookies.getOrDefault("ds_user_id", "");
        JsonObject u = id.matches("\\d+") ? users.get(Long.parseLong(id)) : null;
        return u != null && session(lng(u, "pk")).equals(cookies.get("sessionid")) ? u : null;
    }

    private static boolean follows(JsonObject me, long pk) {
        return me.getAsJsonArray("follows").contains(new JsonPrimitive(pk));
    }

    private boolean isCurrent(JsonObject story) {
        return now - takenAt(story) < STORY_LIFE;
    }

    private long takenAt(JsonObject o) {
        return now - lng(o, "age_hours") * 3600;
    }

    private JsonObject postByCode(String code) {
        return sorted("posts", false).stream().filter(p -> str(p, "code").equals(code)).findFirst().orElse(null);
    }

    // Posts or stories, the newest first or the oldest first
    private List<JsonObject> sorted(String key, boolean oldestFirst) {
        Comparator<JsonObject> byTime = Comparator.comparingLong(this::takenAt);
        List<JsonObject> list = new ArrayList<>();
        data.getAsJsonArray(key).forEach(e -> list.add(e.getAsJsonObject()));
        list.sort(oldestFirst ? byTime : byTime.reversed());
        return list;
    }

    private JsonObject user(JsonObject u) {
        long pk = lng(u, "pk");
        return obj("pk", pk, "username", str(u, "username"), "full_name", str(u, "full_name"),
                "profile_pic_url", url("/media/" + str(u, "pic")), "profile_pic_id", pk + "_" + pk);
    }

    // Media id of item i of a post: the post's pk, or pk_<n> in a post with several items
    private static String mediaId(JsonObject post, int i) {
        return post.getAsJsonArray("media").size() > 1 ? lng(post, "pk") + "_" + (i + 1) : str(post, "pk");
    }

    private static boolean isVideo(JsonObject post, int i) {
        return post.getAsJsonArray("media").get(i).getAsString().equals("video");
    }

    // A post as the timeline and a user's feed list it (media_type 1 image, 2 video, 8 several
    // items); several items show the first one's image
    private JsonObject mediaItem(JsonObject p) {
        int count = p.getAsJsonArray("media").size();
        boolean video = count == 1 && isVideo(p, 0);
        JsonObject item = obj("pk", lng(p, "pk"), "id", lng(p, "pk") + "_" + lng(p, "owner"), "code", str(p, "code"),
                "media_type", count > 1 ? 8 : video ? 2 : 1, "taken_at", takenAt(p), "like_count", lng(p, "likes"),
                "caption", str(p, "caption").isEmpty() ? null : obj("text", str(p, "caption")),
                "user", user(users.get(lng(p, "owner"))), "image_versions2", images(mediaId(p, 0)));
        return video ? withVideo(item, mediaId(p, 0)) : item;
    }

    private JsonObject storyItem(JsonObject s) {
        String pk = str(s, "pk");
        boolean video = str(s, "media").equals("video");
        JsonObject item = obj("pk", lng(s, "pk"), "id", pk + "_" + lng(s, "owner"), "media_type", video ? 2 : 1,
                "taken_at", takenAt(s), "image_versions2", images(pk));
        return video ? withVideo(item, pk) : item;
    }

    private JsonObject images(String mediaId) {
        return obj("candidates", array(obj("url", url("/media/" + mediaId + ".png"), "width", 640, "height", 640)));
    }

    private JsonObject withVideo(JsonObject item, String mediaId) {
        item.add("video_versions", array(obj("url", url("/media/" + mediaId + ".mp4"), "width", 640, "height", 640)));
        return item;
    }

    // A post's page data; a post with several items lists them under edge_sidecar_to_children
    private JsonObject graphPost(JsonObject p) {
        int count = p.getAsJsonArray("media").size();
        JsonObject media = node(p, 0);
        media.addProperty("id", str(p, "pk"));
        media.addProperty("shortcode", str(p, "code"));
        if (count > 1) {
            media.addProperty("is_video", false);
            media.remove("video_url");
            JsonArray edges = new JsonArray();
            for (int i = 0; i < count; i++) {
                edges.add(obj("node", node(p, i)));
            }
            media.add("edge_sidecar_to_children", obj("edges", edges));
        }
        return obj("graphql", obj("shortcode_media", media));
    }

    private JsonObject node(JsonObject p, int i) {
        String id = mediaId(p, i);
        return obj("id", id, "is_video", isVideo(p, i), "video_url", isVideo(p, i) ? url("/media/" + id + ".mp4") : null,
                "display_resources", array(obj("src", url("/media/" + id + ".png"), "config_width", 640, "config_height", 640)));
    }

    private static JsonObject page(List<JsonObject> all, String maxId, String listKey, String moreKey) {
        int from = maxId != null && maxId.matches("\\d+") ? Integer.parseInt(maxId) : 0;
        int to = Math.min(all.size(), from + PAGE);
        JsonArray items = new JsonArray();
        for (int i = from; i < to; i++) {
            items.add(all.get(i));
        }
        boolean more = to < all.size();
        return obj(listKey, items, moreKey, more, "next_max_id", more ? String.valueOf(to) : null,
                "num_results", items.size(), "status", "ok");
    }

    private String url(String path) {
        return baseUrl() + path;
    }

    // A small image whose colour follows the name, so different media look different
    private static byte[] png(String name) throws IOException {
        // Every image is a 32 by 32 block of one colour, whatever size the JSON answers claim (640
        // by 640 for media, 320 by 320 for the hd profile picture), where the real service sends
        // the picture itself.
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[32 * 32];
        Arrays.fill(pixels, Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f));
        image.setRGB(0, 0, 32, 32, pixels, 0, 32);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // An MP4 file-type box followed by the name: a few bytes that start like a video file
    private static byte[] video(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // No media data follows the header and the name, so a player cannot decode the file,
        // unlike the real video files.
        out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
        out.write(name.getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String part : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = part.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static long lng(JsonObject o, String key) {
        return o.get(key).getAsLong();
    }

    private static JsonObject fail(String message) {
        return obj("message", message, "status", "fail");
    }

    private static JsonArray array(JsonElement... elements) {
        JsonArray a = new JsonArray();
        Arrays.stream(elements).forEach(a::add);
        return a;
    }

    // A JSON object from alternating keys and values (JSON elements, null, or plain values)
    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], v instanceof JsonElement ? (JsonElement) v : v == null ? JsonNull.INSTANCE : GSON.toJsonTree(v));
        }
        return o;
    }

    private static void json(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
