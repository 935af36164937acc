// Part of the stand-in for the app's REST server (stubs/server): stores, staff, partners, stall location
// and the stores' WeChat code images (uploaded as multipart, kept in memory, served under /voucher/uploads/wx/).
package voucherstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StoreApi {
    static final String WX_PATH = "/voucher/uploads/wx/";
    static final String[] STORE_FIELDS = {"name", "code", "category", "contact", "phone", "address", "manager_name", "sort", "status"};
    static final Set<String> MANAGERS = Set.of("admin", "partner");

    private StoreApi() {}

    public static void register(Router r, Db db) {
        // ---- stores ----
        r.add("GET", "stores", req -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject s : db.table("stores")) {
                if (!db.inScope(req.user, Db.str(s, "id"))) continue;
                JsonObject c = s.deepCopy();
                c.addProperty("staff_count", staffCount(db, Db.str(s, "id")));
                list.add(c);
            }
            list.sort(Comparator.comparingInt(s -> Db.num(s, "sort", 0)));
            return Db.page(list, req.queryInt("page", 1), req.queryInt("limit", 200));
        });

        r.add("POST", "stores", req -> {
            requireManager(req);
            JsonObject s = new JsonObject();
            s.addProperty("id", db.newId("S"));
            applyStore(s, req.json());
            s.addProperty("partner_id", "partner".equals(req.role()) ? Db.str(req.user, "partner_id") : null);
            db.table("stores").add(s);
            return s;
        });

        r.add("PUT", "stores/{id}", req -> {
            requireManager(req);
            JsonObject s = store(db, req);
            applyStore(s, req.json());
            return s;
        });

        r.add("PATCH", "stores/{id}/status", req -> {
            requireManager(req);
            JsonObject s = store(db, req);
            s.addProperty("status", Db.num(req.json(), "status", 1) == 0 ? 0 : 1);
            return s;
        });

        r.add("DELETE", "stores/{id}", req -> {
            requireManager(req);
            JsonObject s = store(db, req);
            int n = staffCount(db, Db.str(s, "id"));
            if (n > 0) throw new ApiError(409, "该门店下还有 " + n + " 名员工，请先改派后再删除");
            db.table("stores").remove(s);
            return new JsonObject();
        });

        // ---- staff ----
        r.add("GET", "staff", req -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject u : db.table("users")) if (seesUser(db, req.user, u)) list.add(AuthApi.publicUser(u));
            return Db.page(list, req.queryInt("page", 1), req.queryInt("limit", 200));
        });

        r.add("POST", "staff", req -> {
            requireManager(req);
            JsonObject b = req.json();
            String username = trim(Db.str(b, "username"));
            String password = Db.str(b, "password");
            if (username == null) throw new ApiError(400, "账号不能为空");
            if (password == null || password.length() < 6) throw new ApiError(400, "初始密码至少 6 位");
            String role = checkRole(req, Db.str(b, "role"));
            uniqueUsername(db, username, null);
            JsonObject u = new JsonObject();
            u.addProperty("id", db.newId("U"));
            u.addProperty("username", username);
            u.addProperty("password", password);
            u.addProperty("real_name", Db.str(b, "real_name"));
            u.addProperty("role", role);
            String store = Db.str(b, "store_id");
            if (store != null && !db.inScope(req.user, store)) throw new ApiError(403, "无权把账号分配到该门店");
            boolean partner = "partner".equals(req.role());
            u.addProperty("store_id", store != null ? store : partner ? Db.str(req.user, "store_id") : null);
            String pid = partner ? Db.str(req.user, "partner_id") : Db.str(b, "partner_id");
            u.addProperty("partner_id", pid == null && "partner".equals(role) ? Db.str(u, "id") : pid);
            u.addProperty("phone", Db.str(b, "phone"));
            u.addProperty("status", 1);
            u.addProperty("created_at", Db.now());
            db.table("users").add(u);
            return AuthApi.publicUser(u);
        });

        r.add("PUT", "staff/{id}", req -> {
            requireManager(req);
            JsonObject u = user(db, req);
            JsonObject b = req.json();
            String username = trim(Db.str(b, "username"));
            if (username != null) {
                uniqueUsername(db, username, Db.str(u, "id"));
                u.addProperty("username", username);
            }
            String password = Db.str(b, "password");
            if (password != null && !password.isEmpty()) {
                if (password.length() < 6) throw new ApiError(400, "密码至少 6 位");
                u.addProperty("password", password);
            }
            if (b.has("role") && !b.get("role").isJsonNull() && !b.get("role").getAsString().equals(Db.str(u, "role"))) {
                u.addProperty("role", checkRole(req, Db.str(b, "role")));
            }
            for (String f : new String[]{"real_name", "phone"}) if (b.has(f)) u.add(f, b.get(f));
            String store = Db.str(b, "store_id");
            if (store != null) {
                if (!db.inScope(req.user, store)) throw new ApiError(403, "无权把账号分配到该门店");
                u.addProperty("store_id", store);
            }
            if (b.has("is_active") && !b.get("is_active").isJsonNull()) {
                boolean on = Db.bool(b, "is_active", true);
                if (!on && Db.str(u, "id").equals(Db.str(req.user, "id"))) throw new ApiError(400, "不能停用自己的账号");
                u.remove("is_active");
                u.addProperty("status", on ? 1 : 0);
            }
            return AuthApi.publicUser(u);
        });

        r.add("DELETE", "staff/{id}", req -> {
            requireManager(req);
            JsonObject u = user(db, req);
            if (Db.str(u, "id").equals(Db.str(req.user, "id"))) throw new ApiError(400, "不能删除自己的账号");
            db.table("users").remove(u);
            return new JsonObject();
        });

        r.add("GET", "staff/partners", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject u : db.table("users")) {
                String role = Db.str(u, "role");
                if (!MANAGERS.contains(role) || !Db.isActive(u)) continue;
                JsonObject p = new JsonObject();
                String pid = Db.str(u, "partner_id");
                p.addProperty("id", "partner".equals(role) && pid != null ? pid : Db.str(u, "id"));
                p.addProperty("username", Db.str(u, "username"));
                p.addProperty("real_name", Db.str(u, "real_name"));
                list.add(p);
            }
            return list;
        });

        // ---- stall location ----
        r.addPublic("GET", "stall-location/public/current", req -> db.meta("stall_location"));

        r.add("POST", "stall-location", req -> {
            if (!MANAGERS.contains(req.role())) throw new ApiError(403, 403, "仅管理员/合伙人可修改门店地址");
            String address = trim(Db.str(req.json(), "address"));
            if (address == null) throw new ApiError(400, "请填写门店地址");
            JsonObject loc = db.meta("stall_location");
            loc.addProperty("address", address);
            loc.addProperty("updated_by", Db.str(req.user, "real_name") != null ? Db.str(req.user, "real_name") : Db.str(req.user, "username"));
            loc.addProperty("updated_at", Db.now());
            return loc;
        });

        // ---- store WeChat codes ----
        Map<String, byte[]> images = new HashMap<>();

        r.add("GET", "stores/my-wx", req -> {
            JsonArray list = new JsonArray();
            JsonObject mine = null;
            for (JsonObject s : db.table("stores")) {
                if (!db.inScope(req.user, Db.str(s, "id"))) continue;
                JsonObject it = new JsonObject();
                for (String f : new String[]{"id", "name", "code", "partner_id"}) it.add(f, s.get(f));
                it.add("status", s.get("status"));
                for (String f : new String[]{"personal_url", "group_url", "personal_tip", "group_tip"}) {
                    it.addProperty(f, Db.str(s, f) == null ? "" : Db.str(s, f));
                }
                it.addProperty("updated_at", Db.str(s, "wx_updated_at"));
                list.add(it);
                if (Db.str(s, "id").equals(Db.str(req.user, "store_id"))) mine = it;
            }
            JsonObject d = new JsonObject();
            d.addProperty("can_edit", MANAGERS.contains(req.role()));
            d.addProperty("role", req.role());
            d.add("list", list);
            d.add("store", mine);
            return d;
        });

        r.add("POST", "stores/{id}/wx/upload", req -> {
            JsonObject s = wxStore(db, req);
            String kind = wxKind(req);
            byte[] img = multipartFile(req);
            if (img == null || img.length == 0) throw new ApiError(400, 400, "请选择要上传的图片（字段 file）");
            String ext = imageExt(img);
            if (ext == null) throw new ApiError(415, 415, "只支持 PNG、JPG、GIF、WEBP 图片");
            String old = Db.str(s, kind + "_url");
            if (old != null) images.remove(old);
            String url = WX_PATH + Db.str(s, "id") + "_" + kind + "_" + db.newId("") + "." + ext;
            images.put(url, img);
            s.addProperty(kind + "_url", url);
            s.addProperty("wx_updated_at", Db.now());
            JsonObject d = new JsonObject();
            d.addProperty("url", url);
            d.addProperty("kind", kind);
            return d;
        });

        r.add("DELETE", "stores/{id}/wx", req -> {
            JsonObject s = wxStore(db, req);
            String kind = wxKind(req);
            String old = Db.str(s, kind + "_url");
            if (old != null) images.remove(old);
            s.remove(kind + "_url");
            s.addProperty("wx_updated_at", Db.now());
            return new JsonObject();
        });

        r.addRaw("GET", WX_PATH, (req, ex) -> {
            byte[] img = images.get(req.path);
            if (img == null) {
                Router.send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String ext = req.path.substring(req.path.lastIndexOf('.') + 1);
            Router.send(ex, 200, "image/" + ("jpg".equals(ext) ? "jpeg" : ext), img);
        });
    }

    static void requireManager(Req req) {
        if (!MANAGERS.contains(req.role())) throw new ApiError(403, "无权限：仅管理员/合伙人可操作");
    }

    static String trim(String s) {
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }

    static int staffCount(Db db, String storeId) {
        int n = 0;
        for (JsonObject u : db.table("users")) if (storeId.equals(Db.str(u, "store_id"))) n++;
        return n;
    }

    static JsonObject store(Db db, Req req) {
        JsonObject s = db.byId("stores", req.pathParam("id"));
        if (s == null || !db.inScope(req.user, Db.str(s, "id"))) throw new ApiError(404, "门店不存在");
        return s;
    }

    /** Copies the StoreRequest fields that were sent; the name may not be empty. */
    static void applyStore(JsonObject s, JsonObject b) {
        if (b.has("name") || !s.has("name")) {
            String name = trim(Db.str(b, "name"));
            if (name == null) throw new ApiError(400, "门店名称不能为空");
            b.addProperty("name", name);
        }
        for (String f : STORE_FIELDS) if (b.has(f)) s.add(f, b.get(f));
        if (!s.has("status")) s.addProperty("status", 1);
    }

    /** Admin sees every account; others those of their stores, a partner also its partner's. */
    static boolean seesUser(Db db, JsonObject me, JsonObject u) {
        if ("admin".equals(Db.str(me, "role"))) return true;
        if (Db.str(me, "id").equals(Db.str(u, "id"))) return true;
        if ("admin".equals(Db.str(u, "role"))) return false;
        String store = Db.str(u, "store_id");
        if (store != null && !store.isEmpty()) return db.inScope(me, store);
        return "partner".equals(Db.str(me, "role")) && Db.str(me, "partner_id") != null
                && Db.str(me, "partner_id").equals(Db.str(u, "partner_id"));
    }

    static JsonObject user(Db db, Req req) {
        JsonObject u = db.byId("users", req.pathParam("id"));
        if (u == null || !seesUser(db, req.user, u)) throw new ApiError(404, "账号不存在");
        if ("partner".equals(req.role()) && MANAGERS.contains(Db.str(u, "role")) && !u.equals(req.user)) {
            throw new ApiError(403, "无权修改该账号");
        }
        return u;
    }

    /** Only admin may give the admin or partner role; a partner gives finance or staff. */
    static String checkRole(Req req, String role) {
        Set<String> allowed = "admin".equals(req.role())
                ? Set.of("admin", "partner", "finance", "staff", "submerchant") : Set.of("finance", "staff");
        if (role == null || !allowed.contains(role)) throw new ApiError(403, "无权分配该角色");
        return role;
    }

    static void uniqueUsername(Db db, String username, String exceptId) {
        for (JsonObject u : db.table("users")) {
            if (username.equals(Db.str(u, "username")) && !Db.str(u, "id").equals(exceptId)) {
                throw new ApiError(409, "账号 " + username + " 已存在");
            }
        }
    }

    /** A store the caller may edit the codes of; refusals carry an HTTP error status, which the raw OkHttp caller checks. */
    static JsonObject wxStore(Db db, Req req) {
        if (!MANAGERS.contains(req.role())) throw new ApiError(403, 403, "无权限：仅管理员/合伙人可更换门店微信码");
        JsonObject s = db.byId("stores", req.pathParam("id"));
        if (s == null || !db.inScope(req.user, Db.str(s, "id"))) throw new ApiError(404, 404, "门店不存在");
        return s;
    }

    static String wxKind(Req req) {
        String kind = req.query("kind");
        if (!"personal".equals(kind) && !"group".equals(kind)) throw new ApiError(400, 400, "kind 只能是 personal 或 group");
        return kind;
    }

    /** The bytes of the multipart/form-data part named "file", or null. */
    static byte[] multipartFile(Req req) {
        String type = req.contentType == null ? "" : req.contentType;
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!type.startsWith("multipart/form-data") || !m.find()) return null;
        // ISO-8859-1 maps every byte to one char and back, so the body can be cut as text.
        String body = new String(req.body, StandardCharsets.ISO_8859_1);
        String delim = "--" + m.group(1);
        for (String part : body.split(Pattern.quote(delim))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).matches("(?is).*content-disposition:[^\r\n]*\\bname=\"file\".*")) continue;
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    static String imageExt(byte[] b) {
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "png";
        if (b.length > 3 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8) return "jpg";
        if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "gif";
        if (b.length > 12 && b[0] == 'R' && b[1] == 'I' && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') return "webp";
        return null;
    }
}
