// Part of the stand-in for the app's REST server (stubs/server): routes requests to module handlers.
package voucherstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Router {
    public static final String BASE = "/voucher/api/v1/";
    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** A handler result that also sets the envelope's message (the app toasts it). */
    public record Msg(String message, Object data) {}

    private record Route(String method, String[] parts, Handler h, boolean open) {}
    private record Raw(String method, String prefix, RawHandler h) {}

    private final List<Route> routes = new ArrayList<>();
    private final List<Raw> raws = new ArrayList<>();
    private final Db db;

    Router(Db db) {
        this.db = db;
    }

    /** An enveloped route under BASE that needs a valid Bearer token. */
    public void add(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern.split("/"), h, false));
    }

    /** An enveloped route under BASE open without login. */
    public void addPublic(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern.split("/"), h, true));
    }

    /** A non-enveloped route for every path starting with absolutePathPrefix. */
    public void addRaw(String method, String absolutePathPrefix, RawHandler h) {
        raws.add(new Raw(method, absolutePathPrefix, h));
    }

    /** The user of the request's Bearer token, or null. */
    public JsonObject bearerUser(Req req) {
        return db.sessionUser(token(req));
    }

    static String token(Req req) {
        String a = req.header("Authorization");
        return a != null && a.startsWith("Bearer ") ? a.substring(7).trim() : null;
    }

    void dispatch(HttpExchange ex) throws IOException {
        try {
            Req req = new Req(ex, ex.getRequestBody().readAllBytes());
            // A raw route may sit under BASE too (erp/sales/cash-out answers without the envelope).
            if (req.path.startsWith(BASE) && raws.stream().noneMatch(r -> r.method.equals(req.method) && req.path.startsWith(r.prefix))) {
                api(req, ex);
                return;
            }
            for (Raw r : raws) {
                if (r.method.equals(req.method) && req.path.startsWith(r.prefix)) {
                    try {
                        synchronized (db) {
                            r.h.handle(req, ex);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        send(ex, 500, "text/plain; charset=utf-8", "server error".getBytes(StandardCharsets.UTF_8));
                    }
                    return;
                }
            }
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(Req req, HttpExchange ex) throws IOException {
        String[] parts = req.path.substring(BASE.length()).split("/");
        boolean pathKnown = false;
        for (Route r : routes) {
            if (!match(r.parts, parts, req, false)) continue;
            pathKnown = true;
            if (!r.method.equals(req.method)) continue;
            match(r.parts, parts, req, true);
            int status = 200;
            JsonObject env = new JsonObject();
            try {
                if (!r.open) {
                    req.user = bearerUser(req);
                    if (req.user == null) throw new ApiError(401, 401, "登录已过期，请重新登录");
                }
                Object data;
                synchronized (db) {
                    data = r.h.handle(req);
                }
                env.addProperty("code", 200);
                env.addProperty("message", data instanceof Msg m ? m.message() : "ok");
                env.add("data", GSON.toJsonTree(data instanceof Msg m ? m.data() : data));
            } catch (ApiError e) {
                status = e.httpStatus;
                env.addProperty("code", e.code);
                env.addProperty("message", e.getMessage());
                env.add("data", null);
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                env.addProperty("code", 500);
                env.addProperty("message", "服务器错误：" + e);
            }
            sendJson(ex, status, env);
            return;
        }
        JsonObject env = new JsonObject();
        env.addProperty("code", pathKnown ? 405 : 404);
        env.addProperty("message", pathKnown ? "方法不支持" : "接口不存在");
        sendJson(ex, pathKnown ? 405 : 404, env);
    }

    private static boolean match(String[] pat, String[] parts, Req req, boolean bind) {
        if (pat.length != parts.length) return false;
        for (int i = 0; i < pat.length; i++) {
            String p = pat[i];
            if (p.startsWith("{") && p.endsWith("}")) {
                if (parts[i].isEmpty()) return false;
                if (bind) req.pathParams.put(p.substring(1, p.length() - 1), Req.decode(parts[i]));
            } else if (!p.equals(parts[i])) {
                return false;
            }
        }
        return true;
    }

    public static void sendJson(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }
}
