// Stand-in for the Galvera API server, on loopback (see the class comment).
package standin;

import com.galvera.Galvera.config.EnvironmentConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stand-in for the Galvera API server (api.clipshare.example, clipshare.example and its analytics),
 * on 127.0.0.1 at a free port, answering from its own state. The constructor publishes its address
 * into EnvironmentConfig's DEV table; a run selects DEV with WebAppSettings.currentEnvironment.
 * State is a map of resources by path: GET and HEAD answer one with its status, type and
 * Last-Modified (304 when If-Modified-Since is not older), or 404. POST appends the posted object
 * (a JSON body, or a form as an object) to the JSON array at its path and answers it back: this
 * holds the analytics events (/events) and the A/B posts (/abtest/tests/<id>/selections|conversions).
 * Endpoints with rules of their own get their own context in the constructor.
 */
public class GalveraApiServer {

    private static final class Resource {
        final int status;
        final String type;
        final byte[] body;
        final long modified;

        Resource(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.modified = System.currentTimeMillis() / 1000 * 1000;
        }
    }

    private static final String JSON = "application/json; charset=utf-8";

    private final HttpServer server;
    private final Map<String, Resource> resources = new ConcurrentHashMap<>();
    /** Users, tokens and connections (GalveraAccounts). */
    public final GalveraAccounts accounts;
    /** Upload sessions and the bytes received per file (GalveraUploads). */
    public final GalveraUploads uploads;
    /** The Authorization header of the last GET or HEAD of a resource, or null if it had none. */
    public volatile String lastAuthorization;

    public GalveraApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::resource);
        accounts = new GalveraAccounts(server, url());
        uploads = new GalveraUploads(server);
        server.start();
        EnvironmentConfig.setDevServer(url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void put(String path, int status, String type, byte[] body) {
        resources.put(path, new Resource(status, type, body));
    }

    public void put(String path, int status, String json) throws IOException {
        put(path, status, JSON, json.getBytes("UTF-8"));
    }

    /** The objects posted to path so far. */
    public JSONArray list(String path) throws IOException, JSONException {
        Resource resource = resources.get(path);
        return resource == null ? new JSONArray() : new JSONArray(new String(resource.body, "UTF-8"));
    }

    private void resource(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                Object item = GalveraAccounts.body(exchange);
                synchronized (this) {
                    JSONArray list = list(path);
                    list.put(item);
                    put(path, 200, list.toString());
                }
                send(exchange, 200, JSON, item.toString().getBytes("UTF-8"), 0);
                return;
            }
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", e.getMessage().getBytes("UTF-8"), 0);
            return;
        }
        lastAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
        Resource resource = resources.get(path);
        if (resource == null) {
            send(exchange, 404, "text/plain", ("no resource " + path).getBytes("UTF-8"), 0);
            return;
        }
        String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        if (since != null && resource.status == 200
                && !ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().isBefore(Instant.ofEpochMilli(resource.modified))) {
            send(exchange, 304, null, new byte[0], resource.modified);
            return;
        }
        send(exchange, resource.status, resource.type, resource.body, resource.modified);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body, long modified) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        if (modified > 0) {
            exchange.getResponseHeaders().set("Last-Modified",
                    DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(modified).atZone(ZoneOffset.UTC)));
        }
        boolean empty = body.length == 0 || "HEAD".equals(exchange.getRequestMethod()) || status == 304;
        exchange.sendResponseHeaders(status, empty ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!empty) {
                out.write(body);
            }
        }
    }
}
