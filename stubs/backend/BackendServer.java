package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend server, which this project does not have: a plain HTTP server on
 * 127.0.0.1 answering each api the app calls ({@code /?api=NAME}) in the shape its *Api classes send
 * and parse. State lives in memory (see {@link Store}), seeded from stubs/backend/seed/*.json; uploaded
 * pictures are kept and served back under /files/.
 * Every answer is HTTP 200 with an integer "result" (0 = success).
 * Run alone: {@code backend.BackendServer [port]} (a free port when none is given).
 */
public class BackendServer {

    /** One api: reads the call, answers the JSON sent back with result 0, or throws {@link Refusal}. */
    interface Api {
        JSONObject answer(Call call) throws Exception;
    }

    /** A non-zero result with its message. */
    static class Refusal extends Exception {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its parameters (query and form), token header and uploaded files. */
    static class Call {
        final Map<String, String> params = new HashMap<String, String>();
        final Map<String, String> fileNames = new HashMap<String, String>();
        final Map<String, byte[]> files = new HashMap<String, byte[]>();
        String token = "";
        Store store;

        String param(String name) throws Refusal {
            String value = params.get(name);
            if (value == null) {
                throw new Refusal(2, "缺少参数: " + name);
            }
            return value;
        }

        int intParam(String name, int def) {
            try {
                return params.containsKey(name) ? Integer.parseInt(params.get(name).trim()) : def;
            } catch (NumberFormatException e) {
                return def;
            }
        }

        long longParam(String name, long def) {
            try {
                return params.containsKey(name) ? Long.parseLong(params.get(name).trim()) : def;
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The caller's account: 1010 when the token is unknown, 1011 when the caller sent none. */
        JSONObject account() throws Refusal {
            JSONObject account = store.accountByToken(token);
            if (account == null) {
                throw "".equals(token) ? new Refusal(1011, "请先登录") : new Refusal(1010, "登录已失效");
            }
            return account;
        }
    }

    /** A stamp-cached reply: its stamp, or result 1 when the caller's last_stamp is that stamp already. */
    static JSONObject stamped(Call call, JSONObject full) throws Refusal, JSONException {
        long stamp = (full.toString().hashCode() & 0x7fffffffL) + 1;
        if (call.longParam("last_stamp", 0) == stamp) {
            throw new Refusal(1, "无更新");
        }
        return full.put("stamp", stamp);
    }

    private final HttpServer http;
    public final Store store;
    private final Map<String, Api> apis = new HashMap<String, Api>();

    public BackendServer(int port) throws IOException, JSONException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store = new Store("http://127.0.0.1:" + http.getAddress().getPort());
        GoodsApis.register(apis);
        AccountApis.register(apis);
        OtherApis.register(apis);
        AddressApis.register(apis);
        OrderApis.register(apis);
        SaleApis.register(apis);
        ChatApis.register(apis);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The URL the app takes as its server.url. */
    public String getUrl() {
        return store.baseUrl;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                byte[] data = store.file(path.substring("/files/".length()));
                if (data == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "image/jpeg", data);
                }
                return;
            }
            Call call = new Call();
            call.store = store;
            readQuery(exchange.getRequestURI().getRawQuery(), call.params);
            String token = exchange.getRequestHeaders().getFirst("token");
            call.token = token == null ? "" : token;
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(exchange.getRequestBody());
            if (type != null && type.startsWith("multipart/form-data")) {
                readMultipart(body, type.substring(type.indexOf("boundary=") + 9), call);
            } else if (body.length > 0) {
                readQuery(new String(body, StandardCharsets.UTF_8), call.params);
            }
            JSONObject reply;
            Api api = apis.get(call.params.get("api"));
            try {
                if (api == null) {
                    throw new Refusal(404, "未知接口");
                }
                synchronized (store) {
                    reply = api.answer(call);
                }
                reply.put("result", 0);
            } catch (Refusal refusal) {
                reply = new JSONObject().put("result", refusal.code).put("msg", refusal.getMessage());
            }
            send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void readQuery(String query, Map<String, String> into) throws IOException {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Text parts become parameters; parts with a filename become files under their part name. */
    private static void readMultipart(byte[] body, String boundary, Call call) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            String name = headerValue(head, "name");
            String filename = headerValue(head, "filename");
            if (name == null) {
                continue;
            }
            if (filename != null) {
                call.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                call.fileNames.put(name, filename);
            } else {
                call.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerValue(String head, String key) {
        int at = head.indexOf(" " + key + "=\"");
        if (at < 0) {
            return null;
        }
        int start = at + key.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend server at " + server.getUrl() + " (run the app with -Dserver.url=" + server.getUrl() + ")");
    }
}
