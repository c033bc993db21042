/*
 * Serves Graph-style JSON over HTTPS from in-memory maps. The setup methods fill those maps. For
 * each request, handle builds a parameter map, finds the caller from access_token, strips the
 * version prefix and replaces a leading me with the caller's id; route then dispatches on method
 * and edge. Setup methods and handle are synchronized on the instance, so they share the maps and
 * the nextId counter, which numbers tokens, requests, posts and photos alike.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for Facebook's Graph API server, which can't be had here: an HTTPS server on 127.0.0.1
 * that keeps users, friends, liked pages, app scores, feed posts, photos and app requests in
 * memory, checks each request's access token and answers Graph-style JSON and errors on the v2.x
 * paths that EziSocialManager uses. The SDK reaches it through Settings.setFacebookDomain("localhost:" +
 * port()), i.e. https://graph.localhost:PORT; its certificate is made by the build (graph.keystore).
 * It serves one app, whose id it is given; whoever starts it gives it its data through the
 * methods below.
 */
public class GraphApi {
    private final HttpsServer server;
    private final String appId;
    private final Map<String, String> tokenUsers = new HashMap<>();
    private final Map<String, Set<String>> tokenPermissions = new HashMap<>();
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, List<String>> friends = new HashMap<>();
    private final Set<String> players = new HashSet<>();
    private final Map<String, JSONArray> likes = new HashMap<>();
    private final Map<String, Long> scores = new HashMap<>();
    private final Map<String, JSONObject> requests = new LinkedHashMap<>();
    /** Posts to a feed, and photos, each as the parameters that came with it. */
    public final List<Map<String, Object>> feed = new ArrayList<>();
    public final List<Map<String, Object>> photos = new ArrayList<>();
    private int nextId = 1000;

    public GraphApi(String appId) throws Exception {
        this.appId = appId;
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("graph.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized JSONObject addUser(String id, String name) throws Exception {
        JSONObject user = new JSONObject().put("id", id).put("name", name);
        users.put(id, user);
        return user;
    }

    /** A token for the user in the app, holding the permissions granted to it. */
    public synchronized String issueToken(String userId, String... permissions) {
        String token = "token" + (nextId++);
        tokenUsers.put(token, userId);
        tokenPermissions.put(token, new HashSet<>(Arrays.asList(permissions)));
        return token;
    }

    public synchronized void addFriends(String userId, String friendId, boolean playing) {
        friends.computeIfAbsent(userId, k -> new ArrayList<>()).add(friendId);
        friends.computeIfAbsent(friendId, k -> new ArrayList<>()).add(userId);
        if (playing) {
            players.add(friendId);
        }
    }

    public synchronized void like(String userId, String pageId, String pageName) throws Exception {
        likes.computeIfAbsent(userId, k -> new JSONArray()).put(new JSONObject().put("id", pageId).put("name", pageName));
    }

    public synchronized void setScore(String userId, long score) {
        scores.put(userId, score);
    }

    /** An app request from one user to another; data holds requestType and the game's pairs, kept as its text as Graph does. */
    public synchronized String addRequest(String fromId, String toId, JSONObject data, String message, String title) throws Exception {
        String id = "" + (nextId++);
        JSONObject from = new JSONObject().put("id", fromId).put("name", users.get(fromId).getString("name"));
        requests.put(id, new JSONObject().put("id", id).put("from", from).put("to", toId)
                .put("data", data.toString()).put("message", message).put("title", title));
        return id;
    }

    public synchronized boolean hasRequest(String id) {
        return requests.containsKey(id);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            Map<String, Object> params = params(exchange);
            String method = exchange.getRequestMethod();
            String token = (String) params.get("access_token");
            String me = tokenUsers.get(token);
            // Any vN.N prefix is dropped, so every API version is answered alike, whereas Graph
            // varies its answers by version.
            String path = exchange.getRequestURI().getPath().replaceFirst("^/v\\d+\\.\\d+", "").replaceFirst("^/+", "");
            if (me == null) {
                status = 400;
                answer = error("OAuthException", 190, "Invalid OAuth access token.");
            } else {
                answer = route(method, path.replaceFirst("^me(?=/|$)", me).split("/"), params, token);
                if (answer == null) {
                    status = 400;
                    answer = error("GraphMethodException", 100, "Unsupported " + method + " request: " + path);
                }
            }
        } catch (Exception e) {
            status = 500;
            answer = "{\"error\":{\"message\":" + JSONObject.quote(e.toString()) + ",\"type\":\"FacebookApiException\",\"code\":1}}";
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(String method, String[] path, Map<String, Object> params, String token) throws Exception {
        String id = path[0];
        String edge = path.length > 1 ? path[1] : "";
        if (method.equals("GET") && edge.isEmpty()) {
            if (users.containsKey(id)) {
                return fields(users.get(id), (String) params.get("fields"), tokenPermissions.get(token));
            }
            return requests.get(id);
        }
        if (method.equals("DELETE") && edge.isEmpty()) {
            return requests.remove(id) != null ? "true" : null;
        }
        // Every friend is listed, with installed marking players, whereas Graph since v2.0 lists
        // only friends who also use the app.
        if (method.equals("GET") && edge.equals("friends")) {
            JSONArray data = new JSONArray();
            for (String friendId : friends.getOrDefault(id, new ArrayList<>())) {
                JSONObject friend = new JSONObject().put("id", friendId).put("name", users.get(friendId).getString("name"));
                data.put(players.contains(friendId) ? friend.put("installed", true) : friend);
            }
            return page(data, params);
        }
        if (method.equals("GET") && edge.equals("likes")) {
            return page(likes.getOrDefault(id, new JSONArray()), params);
        }
        if (method.equals("GET") && edge.equals("apprequests")) {
            JSONArray data = new JSONArray();
            for (JSONObject request : requests.values()) {
                if (request.getString("to").equals(id)) {
                    data.put(request);
                }
            }
            return page(data, params);
        }
        // Each permission is reported as granted; Graph also lists declined ones with status
        // declined, which this never gives.
        if (method.equals("GET") && edge.equals("permissions")) {
            JSONArray data = new JSONArray();
            for (String permission : tokenPermissions.get(token)) {
                data.put(new JSONObject().put("permission", permission).put("status", "granted"));
            }
            return new JSONObject().put("data", data);
        }
        // Every stored score is ranked, not only those of the caller and the caller's friends as
        // Graph gives.
        if (method.equals("GET") && edge.equals("scores") && id.equals(appId)) {
            List<Map.Entry<String, Long>> ranked = new ArrayList<>(scores.entrySet());
            ranked.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            JSONArray data = new JSONArray();
            for (Map.Entry<String, Long> score : ranked) {
                JSONObject user = users.get(score.getKey());
                data.put(new JSONObject().put("score", score.getValue())
                        .put("user", new JSONObject().put("id", user.getString("id")).put("name", user.getString("name"))));
            }
            return new JSONObject().put("data", data);
        }
        // No publish_actions permission is checked here or for feed posts and photos, which Graph
        // requires for posting them.
        if (method.equals("POST") && edge.equals("scores")) {
            scores.put(id, Long.parseLong((String) params.get("score")));
            return "true";
        }
        if (method.equals("DELETE") && edge.equals("scores")) {
            scores.remove(id);
            return "true";
        }
        if (method.equals("POST") && edge.equals("feed")) {
            feed.add(params);
            return new JSONObject().put("id", id + "_" + (nextId++));
        }
        if (method.equals("POST") && edge.equals("photos")) {
            photos.add(params);
            String photoId = "" + (nextId++);
            return new JSONObject().put("id", photoId).put("post_id", id + "_" + photoId);
        }
        return null;
    }

    /** The fields asked for (all but email with none asked), id always; email needs its permission. */
    private static JSONObject fields(JSONObject user, String asked, Set<String> permissions) throws Exception {
        JSONObject answer = new JSONObject().put("id", user.getString("id"));
        for (String field : asked == null ? names(user) : Arrays.asList(asked.split(","))) {
            field = field.trim();
            boolean allowed = !field.equals("email") || (asked != null && permissions.contains("email"));
            if (allowed && user.has(field)) {
                answer.put(field, user.get(field));
            }
        }
        return answer;
    }

    private static List<String> names(JSONObject object) {
        List<String> names = new ArrayList<>();
        object.keys().forEachRemaining(names::add);
        return names;
    }

    private static JSONObject page(JSONArray all, Map<String, Object> params) throws Exception {
        int offset = params.containsKey("offset") ? Integer.parseInt((String) params.get("offset")) : 0;
        int limit = params.containsKey("limit") ? Integer.parseInt((String) params.get("limit")) : all.length();
        JSONArray data = new JSONArray();
        for (int i = offset; i < all.length() && i < offset + limit; i++) {
            data.put(all.get(i));
        }
        return new JSONObject().put("data", data);
    }

    private static JSONObject error(String type, int code, String message) throws Exception {
        return new JSONObject().put("error", new JSONObject().put("message", message).put("type", type).put("code", code));
    }

    /** Query parameters, then those of a form or multipart body; a file part stays as bytes. */
    private static Map<String, Object> params(HttpExchange exchange) throws IOException {
        Map<String, Object> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (body.length > 0 && "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
        }
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            query = (query == null ? "" : query + "&") + new String(body, StandardCharsets.UTF_8);
        }
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] keyValue = pair.split("=", 2);
                params.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        if (type != null && type.startsWith("multipart/form-data")) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(Pattern.quote("--" + type.replaceFirst(".*boundary=", "")))) {
                int headersEnd = part.indexOf("\r\n\r\n");
                if (headersEnd < 0 || !part.contains("name=\"")) {
                    continue;
                }
                String headers = part.substring(0, headersEnd);
                String name = headers.replaceFirst("(?s).*?name=\"([^\"]*)\".*", "$1");
                byte[] content = part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                params.put(name, headers.contains("filename=") ? content : new String(content, StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
