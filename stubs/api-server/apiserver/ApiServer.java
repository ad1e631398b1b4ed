/*
 * Stand-in for the app's API server (api.php on the app's host), for the tests and for trying the
 * app on this machine. It is not the real server: a small working replacement that answers every
 * req_type the app sends, in the shapes ApiService parses, from data it keeps in memory (Store)
 * and lookup data read from a plain data file (data.json beside it). It also serves the files it
 * stores (/assets/files/...), the data file's pictures among them (files/ beside it), and a
 * payment page that always answers unpaid.
 *
 * The app reaches it over https through the JVM's proxy settings (https.proxyHost /
 * https.proxyPort, see Front), so the app's own server address stays as it is. Run on its own:
 * ApiServer [port] [data file].
 */
package apiserver;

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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class ApiServer {

    public static final File DEFAULT_DATA = new File("stubs/api-server/data.json");
    /** The pictures the data file names (payments' images), served with the stored ones. */
    static final File SEED_FILES = new File("stubs/api-server/files");

    /** What a handler does with one request; the checks of token and member come before it. */
    public interface Handler {
        JSONObject handle(Store store, JSONObject request, Store.Member member) throws ApiError, JSONException;
    }

    /** A refused request: ok "false" and result [code, message]. */
    public static class ApiError extends Exception {
        final String code;

        public ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** What the server holds; reset replaces it. */
    public volatile Store store;
    private final HttpServer http;
    private final Front front;
    private final Map<String, Handler> handlers = new HashMap<>();
    /** The req_types that name a member in "user" and need that member to exist. */
    private final Map<String, Boolean> needsMember = new HashMap<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = args.length > 1 ? new File(args[1]) : DEFAULT_DATA;
        ApiServer server = start(port, data);
        System.out.println("API server stand-in on 127.0.0.1:" + server.port()
                + " (point https.proxyHost/https.proxyPort at it; trust target/api-host/trust.p12)");
    }

    /** Starts on the loopback address; port 0 takes a free one. */
    public static ApiServer start(int port, File data) throws IOException {
        return new ApiServer(port, data);
    }

    private ApiServer(int port, File data) throws IOException {
        reset(data);
        AccountHandlers.register(this);
        DashboardHandlers.register(this);
        VoteHandlers.register(this);
        TicketHandlers.register(this);
        PeopleHandlers.register(this);
        HelpHandlers.register(this);
        ProfileHandlers.register(this);
        ReportHandlers.register(this);
        InstituteHandlers.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/api/api.php", this::api);
        http.createContext("/assets/files/", this::file);
        http.createContext("/", this::page);
        http.start();
        front = new Front(port, http.getAddress().getPort());
    }

    /** Forgets everything held and reads the lookup data again from the given data file. */
    public void reset(File data) throws IOException {
        Store fresh;
        try {
            fresh = new Store(new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("Bad data file " + data, e);
        }
        File[] seeds = SEED_FILES.listFiles();
        for (File seed : seeds != null ? seeds : new File[0])
            fresh.files.put(seed.getName(), Files.readAllBytes(seed.toPath()));
        store = fresh;
    }

    public int port() {
        return front.port();
    }

    public void stop() {
        front.stop();
        http.stop(0);
    }

    /** Adds a handler; with needsMember, the request's "user" must be a known, unblocked member. */
    void on(String reqType, boolean needsMember, Handler handler) {
        handlers.put(reqType, handler);
        this.needsMember.put(reqType, needsMember);
    }

    private void api(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            answer = answer(new JSONObject(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            answer = error("0002", "درخواست نامعتبر است");
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The answer to one request: the checks every request goes through, then its handler. */
    JSONObject answer(JSONObject request) throws JSONException {
        String type = request.optString("req_type");
        Handler handler = handlers.get(type);
        if (handler == null)
            return error("0002", "درخواست نامعتبر است");
        Store store = this.store;
        try {
            synchronized (store) {
                Store.Member member = null;
                if (!type.equals("login"))
                    store.checkToken(request.optString("token"));
                if (needsMember.get(type))
                    member = store.checkMember(request.optString("user"));
                return handler.handle(store, request, member);
            }
        } catch (ApiError e) {
            return error(e.code, e.getMessage());
        }
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("ok", "true");
    }

    /** A list answer: res_count as a string and res_table. */
    static JSONObject table(JSONArray rows) throws JSONException {
        return ok().put("res_count", String.valueOf(rows.length())).put("res_table", rows);
    }

    /** One page of a list: "page" counts from 1, "offset" is the page's size. */
    static JSONObject page(JSONArray rows, JSONObject request) throws JSONException {
        int size = Math.max(1, request.optInt("offset", 10));
        int page = Math.max(1, request.optInt("page", 1));
        JSONArray part = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(rows.length(), page * size); i++)
            part.put(rows.get(i));
        return table(part).put("page_count", String.valueOf((rows.length() + size - 1) / size));
    }

    static JSONObject error(String code, String message) {
        try {
            return new JSONObject().put("ok", "false").put("result", new JSONArray().put(code).put(message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stored pictures, at Functions.getFileUrl(name, ext). */
    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/assets/files/".length());
        byte[] bytes;
        Store store = this.store;
        synchronized (store) {
            bytes = store.files.get(name);
        }
        if (bytes == null)
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else
            send(exchange, 200, "image/jpeg", bytes);
    }

    /** Every other address of the host: the site's pages and the payment page. */
    private void page(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        Store store = this.store;
        synchronized (store) {
            body = store.page(path);
        }
        if (body == null)
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else
            send(exchange, 200, "text/html; charset=utf-8", ("<html dir=\"rtl\"><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
