// Stand-in for the Galvera API server's upload endpoints (see the class comment).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Galvera API server's upload endpoints, part of GalveraApiServer. POST /sessions
 * opens (or, for a known id, answers again) a session for the posted files; PUT
 * /sessions/<id>/files?identifier=<file> stores the body at the offset its Content-Range names
 * ("bytes a-b/N"; none means the whole file from 0); a range of "*" only asks what is held. A file
 * holding all N bytes answers 200 with its record, otherwise 308 with "Range: bytes=0-<last held>".
 * refuseUploadsWith makes every later PUT answer that status instead.
 */
public class GalveraUploads {
    private static final Pattern RANGE = Pattern.compile("bytes (\\*|(\\d+)-\\d+)/(\\d+)");

    private static final class Upload {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        long total = -1;
    }

    private final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
    private final Map<String, Upload> files = new ConcurrentHashMap<>();
    private volatile long cutAfter = -1;
    private volatile int refuseWith;

    GalveraUploads(HttpServer server) {
        server.createContext("/sessions", this::sessions);
    }

    /** The next upload body that reaches this many bytes is cut there: the connection closes unanswered. */
    public void cutNextUploadAfter(long bytes) {
        cutAfter = bytes;
    }

    /** Every later upload PUT is answered with this status (its body is read and dropped). */
    public void refuseUploadsWith(int status) {
        refuseWith = status;
    }

    /** The bytes held for a file of a session, or null if none came. */
    public byte[] file(String sessionId, String identifier) {
        Upload upload = files.get(sessionId + "/" + identifier);
        return upload == null ? null : upload.bytes.toByteArray();
    }

    private void sessions(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        try {
            if (path.length == 2 && "POST".equals(exchange.getRequestMethod())) {
                JSONObject posted = GalveraAccounts.body(exchange);
                if (!posted.has("id") || posted.optJSONArray("files") == null) {
                    GalveraAccounts.send(exchange, 400, new JSONObject().put("error", "id and files are needed"));
                    return;
                }
                JSONObject session = sessions.get(posted.getString("id"));
                if (session == null) {
                    session = posted.put("status", "open");
                    sessions.put(posted.getString("id"), session);
                }
                GalveraAccounts.send(exchange, 200, session);
            } else if (path.length == 4 && "files".equals(path[3]) && "PUT".equals(exchange.getRequestMethod())) {
                upload(exchange, path[2], GalveraAccounts.query(exchange).optString("identifier"));
            } else {
                GalveraAccounts.send(exchange, 404, new JSONObject().put("error", "no such endpoint"));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void upload(HttpExchange exchange, String id, String identifier) throws IOException, JSONException {
        if (refuseWith != 0) {
            while (exchange.getRequestBody().read(new byte[8192]) > 0) {
            }
            GalveraAccounts.send(exchange, refuseWith, new JSONObject().put("error", "refused"));
            return;
        }
        JSONObject session = sessions.get(id);
        JSONArray names = session == null ? new JSONArray() : session.getJSONArray("files");
        boolean named = false;
        for (int i = 0; i < names.length(); i++) {
            named |= identifier.equals(names.getString(i));
        }
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        Matcher m = RANGE.matcher(range == null ? "" : range);
        if (!named || (range != null && !m.matches())) {
            GalveraAccounts.send(exchange, named ? 400 : 404, new JSONObject().put("error", named ? "bad Content-Range" : "no such file"));
            return;
        }
        Upload upload = files.computeIfAbsent(id + "/" + identifier, k -> new Upload());
        synchronized (upload) {
            if (range != null) {
                upload.total = Long.parseLong(m.group(3));
            }
            if (range == null || m.group(2) != null) {
                long start = range == null ? 0 : Long.parseLong(m.group(2));
                if (start > upload.bytes.size()) {
                    GalveraAccounts.send(exchange, 416, new JSONObject().put("error", "bytes before " + start + " are missing"));
                    return;
                }
                ByteArrayOutputStream kept = new ByteArrayOutputStream();
                kept.write(upload.bytes.toByteArray(), 0, (int) start);
                upload.bytes = kept;
                InputStream in = exchange.getRequestBody();
                byte[] buf = new byte[8192];
                long cut = cutAfter;
                for (int n, count = 0; (n = in.read(buf, 0, (int) (cut < 0 ? buf.length : Math.min(buf.length, cut - count)))) > 0; ) {
                    kept.write(buf, 0, n);
                    if ((count += n) == cut) {
                        cutAfter = -1;
                        exchange.close();
                        return;
                    }
                }
                if (range == null) {
                    upload.total = kept.size();
                }
            }
            long held = upload.bytes.size();
            if (held == upload.total) {
                GalveraAccounts.send(exchange, 200, new JSONObject().put("session", id).put("identifier", identifier).put("size", held));
            } else {
                if (held > 0) {
                    exchange.getResponseHeaders().set("Range", "bytes=0-" + (held - 1));
                }
                GalveraAccounts.reply(exchange, 308, "text/plain", new byte[0]);
            }
        }
    }
}
