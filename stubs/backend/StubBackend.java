/*
 * Stand-in for the app's REST backend (Constants.BASE_URL), a server that can't be had here: a
 * small working replacement on this machine, written from rest_clients/SnappClient and the models.
 * Listings and agents are seeded from data.json beside this file; users, tokens, favorites, saved
 * searches, info requests and push devices are kept in memory while it runs. Images named in the
 * data ("images/...") are served from the images folder beside this file.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubBackend {
    private static final String API = "/api/v1";
    private static final Pattern TERM = Pattern.compile("\\s*(\\w+)\\s*(~|=|>=|<=)\\s*(?:\"(.*)\"|(\\S+))\\s*", Pattern.DOTALL);
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");

    private final HttpServer server;
    private final File folder;
    private final List<JsonObject> listings = new ArrayList<>();
    private final Map<Integer, JsonObject> agents = new HashMap<>();

    private final Map<String, JsonObject> usersByEmail = new HashMap<>();
    private final Map<String, JsonObject> usersByToken = new HashMap<>();
    private final Map<String, Set<Integer>> favorites = new HashMap<>();
    private final Map<Integer, JsonObject> savedSearches = new LinkedHashMap<>();
    private final Map<Integer, String> savedSearchOwners = new HashMap<>();
    private final List<JsonObject> infoRequests = new ArrayList<>();
    private final Map<String, Map<String, List<String>>> pushDevices = new HashMap<>();
    private int nextId = 1;

    /** Starts on 127.0.0.1 at the given port (0 takes a free one), seeded from dataFile. */
    public static StubBackend start(int port, String dataFile) throws IOException {
        return new StubBackend(port, new File(dataFile));
    }

    private StubBackend(int port, File dataFile) throws IOException {
        folder = dataFile.getAbsoluteFile().getParentFile();
        JsonObject data = parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        for (JsonElement listing : data.getAsJsonArray("listings")) {
            listings.add(listing.getAsJsonObject());
        }
        for (JsonElement agent : data.getAsJsonArray("agents")) {
            agents.put(agent.getAsJsonObject().get("id").getAsInt(), agent.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** What the backend holds, for a look from outside. */
    public synchronized List<JsonObject> infoRequests() {
        return new ArrayList<>(infoRequests);
    }

    public synchronized Map<String, List<String>> pushDevice(String token) {
        return pushDevices.get(token);
    }

    public synchronized Set<Integer> favoriteIds(String email) {
        JsonObject user = usersByEmail.get(email);
        return user == null ? Collections.<Integer>emptySet() : new LinkedHashSet<>(favorites.get(token(user)));
    }

    public synchronized List<JsonObject> savedSearches(String email) {
        List<JsonObject> owned = new ArrayList<>();
        JsonObject user = usersByEmail.get(email);
        for (Map.Entry<Integer, JsonObject> entry : savedSearches.entrySet()) {
            if (user != null && token(user).equals(savedSearchOwners.get(entry.getKey()))) {
                owned.add(entry.getValue());
            }
        }
        return owned;
    }

    // ---------------------------------------------------------------- HTTP

    private static class Reply {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, List<String>> params = parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            if (path.startsWith("/images/")) {
                serveImage(exchange, path.substring("/images/".length()));
                return;
            }
            synchronized (this) {
                reply = route(exchange.getRequestMethod(), path, params, body,
                        exchange.getRequestHeaders().getFirst("User-Auth-Token"), baseUrl(exchange));
            }
        } catch (RuntimeException e) {
            reply = new Reply(400, message(String.valueOf(e.getMessage())));
        }
        byte[] out = reply.body == null ? new byte[0] : new Gson().toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private String baseUrl(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort());
    }

    private void serveImage(HttpExchange exchange, String name) throws IOException {
        File file = new File(new File(folder, "images"), new File(name).getName());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Reply route(String method, String path, Map<String, List<String>> params, byte[] body, String token, String base) {
        if (!path.startsWith(API)) {
            return notFound();
        }
        String[] p = path.substring(API.length()).replaceAll("^/|/$", "").split("/");
        String route = method + " " + String.join("/", p).replaceAll("/\\d+", "/{id}")
                .replaceAll("^push_notification_devices/.*", "push_notification_devices/{token}");

        switch (route) {
            case "POST auth_tokens":
                return signIn(first(params, "email"), first(params, "password"));
            case "POST brokers_open/users":
                return signUp(params);
            case "GET brokers_open/users/{id}":
                JsonObject agent = agents.get(Integer.parseInt(p[2]));
                return agent == null ? notFound() : new Reply(200, withUrls(agent, base));
            case "GET brokers_open/listings_v2":
                return search(params, base);
            case "POST brokers_open/listing_info_requests":
                JsonObject request = parse(new String(body, StandardCharsets.UTF_8));
                if (find(request.get("real_estate_listing_id").getAsInt()) == null) {
                    return notFound();
                }
                request.addProperty("id", nextId++);
                infoRequests.add(request);
                return new Reply(201, request);
            case "PUT push_notification_devices/{token}":
                if (token != null && !usersByToken.containsKey(token)) {
                    return unauthorized();
                }
                params.put("token", Collections.singletonList(p[1]));
                if (token != null) {
                    // A signed-in user's device belongs to that user.
                    params.put("user_email", Collections.singletonList(usersByToken.get(token).get("email").getAsString()));
                }
                pushDevices.put(p[1], params);
                return new Reply(200, new JsonObject());
            default:
                break;
        }

        // Everything below belongs to a signed-in user.
        if (token == null || !usersByToken.containsKey(token)) {
            return unauthorized();
        }
        Set<Integer> userFavorites = favorites.get(token);
        switch (route) {
            case "GET brokers_open/attendings/listing_ids":
                return new Reply(200, userFavorites);
            case "GET brokers_open/attendings": {
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject listing : listings) {
                    if (userFavorites.contains(listing.get("id").getAsInt())) {
                        found.add(listing);
                    }
                }
                return new Reply(200, page(found, params, "listings", base));
            }
            case "POST brokers_open/attendings": {
                int id = Integer.parseInt(first(params, "real_estate_listing_id"));
                if (find(id) == null) {
                    return notFound();
                }
                userFavorites.add(id);
                return new Reply(201, new JsonObject());
            }
            case "DELETE brokers_open/attendings/{id}":
                userFavorites.remove(Integer.parseInt(p[2]));
                return new Reply(200, new JsonObject());
            case "GET brokers_open/saved_searches": {
                List<JsonObject> owned = new ArrayList<>();
                for (Map.Entry<Integer, JsonObject> entry : savedSearches.entrySet()) {
                    if (token.equals(savedSearchOwners.get(entry.getKey()))) {
                        owned.add(withCounts(entry.getValue()));
                    }
                }
                return new Reply(200, page(owned, params, "saved_searches", base));
            }
            case "GET brokers_open/saved_searches/{id}": {
                int id = Integer.parseInt(p[2]);
                return token.equals(savedSearchOwners.get(id)) ? new Reply(200, withCounts(savedSearches.get(id))) : notFound();
            }
            case "POST brokers_open/saved_searches": {
                JsonObject search = parse(new String(body, StandardCharsets.UTF_8));
                if (!search.has("name") || search.get("name").getAsString().isEmpty()) {
                    return new Reply(422, message("Name can't be blank"));
                }
                int id = nextId++;
                search.addProperty("id", id);
                search.addProperty("created_at", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
                savedSearches.put(id, search);
                savedSearchOwners.put(id, token);
                return new Reply(201, withCounts(search));
            }
            case "DELETE brokers_open/saved_searches/{id}": {
                int id = Integer.parseInt(p[2]);
                if (!token.equals(savedSearchOwners.get(id))) {
                    return notFound();
                }
                savedSearches.remove(id);
                savedSearchOwners.remove(id);
                return new Reply(200, new JsonObject());
            }
            default:
                return notFound();
        }
    }

    // ---------------------------------------------------------------- users

    private Reply signUp(Map<String, List<String>> params) {
        String email = first(params, "email");
        if (email == null || email.isEmpty() || first(params, "password") == null || first(params, "password").isEmpty()) {
            return new Reply(422, message("Email and password can't be blank"));
        }
        if (usersByEmail.containsKey(email.toLowerCase())) {
            return new Reply(422, message("Email has already been taken"));
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", nextId++);
        user.addProperty("email", email);
        user.addProperty("first_name", first(params, "first_name"));
        user.addProperty("last_name", first(params, "last_name"));
        user.addProperty("authentication_token", UUID.randomUUID().toString());
        user.addProperty("password", first(params, "password"));
        usersByEmail.put(email.toLowerCase(), user);
        usersByToken.put(token(user), user);
        favorites.put(token(user), new LinkedHashSet<Integer>());
        return new Reply(201, publicUser(user));
    }

    private Reply signIn(String email, String password) {
        JsonObject user = email == null ? null : usersByEmail.get(email.toLowerCase());
        if (user == null || !user.get("password").getAsString().equals(password)) {
            return unauthorized();
        }
        JsonObject authToken = new JsonObject();
        authToken.addProperty("value", token(user));
        authToken.add("user", publicUser(user));
        return new Reply(201, authToken);
    }

    private static String token(JsonObject user) {
        return user.get("authentication_token").getAsString();
    }

    private static JsonObject publicUser(JsonObject user) {
        JsonObject copy = copy(user);
        copy.remove("password");
        return copy;
    }

    // ---------------------------------------------------------------- search

    private Reply search(Map<String, List<String>> params, String base) {
        String query = first(params, "q");
        Double lat = number(first(params, "lat"));
        Double lng = number(first(params, "lng"));
        Double radius = number(first(params, "radius"));
        String savedSearchId = first(params, "saved_search_id");
        if (savedSearchId != null) {
            JsonObject search = savedSearches.get(Integer.parseInt(savedSearchId));
            if (search == null) {
                return notFound();
            }
            query = string(search, "query");
            lat = search.has("lat") && !search.get("lat").isJsonNull() ? search.get("lat").getAsDouble() : null;
            lng = search.has("lng") && !search.get("lng").isJsonNull() ? search.get("lng").getAsDouble() : null;
            radius = search.has("radius") ? search.get("radius").getAsDouble() : null;
        }
        return new Reply(200, page(matching(query, lat, lng, radius), params, "listings", base));
    }

    private List<JsonObject> matching(String query, Double lat, Double lng, Double radius) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject listing : listings) {
            if (matches(listing, query) && within(listing, lat, lng, radius)) {
                found.add(listing);
            }
        }
        return found;
    }

    private static boolean within(JsonObject listing, Double lat, Double lng, Double radius) {
        if (lat == null || lng == null || radius == null) {
            return true;
        }
        if (!listing.has("lat") || listing.get("lat").isJsonNull()) {
            return false;
        }
        double la1 = Math.toRadians(lat), la2 = Math.toRadians(listing.get("lat").getAsDouble());
        double dLat = la2 - la1, dLng = Math.toRadians(listing.get("lng").getAsDouble() - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double miles = 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return miles <= radius;
    }

    /** Clauses joined by "," all hold; inside one, "||" alternatives; "(a&&b)" groups. */
    static boolean matches(JsonObject listing, String query) {
        if (query == null || query.trim().isEmpty()) {
            return true;
        }
        for (String clause : split(query, ",")) {
            boolean any = false;
            for (String alternative : split(clause, "||")) {
                String group = alternative.trim();
                if (group.startsWith("(") && group.endsWith(")")) {
                    group = group.substring(1, group.length() - 1);
                }
                boolean all = true;
                for (String term : split(group, "&&")) {
                    all &= term(listing, term);
                }
                any |= all;
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    private static boolean term(JsonObject listing, String term) {
        Matcher m = TERM.matcher(term);
        if (!m.matches()) {
            throw new IllegalArgumentException("Bad query term: " + term);
        }
        String field = string(listing, m.group(1));
        String value = m.group(3) != null ? m.group(3) : m.group(4);
        if (field == null) {
            return false;
        }
        switch (m.group(2)) {
            case "~":
                return field.toLowerCase().contains(value.toLowerCase());
            case "=":
                return field.equals(value);
            default:
                int order = DATE.matcher(value).matches()
                        ? field.substring(0, Math.min(10, field.length())).compareTo(value)
                        : Double.compare(Double.parseDouble(field), Double.parseDouble(value));
                return m.group(2).equals(">=") ? order >= 0 : order <= 0;
        }
    }

    /** Splits on sep where it stands outside quotes and parentheses. */
    private static List<String> split(String text, String sep) {
        List<String> parts = new ArrayList<>();
        boolean quoted = false;
        int depth = 0, start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')') {
                depth--;
            } else if (!quoted && depth == 0 && text.startsWith(sep, i)) {
                parts.add(text.substring(start, i));
                start = i + sep.length();
                i += sep.length() - 1;
            }
        }
        parts.add(text.substring(start));
        return parts;
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject withCounts(JsonObject search) {
        JsonObject copy = copy(search);
        Double lat = search.has("lat") && !search.get("lat").isJsonNull() ? search.get("lat").getAsDouble() : null;
        Double lng = search.has("lng") && !search.get("lng").isJsonNull() ? search.get("lng").getAsDouble() : null;
        Double radius = search.has("radius") ? search.get("radius").getAsDouble() : null;
        List<JsonObject> found = matching(string(search, "query"), lat, lng, radius);
        String weekAgo = Instant.now().minus(7, ChronoUnit.DAYS).toString();
        int added = 0, updated = 0;
        for (JsonObject listing : found) {
            if (string(listing, "created_at").compareTo(weekAgo) >= 0) {
                added++;
            } else if (string(listing, "updated_at").compareTo(weekAgo) >= 0) {
                updated++;
            }
        }
        copy.addProperty("total", found.size());
        copy.addProperty("recently_added", added);
        copy.addProperty("recently_updated", updated);
        return copy;
    }

    private JsonObject page(List<JsonObject> items, Map<String, List<String>> params, String key, String base) {
        int perPage = first(params, "per_page") == null ? 20 : Integer.parseInt(first(params, "per_page"));
        int page = first(params, "page") == null ? 1 : Integer.parseInt(first(params, "page"));
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * perPage; i >= 0 && i < items.size() && i < page * perPage; i++) {
            slice.add(withUrls(items.get(i), base));
        }
        JsonObject result = new JsonObject();
        result.addProperty("total_pages", (items.size() + perPage - 1) / perPage);
        result.addProperty("total_entries", items.size());
        result.add(key, slice);
        return result;
    }

    /** Image paths in the data become addresses on this server. */
    private static JsonObject withUrls(JsonObject item, String base) {
        JsonObject copy = copy(item);
        if (copy.has("images")) {
            JsonArray images = new JsonArray();
            for (JsonElement image : copy.getAsJsonArray("images")) {
                images.add(new JsonPrimitive(base + "/" + image.getAsString()));
            }
            copy.add("images", images);
        }
        if (copy.has("avatar") && !copy.get("avatar").getAsString().isEmpty()) {
            copy.addProperty("avatar", base + "/" + copy.get("avatar").getAsString());
        }
        return copy;
    }

    private static JsonObject parse(String json) {
        return new JsonParser().parse(json).getAsJsonObject();
    }

    private static JsonObject copy(JsonObject object) {
        return parse(object.toString());
    }

    private JsonObject find(int id) {
        for (JsonObject listing : listings) {
            if (listing.get("id").getAsInt() == id) {
                return listing;
            }
        }
        return null;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Double number(String value) {
        return value == null ? null : Double.valueOf(value);
    }

    private static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        return message;
    }

    private static Reply unauthorized() {
        return new Reply(401, message("Unauthorized"));
    }

    private static Reply notFound() {
        return new Reply(404, message("Not found"));
    }

    private static String first(Map<String, List<String>> params, String key) {
        List<String> values = params.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static Map<String, List<String>> parseForm(String raw) {
        Map<String, List<String>> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
