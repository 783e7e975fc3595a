/*
 * Stand-in for the market's servers (market API, its fallback, forum, user centre, tasks, file downloads), so that the
 * app can be run and tested on this machine. It speaks the app's wire format and answers from the small catalogue in
 * catalog.json beside this file. Start it alone with: mvn -q exec:java -Dexec.mainClass=standin.server.MarketServer
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketServer {
    private final HttpServer http;
    private final Catalog catalog;
    private final MarketApi api;
    /** Every market request the server has answered, in order (KEY and body), for runs and tests to look at. */
    public final CopyOnWriteArrayList<JSONObject> requests = new CopyOnWriteArrayList<>();
    /** Session id -> that session's cipher (null while the session asked for none). */
    final Map<String, SessionCodec> sessions = new ConcurrentHashMap<>();
    /** The user centre: accounts, their sessions and the codes it sends. */
    public final UserCentre users = new UserCentre();
    /** While true, each APK file answer stops after its first 8 KB until released (see holdFiles). */
    private boolean filesHeld;
    /** The keys whose answers wait, once made, until released (see holdAnswers). */
    private final java.util.Set<String> answersHeld = new java.util.HashSet<>();

    private MarketServer(int port) throws IOException {
        catalog = Catalog.load();
        api = new MarketApi(this, catalog);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/api.php", this::onMarketApi);
        http.createContext("/backup.php", this::onBackup);
        http.createContext("/uc/", users::onRequest);
        http.createContext("/tms/", ex -> AccountApi.onTaskRequest(users, ex));
        http.createContext("/apk/", this::onFile);
        http.createContext("/img/", this::onImage);
        http.createContext("/event/", ex -> EventsApi.onPage(catalog, ex));
        http.createContext("/ivw/", ex -> DetailApi.onPage(catalog, ex));
        http.createContext("/mall/", PointsApi::onMallPage);
        http.createContext("/", this::onPage);
        http.start();
    }

    /** Starts a server on the loopback address; port 0 takes a free one. */
    public static MarketServer start(int port) throws IOException {
        return new MarketServer(port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public Catalog catalog() {
        return catalog;
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * A test's control of the line: while held, each APK file answer sends its first 8 KB and then waits, so that a
     * download is still running whatever the speed of the machine; released, the answers go on.
     */
    public void holdFiles(boolean hold) {
        synchronized (this) {
            filesHeld = hold;
            notifyAll();
        }
    }

    /**
     * A test's control of the line: while a key is held, each answer to it is made (the request is recorded) and then
     * waits, so that the app is still waiting on it whatever the speed of the machine; released, the answers go on.
     */
    public void holdAnswers(String key, boolean hold) {
        synchronized (this) {
            if (hold) {
                answersHeld.add(key);
            } else {
                answersHeld.remove(key);
            }
            notifyAll();
        }
    }

    /** The keys asked for so far, in order (a BATCH_CALL counts with its parts). */
    public java.util.List<String> keys() {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (JSONObject r : requests) {
            out.add(r.optString("KEY"));
        }
        return out;
    }

    private void onMarketApi(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        try {
            // magic (6 bytes) | int32 version | int32 header length | header JSON | payload
            ByteBuffer buf = ByteBuffer.wrap(body);
            buf.position(6);
            buf.getInt();
            int headerLength = buf.getInt();
            byte[] headerBytes = new byte[headerLength];
            buf.get(headerBytes);
            JSONObject header = new JSONObject(new String(headerBytes, StandardCharsets.UTF_8));
            byte[] payload = new byte[Math.min(header.optInt("RL", buf.remaining()), buf.remaining())];
            buf.get(payload);
            int en = header.optInt("EN", 0);
            SessionCodec codec = null;
            if (en != 0) {
                codec = sessions.get(header.optString("SID"));
                if (codec == null) {
                    send(ex, 403, new byte[0]);
                    return;
                }
                payload = codec.decrypt(payload);
            }
            JSONObject request = new JSONObject(new String(gunzip(payload), StandardCharsets.UTF_8));
            JSONObject response = api.answer(request, header, ex);
            synchronized (this) {
                while (answersHeld.contains(request.optString("KEY"))) {
                    wait();
                }
            }
            byte[] out = gzip(response.toString().getBytes(StandardCharsets.UTF_8));
            if (codec != null) {
                out = codec.encrypt(out);
            }
            send(ex, 200, out);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 400, new byte[0]);
        }
    }

    void record(JSONObject request) {
        requests.add(request);
    }

    /** The fallback: tells the app which server to use. */
    private void onBackup(HttpExchange ex) throws IOException {
        try {
            send(ex, 200, new JSONObject().put("URL", baseUrl()).put("TYPE", 0).toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(ex, 500, new byte[0]);
        }
    }

    /** APK files, with Range support for the multi-threaded downloader. */
    private void onFile(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/apk/".length());
        byte[] data = catalog.apk(name);
        if (data == null) {
            send(ex, 404, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", -1);
            long from;
            long to;
            if (parts[0].isEmpty()) { // the last N bytes
                from = Math.max(0, data.length - Long.parseLong(parts[1]));
                to = data.length - 1;
            } else {
                from = Long.parseLong(parts[0]);
                to = parts[1].isEmpty() ? data.length - 1 : Math.min(Long.parseLong(parts[1]), data.length - 1);
            }
            if (from >= data.length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(ex, 416, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            byte[] part = new byte[(int) (to - from + 1)];
            System.arraycopy(data, (int) from, part, 0, part.length);
            sendAtLineSpeed(ex, 206, part);
            return;
        }
        sendAtLineSpeed(ex, 200, data);
    }

    /**
     * Sends a file as a real line would, about 200 KB/s per connection, so that a download takes a while; while the
     * files are held, no more than the first 8 KB.
     */
    private void sendAtLineSpeed(HttpExchange ex, int code, byte[] data) throws IOException {
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            for (int from = 0; from < data.length; from += 8192) {
                synchronized (this) {
                    while (filesHeld && from > 0) {
                        wait();
                    }
                }
                out.write(data, from, Math.min(8192, data.length - from));
                out.flush();
                Thread.sleep(40);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void onImage(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "image/png");
        send(ex, 200, catalog.image(ex.getRequestURI().getPath()));
    }

    /** Every other path: the file of that path under www/ beside this class (pages, videos), else 404. */
    private void onPage(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try (InputStream in = path.contains("..") ? null : MarketServer.class.getResourceAsStream("www" + path)) {
            if (in == null || path.endsWith("/")) {
                send(ex, 404, new byte[0]);
                return;
            }
            // The mobile site's pages (report.php, feedback.php) are pages too.
            String type = path.endsWith(".php") ? "text/html" : java.net.URLConnection.guessContentTypeFromName(path);
            ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            send(ex, 200, readAll(in));
        }
    }

    static void send(HttpExchange ex, int code, byte[] data) throws IOException {
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) != -1; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(data);
        }
        return out.toByteArray();
    }

    static byte[] gunzip(byte[] data) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return readAll(in);
        }
    }

    public static void main(String[] args) throws Exception {
        MarketServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in market server at " + server.baseUrl() + " (start the app with -Dmarket.server="
                + server.baseUrl() + ")");
        Thread.currentThread().join();
    }
}
