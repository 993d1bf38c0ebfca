/*
 * Stand-in for the Pixabay API (a server that cannot be reached here): a small HTTP server on
 * 127.0.0.1 that answers GET /api/ from a generated catalogue of 80 images per category, and
 * serves each image it names as a real PNG of the size it states. The app is pointed at it by the
 * system property pixabay.url (see HttpConnectionHandler).
 */
package pixabay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class PixabayServer {

    static final String[] CATEGORIES = {"backgrounds", "fashion", "nature", "science", "education",
            "feelings", "health", "people", "religion", "places", "animals", "industry", "computer",
            "food", "sports", "transportation", "travel", "buildings", "business", "music"};
    static final String[] WORDS = {"blue", "green", "red", "sky", "water", "city", "light", "dark",
            "sunset", "flower", "tree", "snow"};
    static final int PER_CATEGORY = 80;
    static final Pattern IMAGE = Pattern.compile("/get/(\\d+)_(\\d+)\\.png");
    static final Pattern AVATAR = Pattern.compile("/user/(\\d+)_250x250\\.png");

    /** One catalogue entry; width and height are the webformat (640 px) size. */
    static class Image {
        int id, width, height, userId;
        String category, tags;
    }

    private final HttpServer server;
    private final String url;
    private final List<Image> catalogue = new ArrayList<>();

    private PixabayServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        for (int c = 0; c < CATEGORIES.length; c++) {
            for (int k = 0; k < PER_CATEGORY; k++) {
                Image image = new Image();
                image.id = c * 1000 + k + 1;
                int shortSide = 360 + (k * 37) % 200;
                image.width = k % 2 == 0 ? 640 : shortSide;
                image.height = k % 2 == 0 ? shortSide : 640;
                image.userId = 100 + (c * 7 + k) % 30;
                image.category = CATEGORIES[c];
                image.tags = CATEGORIES[c] + ", " + WORDS[k % WORDS.length] + ", " + WORDS[(k / WORDS.length + c) % WORDS.length];
                catalogue.add(image);
            }
        }
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r);
            thread.setDaemon(true);
            return thread;
        }));
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static PixabayServer start() throws IOException {
        PixabayServer pixabay = new PixabayServer();
        pixabay.server.start();
        return pixabay;
    }

    /** The base URL that takes the place of https://pixabay.com. */
    public String url() {
        return url;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Matcher image = IMAGE.matcher(path);
            Matcher avatar = AVATAR.matcher(path);
            Image found = image.matches() ? find(Integer.parseInt(image.group(1))) : null;
            if (path.equals("/api/")) {
                send(exchange, 200, "application/json", search(exchange.getRequestURI().getRawQuery()).getBytes("UTF-8"));
            } else if (found != null) {
                int size = Integer.parseInt(image.group(2));
                send(exchange, 200, "image/png", png(found.id, found.width * size / 640, found.height * size / 640));
            } else if (avatar.matches()) {
                send(exchange, 200, "image/png", png(Integer.parseInt(avatar.group(1)), 250, 250));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes("UTF-8"));
            }
        } finally {
            exchange.close();
        }
    }

    /** Filters by category, q and orientation, then returns the asked page as the API does. */
    String search(String rawQuery) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        // The API key parameter is never read here, whereas Pixabay refuses requests that lack a
        // valid key.
        String category = params.getOrDefault("category", "");
        String q = params.getOrDefault("q", "").trim().toLowerCase();
        String orientation = params.getOrDefault("orientation", "all");
        List<Image> matches = new ArrayList<>();
        for (Image image : catalogue) {
            List<String> tags = Arrays.asList(image.tags.split(", "));
            boolean all = q.isEmpty() || tags.containsAll(Arrays.asList(q.split("\\s+")));
            if ((category.isEmpty() || category.equalsIgnoreCase(image.category)) && all
                    && (!orientation.equals("horizontal") || image.width > image.height)
                    && (!orientation.equals("vertical") || image.height > image.width)) {
                matches.add(image);
            }
        }
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        // per_page is used as given, with no range check; Pixabay accepts only values from 3 to
        // 200.
        int perPage = Integer.parseInt(params.getOrDefault("per_page", "20"));
        JSONArray hits = new JSONArray();
        for (int i = (page - 1) * perPage; i < Math.min(matches.size(), page * perPage); i++) {
            hits.put(hit(matches.get(i)));
        }
        try {
            // totalHits always equals total here, while Pixabay caps totalHits at the number of
            // results a query may page through (500 by default).
            return new JSONObject().put("total", matches.size()).put("totalHits", matches.size()).put("hits", hits).toString();
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    private JSONObject hit(Image image) throws IOException {
        try {
            // Hits carry only these fields; Pixabay also sends others, such as previewURL and
            // likes.
            return new JSONObject()
                    .put("id", image.id)
                    .put("tags", image.tags)
                    .put("previewHeight", image.height * 150 / 640)
                    .put("webformatWidth", image.width)
                    .put("webformatHeight", image.height)
                    .put("webformatURL", url + "/get/" + image.id + "_640.png")
                    .put("fullHDURL", url + "/get/" + image.id + "_1920.png")
                    .put("user", "user" + image.userId)
                    .put("user_id", image.userId)
                    .put("userImageURL", url + "/user/" + image.userId + "_250x250.png");
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    private Image find(int id) {
        for (Image image : catalogue) {
            if (image.id == id) {
                return image;
            }
        }
        return null;
    }

    /** A PNG of one colour, taken from the seed, of the given size. */
    private static byte[] png(int seed, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Every image is one flat colour rather than a photo.
        int rgb = Color.HSBtoRGB((seed * 0.137f) % 1f, 0.6f, 0.85f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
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
