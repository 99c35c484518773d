// Stand-in for the Hippo ad config server (ConstantConfig.REQUEST_JSONCONFIG_URL), on 127.0.0.1 at a free port.
// POST /api/v2/getConfig with the form AdsConfigLoader sends (type=ad, os=android and a pkg_name are required,
// else 400) answers 200 with the config JSON it was given, or 404 when it was given none (null).
// Point the app at it with the system property hippo.config.url = url().
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class HippoConfigServer implements HttpHandler {

    public static final String PATH = "/api/v2/getConfig";

    private final HttpServer server;
    private final String config;

    public HippoConfigServer(String config) throws IOException {
        this.config = config;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : read(exchange.getRequestBody()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        int status;
        String body;
        if (!"POST".equals(exchange.getRequestMethod()) || !"ad".equals(form.get("type"))
                || !"android".equals(form.get("os")) || form.get("pkg_name") == null || form.get("pkg_name").isEmpty()) {
            status = 400;
            body = "bad request";
        } else if (config == null) {
            status = 404;
            body = "no config for " + form.get("pkg_name");
        } else {
            status = 200;
            body = config;
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=utf-8" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
