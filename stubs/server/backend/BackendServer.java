// Replacement for the app's web backend (apphost.example and banners.example can't be had here).
// A small HTTP server on 127.0.0.1 that the app reaches through the JVM's http.proxyHost/proxyPort.
// It has its own catalogue of sounds over the app's tab keys (some inactive), makes its button
// images, sounds and banner images itself, answers content, click, report and banner requests from
// what it is sent, and keeps what it received so that a run can read it back.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    public static final String[] TABS = {"new", "memes", "movies", "games", "animals", "pro1", "music", "pro2",
            "cartoons", "sports", "voices", "effects", "pro3", "classics"};
    private static final String[] WORDS = {"Airhorn", "Bruh", "Drum Roll", "Fail", "Wow", "Sad Violin", "Applause",
            "Laugh", "Nope", "Victory"};
    private static final String FILES = "http://apphost.example/files/";

    /** The catalogue: one JSON object a sound, in the fields the content backend answers with. */
    public final List<JSONObject> sounds = new ArrayList<>();
    /** What was received: each content request's and report's form fields, and the clicks per button. */
    public final List<Map<String, String>> contentRequests = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    public final Map<Integer, Integer> clicks = new ConcurrentHashMap<>();
    public final List<String> served = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public BackendServer() throws IOException, JSONException {
        int id = 1;
        for (int t = 0; t < TABS.length; t++) {
            int count = 4 + t % 3;
            for (int k = 0; k < count; k++, id++) {
                JSONObject s = new JSONObject();
                s.put("id", id);
                s.put("name", capitalize(TABS[t]) + " " + WORDS[(t + k) % WORDS.length]);
                s.put("button_normal", FILES + "img/" + id + "_n.png");
                s.put("button_pressed", FILES + "img/" + id + "_p.png");
                s.put("sound", FILES + "sounds/" + id + ".wav");
                s.put("tab", TABS[t]);
                s.put("ordered", k);
                // The last sound of each tab is switched off.
                s.put("is_active", k == count - 1 ? 0 : 1);
                sounds.add(s);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        served.add(path);
        Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        try {
            if (path.endsWith("/getContent.php")) {
                contentRequests.add(form);
                JSONArray answer = new JSONArray();
                boolean all = "true".equals(form.get("selectAll"));
                for (JSONObject s : sounds) {
                    if (all || s.getString("tab").equals(form.get("sqlstatement"))) {
                        answer.put(s);
                    }
                }
                send(ex, 200, "application/json", new JSONObject().put("sounds", answer).toString());
            } else if (path.endsWith("/countClick.php")) {
                int button = Integer.parseInt(form.get("buttonID"));
                send(ex, 200, "text/plain", "clicks " + clicks.merge(button, 1, Integer::sum));
            } else if (path.endsWith("/getReports.php")) {
                reports.add(form);
                send(ex, 200, "text/plain", "report stored");
            } else if (path.endsWith("/GlobalBanner.php")) {
                send(ex, 200, "application/json", banners().toString());
            } else if (path.startsWith("/files/img/") || path.startsWith("/files/banner")) {
                // Button images: blue when normal, dark when pressed; banners orange.
                int rgb = path.endsWith("_p.png") ? 0x0D47A1 : path.endsWith("_n.png") ? 0x42A5F5 : 0xFB8C00;
                send(ex, 200, "image/png", png(rgb));
            } else if (path.startsWith("/files/sounds/")) {
                send(ex, 200, "audio/wav", wav());
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException | JSONException e) {
            send(ex, 400, "text/plain", e.toString());
        }
    }

    /** Seven entries; 2 is the banner for everyone and 6 the German one, both on. */
    private static JSONArray banners() throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < 7; i++) {
            boolean shown = i == 2 || i == 6;
            list.put(new JSONObject().put("ID", i + 1)
                    .put("Image", "http://banners.example/files/banner" + (i == 6 ? "_de" : "") + ".png")
                    .put("PlayStoreLink", "market://details?id=com.example.banner" + (i + 1))
                    .put("isDisplaying", shown ? 1 : 0)
                    .put("DisplayingTimes", 3000));
        }
        return list;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return Collections.unmodifiableMap(form);
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String capitalize(String s) {
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /** A 64x64 PNG of one colour. */
    static byte[] png(int rgb) {
        int n = 64;
        byte[] raw = new byte[n * (1 + 3 * n)];
        for (int y = 0, i = 0; y < n; y++) {
            raw[i++] = 0;
            for (int x = 0; x < n; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[raw.length];
        byte[] idat = java.util.Arrays.copyOf(buf, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) n, 0, 0, 0, (byte) n, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, data.length, true);
        out.writeBytes(t);
        out.writeBytes(data);
        writeInt(out, (int) crc.getValue(), true);
    }

    /** One second of a 440 Hz tone, 8 kHz 8-bit mono WAV. */
    static byte[] wav() {
        int rate = 8000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, 36 + rate, false);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, 16, false);
        out.writeBytes(new byte[]{1, 0, 1, 0});
        writeInt(out, rate, false);
        writeInt(out, rate, false);
        out.writeBytes(new byte[]{1, 0, 8, 0});
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, rate, false);
        for (int i = 0; i < rate; i++) {
            out.write((int) (128 + 100 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        return out.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int v, boolean bigEndian) {
        for (int i = 0; i < 4; i++) {
            out.write(v >> (bigEndian ? 24 - 8 * i : 8 * i));
        }
    }
}
