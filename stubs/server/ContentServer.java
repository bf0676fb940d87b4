/*
 * Stand-in for the app's content server, which can't be had here: an HTTP server on this machine
 * speaking the panel and host protocols that ApiClient uses. It answers each mode from
 * stubs/server/content.json, and the subscription checks (active, login, the host's user_info)
 * always refuse. The XOR key and the port are the app's own settings in res/values/strings.xml.
 * Start: mvn -q compile exec:java -Dexec.mainClass=server.ContentServer -Dexec.classpathScope=compile
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer {

    private final JSONObject data;
    private final String key;
    private final HttpServer http;

    public ContentServer(String resourcesFile, String dataFile) throws Exception {
        String strings = new String(Files.readAllBytes(Paths.get(resourcesFile)), StandardCharsets.UTF_8);
        key = setting(strings, "config_id");
        URI panel = URI.create(setting(strings, "config_server_url"));
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("localhost", panel.getPort()), 0);
        http.createContext(panel.getPath(), this::panel);
        http.createContext("/player_api.php", this::host);
        http.createContext("/playlist.m3u", exchange -> send(exchange, data.optString("playlist")));
        http.start();
    }

    public static void main(String[] args) throws Exception {
        new ContentServer("src/main/res/values/strings.xml", "stubs/server/content.json");
        System.out.println("Content server running; press Ctrl+C to stop.");
    }

    public void stop() {
        http.stop(0);
    }

    private static String setting(String strings, String name) {
        Matcher m = Pattern.compile("name=\"" + name + "\">([^<]*)<").matcher(strings);
        if (!m.find()) throw new IllegalStateException("no setting " + name);
        return m.group(1);
    }

    static String xor(String s, String key) {
        char[] out = new char[s.length()];
        for (int i = 0; i < out.length; i++) out[i] = (char) (s.charAt(i) ^ key.charAt(i % key.length()));
        return new String(out);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null) return fields;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private void panel(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            JSONObject request = new JSONObject(xor(form(body).get("json"), key));
            send(exchange, xor(answer(request).toString(), key));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void host(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        try {
            if ("get_live_streams".equals(query.get("action"))) {
                send(exchange, data.getJSONArray("live_streams").toString());
            } else {
                send(exchange, new JSONObject().put("user_info", new JSONObject().put("auth", 0)).toString());
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private Object answer(JSONObject request) throws JSONException {
        String mode = request.getString("mode");
        switch (mode) {
            case "active":
            case "login":
                return data.getJSONObject("refusal");
            case "packages":
            case "channels":
            case "movies_cat":
            case "quran":
            case "music":
            case "kids":
            case "netflix":
            case "series_cat":
                return data.getJSONArray(mode);
            case "movies_list":
                return filter(data.getJSONArray("movies"), request.optString("for", "movies"), request.getString("catid"));
            case "movies_latest":
                return filter(data.getJSONArray("movies"), "movies", "all");
            case "movies_info":
                return movieInfo(request.getInt("movie_id"));
            case "series_list":
                return filter(data.getJSONArray("series"), null, request.getString("catid"));
            case "series_latest":
                return filter(data.getJSONArray("series"), null, "all");
            case "series_details":
                return seriesDetails(request.getInt("series_id"));
            default:
                return new JSONArray();
        }
    }

    private static JSONArray filter(JSONArray items, String kind, String catid) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            boolean kindMatches = kind == null || kind.equals(item.getString("for"));
            boolean categoryMatches = "all".equals(catid) || catid.equals(String.valueOf(item.getInt("category_id")));
            if (kindMatches && categoryMatches) out.put(item);
        }
        return out;
    }

    private JSONArray movieInfo(int id) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray movies = data.getJSONArray("movies");
        for (int i = 0; i < movies.length(); i++) {
            JSONObject m = movies.getJSONObject(i);
            if (m.getInt("id") != id) continue;
            out.put(new JSONObject().put("id", id).put("catid", m.getInt("category_id"))
                    .put("title", m.getString("stream_display_name")).put("plot", m.getString("plot"))
                    .put("cast", m.getString("cast")).put("duration", m.getString("duration"))
                    .put("rating", m.getDouble("rating")).put("genre", m.getString("genre"))
                    .put("trailer", m.getString("trailer")).put("icon", m.getString("stream_icon"))
                    .put("stream", m.getString("stream_url")));
        }
        return out;
    }

    private JSONObject seriesDetails(int id) throws JSONException {
        JSONArray series = data.getJSONArray("series");
        for (int i = 0; i < series.length(); i++) {
            JSONObject s = series.getJSONObject(i);
            if (s.getInt("id") != id) continue;
            JSONObject info = new JSONObject().put("id", id).put("title", s.getString("title"))
                    .put("icon", s.getString("icon")).put("plot", s.getString("plot")).put("cast", s.getString("cast"))
                    .put("releaseDate", s.getString("releaseDate")).put("rating", s.getDouble("rating"));
            return new JSONObject().put("info", info).put("seasons", s.getJSONArray("seasons"));
        }
        return new JSONObject();
    }

    private static void send(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
