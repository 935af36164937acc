// Part of the stand-in for the app's REST server (stubs/server): one parsed request.
package voucherstub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Req {
    public final String method;
    /** Full request path, e.g. /voucher/api/v1/stores/S1. */
    public final String path;
    public final byte[] body;
    public final String contentType;
    public JsonObject user;
    final Map<String, String> pathParams = new HashMap<>();
    final Map<String, String> query = new HashMap<>();
    private final HttpExchange ex;
    private JsonObject json;

    Req(HttpExchange ex, byte[] body) {
        this.ex = ex;
        this.method = ex.getRequestMethod().toUpperCase();
        this.path = ex.getRequestURI().getPath();
        this.body = body;
        this.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String part : raw.split("&")) {
                if (part.isEmpty()) continue;
                int i = part.indexOf('=');
                String k = i < 0 ? part : part.substring(0, i);
                String v = i < 0 ? "" : part.substring(i + 1);
                query.put(decode(k), decode(v));
            }
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    public String pathParam(String name) {
        return pathParams.get(name);
    }

    public String query(String name) {
        return query.get(name);
    }

    public int queryInt(String name, int def) {
        String v = query.get(name);
        try {
            return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    /** The request body parsed as a JSON object; {} when empty. */
    public JsonObject json() {
        if (json == null) {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            if (s.isEmpty()) {
                json = new JsonObject();
            } else {
                try {
                    json = JsonParser.parseString(s).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new ApiError(400, "请求格式错误");
                }
            }
        }
        return json;
    }

    /** The logged-in user's role, or null on public routes. */
    public String role() {
        return user == null ? null : Db.str(user, "role");
    }
}
