// Stand-in for the app's media server, which can't be had here: a small HTTP server on 127.0.0.1
// that answers the app's requests from its own data files beside this one (videos.tsv, apps.json,
// config.json). search_v2.php filters the videos by category (LIST newest first, paged after the
// given id; TOP by likes; SEARCH and RELATED_VIDEOS by the words of the name), by language and by
// page size V; add_LIKE_v1.php and add_DISLIKE_v1.php count per id; each video's thumbnail and
// file are served under its location, and the promoted apps' images under images/.
package mediaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class MediaServer {

    static class Video {
        String id, language, category, fileName;
        int likes, dislikes;

        String title() {
            return fileName.substring(0, fileName.lastIndexOf('.'));
        }
    }

    private final HttpServer server;
    private final List<Video> videos = new ArrayList<>();

    private MediaServer() throws IOException {
        for (String line : read("videos.tsv").split("\n")) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            String[] f = line.split("\t");
            Video v = new Video();
            v.id = f[0];
            v.language = f[1];
            v.category = f[2];
            v.likes = Integer.parseInt(f[3]);
            v.dislikes = Integer.parseInt(f[4]);
            v.fileName = f[5];
            videos.add(v);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static MediaServer start() throws IOException {
        MediaServer s = new MediaServer();
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** A data file beside this class. */
    private static byte[] bytes(String name) throws IOException {
        try (InputStream in = MediaServer.class.getResourceAsStream(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    private static String read(String name) throws IOException {
        return new String(bytes(name), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        Video file = fileOf(path);
        try {
            if (path.equals("/search_v2.php")) {
                send(exchange, 200, "text/xml", search(query).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/add_LIKE_v1.php") || path.equals("/add_DISLIKE_v1.php")) {
                Video v = find(query.get("id"));
                if (v == null) {
                    send(exchange, 404, "text/plain", "no such video".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                int count;
                synchronized (this) {
                    count = path.contains("DISLIKE") ? ++v.dislikes : ++v.likes;
                }
                send(exchange, 200, "text/plain", String.valueOf(count).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/apps.json") || path.equals("/config.json")) {
                String json = read(path.substring(1)).replace("$BASE", baseUrl());
                send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", image(path, "png"));
            } else if (file != null) {
                if (path.endsWith(".jpg")) {
                    send(exchange, 200, "image/jpeg", image(file.fileName, "jpg"));
                } else {
                    send(exchange, 200, "video/mp4", bytes("sample.mp4"));
                }
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private Video find(String id) {
        for (Video v : videos) {
            if (v.id.equals(id)) return v;
        }
        return null;
    }

    private static String location(Video v) {
        return "media/" + v.language + "/Status/" + v.category + "/";
    }

    /** The video whose thumbnail (name.jpg) or file (its file name) the path names. */
    private Video fileOf(String path) {
        for (Video v : videos) {
            String at = "/" + location(v);
            if (path.equals(at + v.fileName) || path.equals(at + v.title() + ".jpg")) return v;
        }
        return null;
    }

    private synchronized String search(Map<String, String> query) {
        String category = query.getOrDefault("category", "LIST");
        String language = query.get("language");
        int limit = Integer.parseInt(query.getOrDefault("V", "12"));
        List<String> words = new ArrayList<>();
        for (String w : query.getOrDefault("search", "").toLowerCase(Locale.ROOT).split("\\s+")) {
            if (w.length() > 1) words.add(w);
        }
        List<Video> found = new ArrayList<>();
        for (Video v : videos) {
            if (language != null && !language.isEmpty() && !language.equalsIgnoreCase(v.language)) continue;
            if (category.equals("SEARCH") || category.equals("RELATED_VIDEOS")) {
                String title = v.title().toLowerCase(Locale.ROOT);
                if (category.equals("RELATED_VIDEOS") && title.equals(String.join(" ", words))) continue;
                boolean match = false;
                for (String w : title.split("\\s+")) match |= words.contains(w);
                if (!match) continue;
            }
            found.add(v);
        }
        Comparator<Video> newestFirst = Comparator.comparingInt(v -> -Integer.parseInt(v.id));
        if (category.equals("TOP")) {
            found.sort(Comparator.comparingInt((Video v) -> -v.likes).thenComparing(newestFirst));
        } else {
            found.sort(newestFirst);
        }
        if (category.equals("LIST")) {
            int after = Integer.parseInt(query.getOrDefault("id", "-1"));
            if (after >= 0) found.removeIf(v -> Integer.parseInt(v.id) >= after);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<videos>\n");
        for (Video v : found.subList(0, Math.min(limit, found.size()))) {
            xml.append("<video><id>").append(v.id).append("</id><name>").append(escape(v.fileName))
                    .append("</name><location>").append(escape(baseUrl() + location(v)))
                    .append("</location><likes>").append(v.likes).append("</likes><dislikes>")
                    .append(v.dislikes).append("</dislikes></video>\n");
        }
        return xml.append("</videos>\n").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A plain picture in a colour of its own for each name. */
    private static byte[] image(String name, String format) throws IOException {
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
