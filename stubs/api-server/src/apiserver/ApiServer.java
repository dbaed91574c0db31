// Backend stand-in: the app's backend (http://api.example/...) and the other hosts it names can't
// be had here, so this small HTTP server answers them on 127.0.0.1 at a free port. The app reaches
// it through the JVM's proxy setting (http.proxyHost / http.proxyPort), which start() sets; it
// routes on the request's Host header and path. Replies are computed from the stored state and the
// request: success is HTTP 200 with the object the app reads, an error is a non-2xx reply with
// {"error_code": N, "message": "..."}.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class ApiServer {
    /** A reply that the app reads as an error: HTTP 400 with error_code and message. */
    public static class ApiError extends RuntimeException {
        final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One API path: the request's JSON body (empty for a GET) in, the reply object out. */
    public interface Handler {
        JSONObject handle(JSONObject request) throws Exception;
    }

    private final HttpServer server;
    private final Map<String, Handler> api = new HashMap<>();
    /** Files served by plain GET, keyed by "host/path": uploaded photos, built packages. */
    final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();
    /** The seed data (configs ...); tests may change the configs, e.g. android.current_version. */
    public final JSONObject seed;
    /** While non-zero, every API path answers 999 (maintenance) with this expected end (unix s). */
    private volatile long maintainUntil;
    final Accounts accounts;
    final Diamonds diamonds;
    final Favorites favorites;
    final Missions missions;
    final Courses courses;
    final Exams exams;
    final MapPackages mapPackages;
    final Challenges challenges;

    public ApiServer() throws Exception {
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/api-server/seed.json")),
                StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        api.put("meta/configs", request -> new JSONObject().put("configs", seed.getJSONObject("configs")));
        accounts = new Accounts(this);
        diamonds = new Diamonds(this);
        favorites = new Favorites(this);
        missions = new Missions(this);
        courses = new Courses(this);
        mapPackages = new MapPackages(this);
        challenges = new Challenges(this);
        exams = new Exams(this);
    }

    /** Switches maintenance on until the given unix time (seconds), or off with 0. Only tests call it. */
    public void setMaintenance(long expectMaintainTime) {
        maintainUntil = expectMaintainTime;
    }

    void on(String path, Handler handler) {
        api.put(path, handler);
    }

    /** The handler registered for a path so far (null if none): a module that answers more forms of a path delegates the others to it. */
    Handler handler(String path) {
        return api.get(path);
    }

    /** Calls one API path directly, as a request would (for the tests' own setup). */
    public synchronized JSONObject call(String path, JSONObject request) throws Exception {
        return api.get(path).handle(request);
    }

    /** Starts the server and points the JVM's HTTP proxy setting at it; returns the port. */
    public int start() {
        server.start();
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.out.println("[api-server] listening on 127.0.0.1:" + port);
        return port;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void serve(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            byte[] file = files.get(host + "/" + path);
            Handler handler = "api.example".equals(host) ? api.get(path) : null;
            if (file != null) {
                type = "application/octet-stream";
                body = file;
            } else if (handler == null) {
                throw new ApiError(404, "no such resource: " + host + "/" + path);
            } else if (maintainUntil != 0) {
                throw new ApiError(999, new JSONObject().put("expect_maintain_time", maintainUntil).toString());
            } else {
                String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
                JSONObject reply;
                synchronized (this) {
                    reply = handler.handle(text.isEmpty() ? new JSONObject() : new JSONObject(text));
                }
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.code == 404 ? 404 : 400;
            body = error(e.code, e.getMessage());
        } catch (Exception e) {
            status = 500;
            body = error(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] error(int code, String message) {
        try {
            return new JSONObject().put("error_code", code).put("message", message).toString()
                    .getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
