/*
 * Stand-in for the app's backend (HttpConfig.SERVERIP), which can't be had here: a small HTTP
 * server on 127.0.0.1 that answers the app's endpoints from an in-memory store seeded from
 * seed.json. Run alone with `main [port]`; tests start it in-process on a free port.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StubServer {
    /** One endpoint: computes the answer from the store and the request. */
    public interface Endpoint {
        JSONObject answer(Request request) throws JSONException;
    }

    public final Store store;
    /** Each request's path and what the server "sends" elsewhere (SMS codes), oldest first. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, Upload> files = Collections.synchronizedMap(new HashMap<String, Upload>());
    private final HttpServer http;

    public StubServer(int port) throws IOException, JSONException {
        store = new Store(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store.base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/app/", this::serveApi);
        http.createContext("/files/", this::serveFile);
        http.createContext("/art/", this::serveArt);
        AccountApi.register(this);
        MessagesApi.register(this);
        HouseholdsApi.register(this);
        VisitorsApi.register(this);
        RepairsApi.register(this);
        NewsApi.register(this);
        VotesApi.register(this);
        SettingsApi.register(this);
        HomeApi.register(this);
    }

    public static StubServer start(int port) throws IOException, JSONException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server at " + server.url());
    }

    /** The app's SERVERIP for this server. */
    public String url() {
        return store.base + "/app";
    }

    public void stop() {
        http.stop(0);
    }

    void endpoint(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    void log(String line) {
        System.out.println("[stand-in server] " + line);
        log.add(line);
    }

    /** Keeps an uploaded file and answers the URL it is served at. */
    String keep(Upload upload) {
        String name = UUID.randomUUID().toString().replace("-", "") + "-" + upload.fileName;
        files.put(name, upload);
        return store.base + "/files/" + name;
    }

    private void serveApi(HttpExchange exchange) throws IOException {
        JSONObject answer;
        List<String> cookies = new ArrayList<>();
        try {
            Request request = Request.read(exchange);
            log("request " + exchange.getRequestURI().getPath().substring("/app".length()));
            Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath().substring("/app".length()));
            if (endpoint == null) {
                send(exchange, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (store.sessionReplaced(request.cookie("JSESSIONID"))) {
                // The account logged in elsewhere since: this session's answer ends it.
                cookies.add("rememberMe=deleteMe; Path=/");
                answer = Store.fail("您的账号已在另一台设备登录");
            } else {
                answer = endpoint.answer(request);
                if (request.newSession != null) cookies.add("JSESSIONID=" + request.newSession + "; Path=/");
            }
        } catch (JSONException | RuntimeException e) {
            log("bad request " + exchange.getRequestURI() + ": " + e);
            answer = Store.fail("请求有误");
        }
        for (String cookie : cookies) exchange.getResponseHeaders().add("Set-Cookie", cookie);
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        Upload upload = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
        if (upload == null) send(exchange, 404, "text/plain", new byte[0]);
        else send(exchange, 200, upload.contentType, upload.bytes);
    }

    private void serveArt(HttpExchange exchange) throws IOException {
        String name = Paths.get(exchange.getRequestURI().getPath()).getFileName().toString();
        java.nio.file.Path file = Paths.get("stubs/server/art", name);
        if (!Files.exists(file)) send(exchange, 404, "text/plain", new byte[0]);
        else send(exchange, 200, Files.probeContentType(file) == null ? "application/octet-stream"
                : Files.probeContentType(file), Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** A file part of a multipart request. */
    public static class Upload {
        public final String part;
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        Upload(String part, String fileName, String contentType, byte[] bytes) {
            this.part = part;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** The JSON the app sent (the body, or a multipart form's "json" field) and its files. */
    public static class Request {
        public final JSONObject json;
        public final List<Upload> uploads;
        private final String cookieHeader;
        /** Set by a login: the session the answer's cookie starts. */
        String newSession;

        private Request(JSONObject json, List<Upload> uploads, String cookieHeader) {
            this.json = json;
            this.uploads = uploads;
            this.cookieHeader = cookieHeader;
        }

        static Request read(HttpExchange exchange) throws IOException, JSONException {
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String cookies = exchange.getRequestHeaders().getFirst("Cookie");
            List<Upload> uploads = new ArrayList<>();
            if (type != null && type.startsWith("multipart/form-data")) {
                String json = "{}";
                for (Upload part : Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9))) {
                    if (part.fileName == null && part.part.equals("json")) {
                        json = new String(part.bytes, StandardCharsets.UTF_8);
                    } else if (part.fileName != null) {
                        uploads.add(part);
                    }
                }
                return new Request(new JSONObject(json), uploads, cookies);
            }
            String text = new String(body, StandardCharsets.UTF_8).trim();
            return new Request(text.isEmpty() ? new JSONObject() : new JSONObject(text), uploads, cookies);
        }

        /** A string field of the request; "" when missing. */
        public String get(String key) {
            return json.optString(key, "");
        }

        String cookie(String name) {
            if (cookieHeader == null) return null;
            for (String pair : cookieHeader.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) return kv[1];
            }
            return null;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
