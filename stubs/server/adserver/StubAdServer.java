package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SDK's ad server, for tests and the example on this machine: not the real
 * service. POST CONFIG_PATH answers the config of the request's app id from apps.json beside this
 * file, its report_url pointing back here; POST REPORT_PATH keeps and prints a JSON event; any
 * other GET (a tracking URL) is kept, printed and answered 204. Unknown app ids and bodies that are
 * not JSON get a 4xx.
 */
public class StubAdServer {
    public static final String CONFIG_PATH = "/ssp/v1/config";
    public static final String REPORT_PATH = "/report";
    static final String APPS_FILE = "stubs/server/adserver/apps.json";

    /** The events POSTed to REPORT_PATH, in arrival order. */
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    /** Every request as "METHOD path", in arrival order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final JSONObject apps;

    private StubAdServer(int port) throws Exception {
        apps = new JSONObject(new String(Files.readAllBytes(Paths.get(APPS_FILE)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on loopback; port 0 takes a free one. */
    public static StubAdServer start(int port) throws Exception {
        return new StubAdServer(port);
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().toString();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(method + " " + path);
        System.out.println("[stub server] " + method + " " + path + (body.isEmpty() ? "" : " " + body));
        try {
            if ("POST".equals(method) && path.equals(CONFIG_PATH)) {
                JSONObject app = apps.optJSONObject(new JSONObject(body).optString("app_id"));
                if (app == null) {
                    answer(exchange, 404, "{\"error\":\"unknown app id\"}");
                    return;
                }
                JSONObject config = new JSONObject(app.toString());
                config.put("report_url", baseUrl() + REPORT_PATH);
                answer(exchange, 200, config.toString());
            } else if ("POST".equals(method) && path.equals(REPORT_PATH)) {
                reports.add(new JSONObject(body));
                answer(exchange, 200, "{}");
            } else if ("GET".equals(method)) {
                answer(exchange, 204, null);
            } else {
                answer(exchange, 404, "{}");
            }
        } catch (org.json.JSONException e) {
            answer(exchange, 400, "{\"error\":\"not JSON\"}");
        }
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs alone: java ... adserver.StubAdServer [port], from the project folder. */
    public static void main(String[] args) throws Exception {
        StubAdServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[stub server] listening on " + server.baseUrl() + ", config at " + CONFIG_PATH);
    }
}
