// Part of the stand-in for the app's REST server (stubs/server): all state, in memory, seeded from seed.json.
package voucherstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class Db {
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, JsonObject> metas = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final AtomicLong seq = new AtomicLong(1000);

    Db(Path seed) throws IOException {
        JsonObject root = JsonParser.parseString(Files.readString(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            if (e.getValue().isJsonArray()) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement el : e.getValue().getAsJsonArray()) rows.add(el.getAsJsonObject());
                tables.put(e.getKey(), rows);
            } else if (e.getValue().isJsonObject()) {
                metas.put(e.getKey(), e.getValue().getAsJsonObject());
            }
        }
    }

    /** Rows of a table; created empty on first use. Callers run under the Db lock (see Router). */
    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public synchronized JsonObject byId(String table, String id) {
        if (id == null) return null;
        for (JsonObject o : table(table)) if (id.equals(str(o, "id"))) return o;
        return null;
    }

    /** A top-level object of seed.json (e.g. "rbac"); created empty on first use. */
    public synchronized JsonObject meta(String key) {
        return metas.computeIfAbsent(key, k -> new JsonObject());
    }

    public String newId(String prefix) {
        return prefix + seq.incrementAndGet();
    }

    // ---- sessions ----

    public synchronized String login(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, str(user, "id"));
        return token;
    }

    public synchronized void logout(String token) {
        if (token != null) sessions.remove(token);
    }

    /** The user of a live token, or null. */
    public synchronized JsonObject sessionUser(String token) {
        if (token == null) return null;
        JsonObject u = byId("users", sessions.get(token));
        return u != null && isActive(u) ? u : null;
    }

    // ---- role scope ----

    /**
     * Store ids the user may see, or null for all (admin). Partner: its partner_id's stores;
     * others: their own store, else their partner's stores.
     */
    public synchronized Set<String> storeScope(JsonObject user) {
        String role = str(user, "role");
        if ("admin".equals(role)) return null;
        Set<String> ids = new LinkedHashSet<>();
        String store = str(user, "store_id");
        String partner = str(user, "partner_id");
        if ("partner".equals(role) || store == null || store.isEmpty()) {
            if (partner != null && !partner.isEmpty()) {
                for (JsonObject s : table("stores")) if (partner.equals(str(s, "partner_id"))) ids.add(str(s, "id"));
            }
        }
        if (!"partner".equals(role) && store != null && !store.isEmpty()) ids.add(store);
        return ids;
    }

    public boolean inScope(JsonObject user, String storeId) {
        Set<String> s = storeScope(user);
        return s == null || (storeId != null && s.contains(storeId));
    }

    /**
     * Whether the user sees a record owned by a store and/or partner: admin all; a store's record
     * when the store is in scope; a partner-level record (no store) to users of that partner.
     * Platform records (neither) only to admin.
     */
    public boolean sees(JsonObject user, String storeId, String partnerId) {
        if ("admin".equals(str(user, "role"))) return true;
        if (storeId != null && !storeId.isEmpty()) return inScope(user, storeId);
        return partnerId != null && !partnerId.isEmpty() && partnerId.equals(str(user, "partner_id"));
    }

    // ---- small JSON helpers ----

    public static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public static int num(JsonObject o, String k, int def) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return def;
        try {
            return (int) Math.round(e.getAsDouble());
        } catch (RuntimeException ex) {
            return def;
        }
    }

    public static double dbl(JsonObject o, String k, double def) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return def;
        try {
            return e.getAsDouble();
        } catch (RuntimeException ex) {
            return def;
        }
    }

    public static boolean bool(JsonObject o, String k, boolean def) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return def;
        if (e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean();
        String s = e.getAsString();
        return !(s.equals("0") || s.equals("false") || s.isEmpty());
    }

    /** A user or store is active unless its status/is_active says otherwise. */
    public static boolean isActive(JsonObject o) {
        if (o.has("is_active")) return bool(o, "is_active", true);
        return bool(o, "status", true);
    }

    public static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** A copy of the record without the given fields (e.g. password). */
    public static JsonObject without(JsonObject o, String... fields) {
        JsonObject c = o.deepCopy();
        for (String f : fields) c.remove(f);
        return c;
    }

    public static JsonObject page(List<?> all, int page, int limit) {
        JsonObject r = new JsonObject();
        JsonArray list = new JsonArray();
        int from = limit <= 0 ? 0 : Math.max(0, (page - 1) * limit);
        int to = limit <= 0 ? all.size() : Math.min(all.size(), from + limit);
        for (int i = from; i < to; i++) list.add(Router.GSON.toJsonTree(all.get(i)));
        r.add("list", list);
        r.addProperty("total", all.size());
        r.addProperty("page", page);
        r.addProperty("limit", limit);
        return r;
    }
}
