/*
 * Stand-in server for the app's two outside services, which can't be had here: the remote config
 * (R.string.json_url) and the SoundCloud API v2 search and stream calls. JDK only; run it with
 *   java stubs/server/standin/StandInServer.java PORT CONFIG.json CATALOGUE.tsv
 * The config file is served as it stands (read again on each request); the catalogue is a
 * tab-separated file: id, title, genre, duration (ms), likes, artwork url, audio url. An empty
 * column is sent as null.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
    static final String API = "https://api-v2.soundcloud.com";
    private static final Pattern KEY = Pattern.compile("\"soundcloud\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern STREAM = Pattern.compile("/media/([^/]+)/stream/(progressive|hls)");

    private final Path config;
    private final Path catalogue;

    private StandInServer(Path config, Path catalogue) {
        this.config = config;
        this.catalogue = catalogue;
    }

    public static HttpServer start(int port, Path config, Path catalogue) throws IOException {
        StandInServer stub = new StandInServer(config, catalogue);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            try {
                stub.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args[1]), Path.of(args[2]));
        System.out.println("stand-in server on http://localhost:" + args[0]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (path.equals("/config.json")) {
            send(exchange, 200, Files.readString(config));
            return;
        }
        Matcher stream = STREAM.matcher(path);
        if (!path.equals("/search/tracks") && !stream.matches()) {
            send(exchange, 404, "{\"error\":\"not found\"}");
        } else if (!soundcloudKey().equals(query.get("client_id"))) {
            send(exchange, 401, "{\"error\":\"unauthorized\"}");
        } else if (stream.matches()) {
            String[] track = findTrack(stream.group(1));
            if (track == null) {
                send(exchange, 404, "{\"error\":\"no such track\"}");
            } else {
                send(exchange, 200, "{\"url\":" + value(track[6], false) + "}");
            }
        } else {
            send(exchange, 200, search(query));
        }
    }

    private String search(Map<String, String> query) throws IOException {
        String q = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", "10"));
        List<String> found = new ArrayList<>();
        for (String[] track : tracks()) {
            if (track[1].toLowerCase(Locale.ROOT).contains(q) || track[2].toLowerCase(Locale.ROOT).contains(q)) {
                found.add(trackJson(track));
            }
        }
        List<String> page = found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size()));
        // Pages are cut from the matches by offset and limit, but unlike the SoundCloud API v2,
        // whose search replies carry a next_href link to the following page, this reply holds only
        // collection and total_results.
        return "{\"collection\":[" + String.join(",", page) + "],\"total_results\":" + found.size() + "}";
    }

    private static String trackJson(String[] track) {
        String media = API + "/media/" + track[0] + "/stream/";
        return "{\"id\":" + value(track[0], true)
                + ",\"title\":" + value(track[1], false)
                + ",\"genre\":" + value(track[2], false)
                + ",\"duration\":" + value(track[3], true)
                + ",\"likes_count\":" + value(track[4], true)
                + ",\"artwork_url\":" + value(track[5], false)
                + ",\"media\":{\"transcodings\":["
                + "{\"url\":\"" + media + "hls\",\"format\":{\"protocol\":\"hls\"}},"
                + "{\"url\":\"" + media + "progressive\",\"format\":{\"protocol\":\"progressive\"}}]}}";
    }

    private String[] findTrack(String id) throws IOException {
        for (String[] track : tracks()) {
            if (track[0].equals(id)) {
                return track;
            }
        }
        return null;
    }

    private List<String[]> tracks() throws IOException {
        List<String[]> tracks = new ArrayList<>();
        for (String line : Files.readAllLines(catalogue)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                tracks.add(line.split("\t", 7));
            }
        }
        return tracks;
    }

    private String soundcloudKey() throws IOException {
        Matcher key = KEY.matcher(Files.readString(config));
        return key.find() ? key.group(1) : "";
    }

    private static String value(String text, boolean number) {
        if (text.isEmpty()) {
            return "null";
        }
        if (number) {
            return text;
        }
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
