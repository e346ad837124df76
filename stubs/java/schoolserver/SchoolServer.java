/*
 * Stand-in for the school's server (the PHP endpoints under the app's base URL), which
 * cannot be had here. Plain JDK HttpServer on 127.0.0.1. Every endpoint is a POST whose
 * body is JSON whatever its Content-Type; each answer is computed from the request and the
 * server's state, which starts from the seed files in stubs/data/*.json. Any other path is
 * served as a file from stubs/data/files/ (images, PDFs, audio, pages).
 * Run: java ... schoolserver.SchoolServer PORT
 */
package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

public class SchoolServer {

    /** One endpoint: the request's JSON body in, the JSON answer out. */
    public interface Handler {
        JSONObject handle(JSONObject request) throws Exception;
    }

    public static final File DATA = new File(System.getProperty("schoolserver.data", "stubs/data"));

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, JSONObject> seeds = new HashMap<>();
    private HttpServer http;

    public SchoolServer() {
        // Each area registers its endpoints here.
        AreaA.register(this);
        AreaB.register(this);
        AreaC.register(this);
        AreaD.register(this);
    }

    /** Registers an endpoint under its path, e.g. "school-status.php". */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The seed file stubs/data/NAME.json, read once and then kept (and changed) in memory. */
    public synchronized JSONObject seed(String name) {
        JSONObject s = seeds.get(name);
        if (s == null) {
            try {
                s = new JSONObject(new String(Files.readAllBytes(new File(DATA, name + ".json").toPath()),
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("seed " + name + ": " + e, e);
            }
            seeds.put(name, s);
        }
        return s;
    }

    public SchoolServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        http.start();
        return this;
    }

    /** The base URL the app's LocalDB "Url" setting is pointed at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The absolute URL of a file under stubs/data/files/, e.g. fileUrl("images/logo.png"). */
    public String fileUrl(String rel) {
        return baseUrl() + rel;
    }

    /** A dashboard badge count (get-school-menu.php): an area registers one per module id. */
    public interface Counter {
        int count(String schoolId, String studentId, String since) throws Exception;
    }

    private final Map<String, Counter> counters = new HashMap<>();

    public void counter(String moduleId, Counter c) {
        counters.put(moduleId, c);
    }

    /** The badge count of a module for a student since a "yyyy-MM-dd HH:mm:ss" time; 0 when none is registered. */
    public int count(String moduleId, String schoolId, String studentId, String since) throws Exception {
        Counter c = counters.get(moduleId);
        return c == null ? 0 : c.count(schoolId, studentId, since);
    }

    public void stop() {
        http.stop(0);
    }

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Handler h = routes.get(path);
        byte[] out;
        String type = "application/json";
        int code = 200;
        if (h != null) {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            JSONObject answer;
            try {
                JSONObject req = body.isEmpty() ? new JSONObject() : new JSONObject(body);
                synchronized (this) {
                    answer = h.handle(req);
                }
            } catch (Exception e) {
                answer = new JSONObject();
                try {
                    answer.put("status", "failed").put("message", String.valueOf(e));
                } catch (JSONException ignored) {
                }
            }
            out = answer.toString().getBytes(StandardCharsets.UTF_8);
        } else {
            // the three marks-graph pages (cbse, state, others) are one page
            File f = new File(new File(DATA, "files"), path.matches("get-\\w+-graph\\.php") ? "graph.html" : path);
            if (f.isFile() && f.getCanonicalPath().startsWith(new File(DATA, "files").getCanonicalPath())) {
                out = Files.readAllBytes(f.toPath());
                type = path.endsWith(".php") || path.endsWith(".html") ? "text/html" : Files.probeContentType(f.toPath());
                if (type == null) type = "application/octet-stream";
            } else {
                code = 404;
                out = ("no such path: " + path).getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) b.write(buf, 0, n);
        return b.toByteArray();
    }

    // ---- small helpers the areas share ----

    public static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "success");
    }

    public static JSONObject failed(String message) throws JSONException {
        return new JSONObject().put("status", "failed").put("message", message);
    }

    /** Today; the system property schoolserver.today (yyyy-MM-dd) fixes it, e.g. for tests. */
    public static LocalDate today() {
        String d = System.getProperty("schoolserver.today", "");
        return d.isEmpty() ? LocalDate.now() : LocalDate.parse(d);
    }

    /** The first object in a whose key has the given value (compared as strings), or null. */
    public static JSONObject find(JSONArray a, String key, String value) {
        for (int i = 0; a != null && value != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && value.equals(o.optString(key, null))) return o;
        }
        return null;
    }

    /** The array under key in obj, created empty if absent. */
    public static JSONArray list(JSONObject obj, String key) throws JSONException {
        JSONArray a = obj.optJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            obj.put(key, a);
        }
        return a;
    }

    public static void main(String[] args) throws Exception {
        SchoolServer s = new SchoolServer().start(Integer.parseInt(args[0]));
        System.out.println("school server at " + s.baseUrl());
    }
}
