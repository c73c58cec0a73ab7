/*
 * Stand-in for the app's JSON API (TDRConfig.BASE_URL), which can't be had here: a small server on
 * 127.0.0.1 that needs nothing but the JDK. It serves, from a data file of one JSON object per line
 * (a line with an "f_type" key is a facility, any other an article; each names its "park"):
 *   GET disney/facility?f_type=F&park=P  {"status":"ok","results":[the facilities of F and P]}
 *   GET disney/article?park=P&page=N     {"current_page":N,"data":[page N of P's articles, 10 a page]}
 *   GET img/NAME.png                     a plain image in one colour, which NAME picks
 * and answers 404 to anything else. "{base}" in the data stands for this server's own address.
 *
 *   java stubs/server/stubserver/StubApiServer.java PORT DATA_FILE
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class StubApiServer {

    private static final int PAGE_SIZE = 10;

    private final HttpServer server;
    private final List<String> facilities = new ArrayList<>();
    private final List<String> articles = new ArrayList<>();

    private StubApiServer(int port, List<String> lines) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String base = baseUrl();
        for (String line : lines) {
            if (line.isBlank()) continue;
            String item = line.trim().replace("{base}", base);
            (field(item, "f_type") != null ? facilities : articles).add(item);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on the port (0: a free one) with the data file's lines. */
    public static StubApiServer start(int port, List<String> lines) throws IOException {
        return new StubApiServer(port, lines);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (path.equals("/disney/facility")) {
            List<String> results = new ArrayList<>();
            for (String item : facilities) {
                if (query.getOrDefault("f_type", "").equals(field(item, "f_type"))
                        && query.getOrDefault("park", "").equals(field(item, "park"))) {
                    results.add(item);
                }
            }
            send(exchange, 200, "application/json", json("{\"status\":\"ok\",\"results\":[", results));
        } else if (path.equals("/disney/article")) {
            int page;
            try {
                page = Integer.parseInt(query.getOrDefault("page", "1"));
            } catch (NumberFormatException e) {
                page = 1;
            }
            List<String> parkArticles = new ArrayList<>();
            for (String item : articles) {
                if (query.getOrDefault("park", "").equals(field(item, "park"))) {
                    parkArticles.add(item);
                }
            }
            int from = Math.min(Math.max(page - 1, 0) * PAGE_SIZE, parkArticles.size());
            List<String> data = parkArticles.subList(from, Math.min(from + PAGE_SIZE, parkArticles.size()));
            send(exchange, 200, "application/json", json("{\"current_page\":" + page + ",\"data\":[", data));
        } else if (path.startsWith("/img/") && path.endsWith(".png")) {
            send(exchange, 200, "image/png", image(path));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] json(String head, List<String> items) {
        return (head + String.join(",", items) + "]}").getBytes(StandardCharsets.UTF_8);
    }

    /** A 64x64 image in one colour, taken from the name, so that each image looks different. */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = path.hashCode() & 0xFFFFFF;
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=utf-8"));
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The text value of a key of a one-line JSON object, or null when it has no such key. */
    private static String field(String item, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"([^\"]*)\"").matcher(item);
        return m.find() ? m.group(1) : null;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> result = new HashMap<>();
        if (rawQuery == null) return result;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                result.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs/server/stubserver/StubApiServer.java PORT DATA_FILE");
            System.exit(2);
        }
        StubApiServer server = start(Integer.parseInt(args[0]), Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8));
        System.out.println("Stub API on " + server.baseUrl());
    }
}
