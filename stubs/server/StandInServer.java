/*
 * Stands in for the app's server (content feeds, user-data sync, device registration), which
 * cannot be had. It serves the files of a content folder and does the server side of each POST
 * the app sends, keeping what it receives in memory.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * GET /a/b/ or /a/b serves content/a/b if it is a file, else content/a/b.json or .html, else 404; except:
 * /feed/{app}/badge/{version} serves the one badge feed (feed/{app}/badge.json) for any version,
 * /feed/{app}/board|catalog/...?page=N (N > 1) serves page N from content/.../pageN.json,
 * /feed/{app}/guestbook[?last_id=] pages the guestbook (posted entries first) of an app that has
 * a content/feed/{app} folder,
 * /api/{app}/whoami answers the user number of the x-mobile-token listed in content/users.json,
 * /api/{app}/posted/{name} lists the bodies received on a POST endpoint, /api/{app}/devices the
 * registered push tokens (both for tests).
 * POST /api/{app}/guestbook adds an entry on top of the guestbook (400 on empty content);
 * coupon/sync, stamp/sync and migration are kept; device/register and device/unregister add and
 * remove the push token.
 */
public class StandInServer {

    /**
     * Number of entries in each guestbook page that guestbookPage returns.
     */
    private static final int GUESTBOOK_PAGE = 10;

    private final File contentDir;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** Guestbook entries posted here, newest first. */
    private final List<JsonObject> guestbook = new ArrayList<>();
    /**
     * Images that were attached to posted guestbook entries, keyed by the request path that serves
     * them, such as /api/{app}/guestbook/image/3.jpg.
     */
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    /**
     * Bodies received on each POST endpoint, keyed by the endpoint name with slashes turned into
     * underscores, such as coupon_sync.
     */
    private final Map<String, JsonArray> posted = new ConcurrentHashMap<>();
    /** Push tokens registered and not unregistered. */
    private final Set<String> devices = ConcurrentHashMap.newKeySet();

    private StandInServer(File contentDir, int port) throws IOException {
        this.contentDir = contentDir;
        // Binds to localhost only; a backlog of 0 lets the system choose its default.
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        // Requests run on the cached pool's threads, so they can run at the same time; the maps
        // use concurrent collections and the guestbook methods are synchronized for this reason.
        http.setExecutor(executor);
    }

    /**
     * With port 0 the system picks a free port, and baseUrl reads the port that was actually
     * bound.
     */
    public static StandInServer start(File contentDir, int port) throws IOException {
        StandInServer server = new StandInServer(contentDir, port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public String baseUrl() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    /**
     * args: content folder, port.
     */
    public static void main(String[] args) throws IOException {
        StandInServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("serving " + args[0] + " at " + server.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // Strips trailing slashes, so /a/b/ and /a/b are handled alike. A request for /
            // becomes the empty path, which get answers with 404.
            String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
            // Any path that contains .. gets the same 404 as a missing file and never reaches a
            // file lookup.
            if (path.contains("..")) {
                send(exchange, 404, "{\"error\":\"not found\"}");
            } else if ("POST".equals(exchange.getRequestMethod())) {
                post(exchange, path);
            } else {
                get(exchange, path);
            }
        } catch (Exception e) {
            // Any exception, such as a POST body that is not a JSON object, is sent back as a 500
            // whose body is the exception's text as a JSON string.
            send(exchange, 500, new Gson().toJson(String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private void get(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/");
        // Splitting /feed/app/badge/3 gives "", feed, app, badge and 3, so parts[1] and parts[3]
        // make the kind feed/badge and the length is 5. Paths with three or fewer parts get an
        // empty kind.
        String kind = parts.length > 3 ? parts[1] + "/" + parts[3] : "";
        if (parts.length == 5 && kind.equals("feed/badge")) {
            // Every version maps to the same path, which then falls through to the file lookup
            // below and resolves to feed/{app}/badge.json.
            path = "/feed/" + parts[2] + "/badge";
        } else if (parts.length == 4 && kind.equals("feed/guestbook") && new File(contentDir, "feed/" + parts[2]).isDirectory()) {
            send(exchange, 200, guestbookPage(parts[2], param(exchange, "last_id")));
            return;
        } else if (parts.length == 4 && kind.equals("api/whoami")) {
            String user = userNumber(exchange);
            send(exchange, user == null ? 401 : 200, user == null ? "{\"error\":\"unknown token\"}" : "{\"usernumber\":\"" + user + "\"}");
            return;
        } else if (parts.length == 4 && kind.equals("api/devices")) {
            send(exchange, 200, new Gson().toJson(devices));
            return;
        } else if (parts.length == 5 && kind.equals("api/posted")) {
            // The name must use the underscore form that post records under, for example
            // /api/x/posted/coupon_sync.
            send(exchange, 200, String.valueOf(posted.getOrDefault(parts[4], new JsonArray())));
            return;
        } else if (images.containsKey(path)) {
            send(exchange, 200, "image/jpeg", images.get(path));
            return;
        }
        // String.valueOf turns a missing parameter into the text null, which fails the digit test,
        // so the unpaged path is kept. For example, ?page=2 on /feed/a/board reads
        // content/feed/a/board/page2.json, while ?page=1 reads board.json itself.
        String page = String.valueOf(param(exchange, "page"));
        if ((kind.equals("feed/board") || kind.equals("feed/catalog")) && page.matches("\\d+") && !page.equals("1"))
            path += "/page" + page;
        // Files are tried in this order: the exact path, then the path with .json added, then with
        // .html added.
        File file = new File(contentDir, path);
        if (!file.isFile())
            file = new File(contentDir, path + ".json");
        if (!file.isFile())
            file = new File(contentDir, path + ".html");
        if (path.isEmpty() || !file.isFile()) {
            send(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        String name = file.getName();
        // The content type comes from the extension of the file that was found, not from the
        // request path.
        String type = name.endsWith(".json") ? "application/json; charset=utf-8" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private void post(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/");
        // A path such as /api/app splits into only three parts and is rejected here.
        if (parts.length < 4 || !parts[1].equals("api")) {
            send(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        String app = parts[2];
        // For example, /api/shop/coupon/sync gives the name coupon_sync.
        String name = path.substring(("/api/" + app + "/").length()).replace('/', '_');
        // The body is parsed before the endpoint name is checked. A body that is not a JSON object
        // therefore gives 500, even on an unknown endpoint.
        JsonObject body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        switch (name) {
            case "guestbook":
                // A content field that is missing or contains only whitespace counts as empty.
                String content = body.has("content") ? body.get("content").getAsString().trim() : "";
                if (content.isEmpty()) {
                    send(exchange, 400, "{\"success\":null}");
                    return;
                }
                // The image is Base64 text. If it fails to decode, the exception gives 500 before
                // anything is added or recorded.
                addGuestbookEntry(app, content, body.has("image") ? Base64.getDecoder().decode(body.get("image").getAsString()) : null,
                        userNumber(exchange));
                // The image is removed so that the recorded body keeps only its text fields; the
                // image itself is kept in images.
                body.remove("image");
                record(name, body);
                send(exchange, 200, "{\"success\":\"Thank you for your message.\"}");
                return;
            case "coupon_sync":
            case "stamp_sync":
            case "migration":
                record(name, body);
                send(exchange, 200, "{\"success\":true}");
                return;
            case "device_register":
            case "device_unregister":
                record(name, body);
                // Register and unregister both read the token field. If the field is absent, the
                // body has already been recorded and the call throws, which gives 500.
                if (name.equals("device_register"))
                    devices.add(body.get("token").getAsString());
                else
                    devices.remove(body.get("token").getAsString());
                send(exchange, 200, "{\"code\":\"1\"}");
                return;
            default:
                send(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    /**
     * The value of the query parameter, or null.
     */
    private static String param(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        // A request with no query string has no pairs and gives null. The first pair whose name
        // matches wins, so page=2&page=3 gives 2.
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "="))
                return pair.substring(name.length() + 1);
        }
        return null;
    }

    private void record(String name, JsonObject body) {
        // Bodies are appended in the order they arrive, with one array per endpoint name.
        posted.computeIfAbsent(name, k -> new JsonArray()).add(body);
    }

    /**
     * The user number content/users.json gives the request's x-mobile-token, or null.
     */
    private String userNumber(HttpExchange exchange) throws IOException {
        // users.json is read again on every call and must be an object that maps each token to its
        // user number.
        String token = exchange.getRequestHeaders().getFirst("x-mobile-token");
        File users = new File(contentDir, "users.json");
        if (token == null || !users.isFile())
            return null;
        JsonElement user = JsonParser.parseString(Files.readString(users.toPath())).getAsJsonObject().get(token);
        return user == null ? null : user.getAsString();
    }

    /**
     * Both this method and allGuestbookEntries are synchronized on the server, so finding the
     * highest id and inserting the new entry happen as one step. The new id is the highest id
     * among posted and file entries plus one: file ids up to 12 give 13, and no entries give 1.
     */
    private synchronized void addGuestbookEntry(String app, String content, byte[] image, String user) throws IOException {
        int id = 0;
        for (JsonElement entry : allGuestbookEntries(app))
            id = Math.max(id, entry.getAsJsonObject().get("id").getAsInt());
        JsonObject entry = new JsonObject();
        entry.addProperty("id", id + 1);
        entry.addProperty("username", user == null ? "guest" : user);
        // The date is formatted in the server's default time zone.
        entry.addProperty("pub_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        entry.addProperty("content", content);
        entry.addProperty("comment_count", 0);
        if (image != null) {
            // The image path carries the new entry's id and is answered from images by get with
            // the type image/jpeg.
            String imagePath = "/api/" + app + "/guestbook/image/" + (id + 1) + ".jpg";
            images.put(imagePath, image);
            entry.addProperty("attachmentImageURL", baseUrl() + imagePath);
        }
        // The entry is inserted at the front to keep posted entries newest first.
        guestbook.add(0, entry);
    }

    /**
     * Posted entries, then those of content/feed/{app}/guestbook.json.
     */
    private synchronized JsonArray allGuestbookEntries(String app) throws IOException {
        JsonArray all = new JsonArray();
        guestbook.forEach(all::add);
        File file = new File(contentDir, "feed/" + app + "/guestbook.json");
        if (file.isFile())
            all.addAll(JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject().getAsJsonArray("entry"));
        return all;
    }

    private String guestbookPage(String app, String lastId) throws IOException {
        JsonArray all = allGuestbookEntries(app);
        int from = 0;
        // lastId is compared as text with each entry's id. The loop does not stop at a match, so
        // the last match wins; with no match, or no lastId, paging starts at the first entry.
        for (int i = 0; lastId != null && i < all.size(); i++) {
            if (all.get(i).getAsJsonObject().get("id").getAsString().equals(lastId))
                from = i + 1;
        }
        JsonObject page = new JsonObject();
        JsonArray entries = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + GUESTBOOK_PAGE); i++)
            entries.add(all.get(i));
        page.add("entry", entries);
        // With 25 entries, from = 10 gives hasMore true because 20 < 25, and from = 20 gives false
        // because 30 is not less than 25.
        page.addProperty("hasMore", from + GUESTBOOK_PAGE < all.size());
        return new Gson().toJson(page);
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // HttpServer reads -1 as no response body and 0 as a chunked body, so an empty body is
        // sent with -1.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        // Closing the response stream completes the response.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
