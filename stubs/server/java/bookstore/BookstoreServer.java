// Stand-in for the shop's PHP backend (SudaBookie/<script>.php) and its outside SMS gateway (app/gateway/gateway.php).
// A small in-process HTTP server on a free loopback port; its tables are seeded from stubs/server/data/seed.json and
// live in memory. Each area's scripts are registered by a class beside this one.
package bookstore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BookstoreServer {

    /** One script: the posted form fields in, the JSON answer out. */
    public interface Script {
        JSONObject run(Map<String, String> form) throws Exception;
    }

    final JSONObject settings;
    final Map<String, List<JSONObject>> tables = new HashMap<>();
    final Map<String, Script> scripts = new HashMap<>();
    /** Files served under their path, such as uploaded sell-item images. */
    final Map<String, byte[]> files = new HashMap<>();
    /** Each SMS the gateway accepted: numbers and text. */
    public final List<JSONObject> sentMessages = new ArrayList<>();
    private final HttpServer http;

    private BookstoreServer() throws Exception {
        JSONObject seed = new JSONObject(read(BookstoreServer.class.getResourceAsStream("/seed.json")));
        settings = seed.getJSONObject("settings");
        for (Iterator<String> names = seed.keys(); names.hasNext(); ) {
            String name = names.next();
            if (seed.get(name) instanceof JSONArray) {
                JSONArray rows = seed.getJSONArray(name);
                List<JSONObject> table = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) table.add(rows.getJSONObject(i));
                tables.put(name, table);
            }
        }
        scripts.put("app/gateway/gateway", this::gateway);
        HomeScripts.register(this);
        BookScripts.register(this);
        MagazineScripts.register(this);
        MedicalScripts.register(this);
        OrderScripts.register(this);
        AccountScripts.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static BookstoreServer start() {
        try {
            return new BookstoreServer();
        } catch (Exception e) {
            throw new IllegalStateException("bookstore stand-in did not start", e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    /** The value for the app's "Server_URL" setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The value for the app's "SMS_URL" setting. */
    public String smsUrl() {
        return baseUrl() + "app/gateway/gateway.php";
    }

    public List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    void script(String name, Script script) {
        scripts.put("SudaBookie/" + name, script);
    }

    // ---- helpers the script classes share ----

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", 1);
    }

    static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("success", 0).put("message", message);
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** Rows of a table whose field equals the value, compared as text. */
    List<JSONObject> where(String table, String field, String value) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (String.valueOf(value).equals(row.opt(field) == null ? null : row.get(field).toString())) rows.add(row);
        }
        return rows;
    }

    JSONObject first(String table, String field, String value) throws JSONException {
        List<JSONObject> rows = where(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The next id of a table: one more than the largest so far. */
    int nextId(String table, String idField) throws JSONException {
        int max = 0;
        for (JSONObject row : table(table)) max = Math.max(max, row.getInt(idField));
        return max + 1;
    }

    static JSONArray array(List<JSONObject> rows) {
        JSONArray a = new JSONArray();
        for (JSONObject row : rows) a.put(row);
        return a;
    }

    // ---- the SMS gateway ----

    private JSONObject gateway(Map<String, String> form) throws JSONException {
        for (String key : new String[]{"sendmessage", "username", "password", "sender"}) {
            if (!settings.getString(key).equals(form.get(key))) {
                return new JSONObject().put("success", "false").put("message", "wrong gateway credentials");
            }
        }
        String numbers = form.get("numbers"), text = form.get("text");
        if (numbers == null || numbers.isEmpty() || text == null || text.isEmpty()) {
            return new JSONObject().put("success", "false").put("message", "numbers and text are needed");
        }
        sentMessages.add(new JSONObject().put("numbers", numbers).put("text", text));
        return new JSONObject().put("success", "true");
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            Script script = scripts.get(path.endsWith(".php") ? path.substring(0, path.length() - 4) : path);
            if (script != null) {
                byte[] raw = readBytes(exchange.getRequestBody());
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                Map<String, String> form = contentType != null && contentType.startsWith("multipart/")
                        ? Multipart.parse(raw, contentType, this) : parseForm(new String(raw, StandardCharsets.UTF_8));
                JSONObject answer;
                synchronized (this) {
                    answer = script.run(form);
                }
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            } else if (files.containsKey(path)) {
                body = files.get(path);
                type = "application/octet-stream";
            } else if (path.startsWith("SudaBookie/Images/")) {
                body = Images.cover(path);
                type = "image/png";
            } else {
                status = 404;
                body = ("no such script: " + path).getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A form body; a name sent without "=value" (a null value in the app) reads as null. */
    static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (body.isEmpty()) return form;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(name, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static String read(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }
}
