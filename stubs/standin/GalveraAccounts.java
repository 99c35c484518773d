// Stand-in for the Galvera API server's account endpoints (see the class comment).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Galvera API server's account endpoints, part of GalveraApiServer: users by
 * device identifier, OAuth clients, authorization codes, access tokens and each user's
 * connections, all kept here. GET /verified, POST /users, the token URL (password and
 * authorization_code grants), the login page /newconnect, GET /me, GET/POST /me/connections and
 * the service pages /connect/<service> that authorize_url points at.
 */
public class GalveraAccounts {
    private static final class User {
        final String id = UUID.randomUUID().toString();
        final String identifier;
        final String deviceToken = UUID.randomUUID().toString();
        final boolean verified;
        final JSONArray connections = new JSONArray();

        User(String identifier, boolean verified) {
            this.identifier = identifier;
            this.verified = verified;
        }
    }

    private final String base;
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, User> tokens = new ConcurrentHashMap<>();
    private final Map<String, User> codes = new ConcurrentHashMap<>();
    private final Map<String, String[]> clients = new ConcurrentHashMap<>();
    private final Map<String, Object[]> pendingConnections = new ConcurrentHashMap<>();

    GalveraAccounts(HttpServer server, String base) {
        this.base = base;
        server.createContext("/verified", this::verified);
        server.createContext("/users", this::createUser);
        server.createContext("/apiv2/auth/oauth/access_token", this::token);
        server.createContext("/newconnect", this::login);
        server.createContext("/me", this::me);
        server.createContext("/connect/", this::connect);
    }

    /** Registers an app that may ask for tokens. */
    public void addClient(String clientId, String clientSecret, String redirectUri) {
        clients.put(clientId, new String[] {clientSecret, redirectUri});
    }

    /** A user known by the device identifier, as POST /users makes them (unverified) or verified. */
    public void addUser(String identifier, boolean verified) {
        users.put(identifier, new User(identifier, verified));
    }

    public boolean hasUser(String identifier) {
        return users.containsKey(identifier);
    }

    public void addConnection(String identifier, String service) throws JSONException {
        users.get(identifier).connections.put(new JSONObject().put("service", service));
    }

    public JSONArray connections(String identifier) {
        return users.get(identifier).connections;
    }

    private void verified(HttpExchange exchange) throws IOException {
        User user = users.get(String.valueOf(query(exchange).opt("identifier")));
        JSONObject reply = new JSONObject();
        try {
            reply.put("found", user != null).put("verified", user != null && user.verified);
            if (user != null && !user.verified) {
                reply.put("token", user.deviceToken);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        send(exchange, 200, reply);
    }

    private void createUser(HttpExchange exchange) throws IOException {
        String identifier = body(exchange).optString("identifier", "");
        if (identifier.isEmpty() || users.containsKey(identifier)) {
            send(exchange, identifier.isEmpty() ? 400 : 409, error("user not created"));
            return;
        }
        User user = new User(identifier, false);
        users.put(identifier, user);
        send(exchange, 201, describe(user));
    }

    private void token(HttpExchange exchange) throws IOException {
        JSONObject request = body(exchange);
        String[] client = clients.get(request.optString("client_id"));
        if (client == null || !client[0].equals(request.optString("client_secret"))) {
            send(exchange, 401, error("invalid_client"));
            return;
        }
        User user = null;
        if ("password".equals(request.optString("grant_type"))) {
            User candidate = users.get(request.optString("username"));
            user = candidate != null && candidate.deviceToken.equals(request.optString("password")) ? candidate : null;
        } else if ("authorization_code".equals(request.optString("grant_type")) && client[1].equals(request.optString("redirect_uri"))) {
            user = codes.remove(request.optString("code"));
        }
        if (user == null) {
            send(exchange, 400, error("invalid_grant"));
            return;
        }
        String accessToken = UUID.randomUUID().toString();
        tokens.put(accessToken, user);
        try {
            send(exchange, 200, new JSONObject().put("access_token", accessToken).put("token_type", "bearer").put("scope", "basic"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * GET shows the login form; POSTing it (client_id, redirect_uri, username) signs the user in,
     * creating them if new, and redirects to the app's redirect URI with a code.
     */
    private void login(HttpExchange exchange) throws IOException {
        JSONObject form = "POST".equals(exchange.getRequestMethod()) ? body(exchange) : query(exchange);
        String[] client = clients.get(form.optString("client_id"));
        if (client == null || !client[1].equals(form.optString("redirect_uri"))) {
            send(exchange, 400, error("unknown client or redirect_uri"));
        } else if (!"POST".equals(exchange.getRequestMethod())) {
            String page = "<html><head><title>ClipShare</title></head><body><form method=\"post\">"
                    + "<input type=\"hidden\" name=\"client_id\" value=\"" + form.optString("client_id") + "\">"
                    + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + form.optString("redirect_uri") + "\">"
                    + "<input name=\"username\"><button>Sign in</button></form></body></html>";
            reply(exchange, 200, "text/html; charset=utf-8", page.getBytes("UTF-8"));
        } else {
            String name = form.optString("username");
            if (!users.containsKey(name)) {
                users.put(name, new User(name, true));
            }
            String code = UUID.randomUUID().toString();
            codes.put(code, users.get(name));
            redirect(exchange, client[1] + "?code=" + code);
        }
    }

    private void me(HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String accessToken = header != null && header.startsWith("Bearer ") ? header.substring(7) : query(exchange).optString("access_token");
        User user = tokens.get(accessToken);
        String path = exchange.getRequestURI().getPath();
        if (user == null) {
            send(exchange, 401, error("invalid_token"));
        } else if (path.equals("/me")) {
            send(exchange, 200, describe(user));
        } else if (!path.equals("/me/connections")) {
            send(exchange, 404, error("no resource " + path));
        } else if ("POST".equals(exchange.getRequestMethod())) {
            JSONObject request = body(exchange);
            String state = UUID.randomUUID().toString();
            pendingConnections.put(state, new Object[] {user, request.optString("service"), request.optString("redirect_uri")});
            try {
                send(exchange, 200, new JSONObject().put("authorize_url", base + "/connect/" + request.optString("service") + "?state=" + state));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        } else {
            synchronized (user.connections) {
                reply(exchange, 200, "application/json", user.connections.toString().getBytes("UTF-8"));
            }
        }
    }

    /**
     * The service's consent page: POST approve=1 links the service to the user; either answer
     * redirects to the app's redirect URI with success=1 or 0.
     */
    private void connect(HttpExchange exchange) throws IOException {
        Object[] pending = pendingConnections.get(query(exchange).optString("state"));
        if (pending == null) {
            send(exchange, 404, error("unknown state"));
        } else if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 200, "text/html; charset=utf-8", ("<html><body><form method=\"post\"><button name=\"approve\" value=\"1\">Allow</button>"
                    + "<button name=\"approve\" value=\"0\">Deny</button></form></body></html>").getBytes("UTF-8"));
        } else {
            pendingConnections.remove(query(exchange).optString("state"));
            boolean approved = "1".equals(body(exchange).optString("approve"));
            if (approved) {
                try {
                    User user = (User) pending[0];
                    synchronized (user.connections) {
                        user.connections.put(new JSONObject().put("service", pending[1]));
                    }
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
            redirect(exchange, pending[2] + "?success=" + (approved ? "1" : "0"));
        }
    }

    private static JSONObject describe(User user) throws IOException {
        try {
            return new JSONObject().put("id", user.id).put("identifier", user.identifier).put("verified", user.verified);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject error(String message) throws IOException {
        try {
            return new JSONObject().put("error", message);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    static JSONObject query(HttpExchange exchange) throws IOException {
        return form(exchange.getRequestURI().getRawQuery());
    }

    /** A JSON object body, or a form as an object. */
    static JSONObject body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        String text = out.toString("UTF-8").trim();
        try {
            return text.startsWith("{") ? new JSONObject(text) : form(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static JSONObject form(String text) throws IOException {
        JSONObject form = new JSONObject();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
        }
        return form;
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        reply(exchange, 302, "text/plain", new byte[0]);
    }

    static void send(HttpExchange exchange, int status, JSONObject json) throws IOException {
        reply(exchange, status, "application/json", json.toString().getBytes("UTF-8"));
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
