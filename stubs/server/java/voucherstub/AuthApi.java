// Part of the stand-in for the app's REST server (stubs/server): auth/* and the rbac/matrix role permissions.
package voucherstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Set;

public final class AuthApi {
    /** The permission keys of RolePermRow, in the app's order. */
    static final String[] FEATURES = {"scan", "records", "data", "issue_voucher", "issue_lottery", "manage_users", "scan_product"};
    /** Rows the app shows as locked (always all on). */
    static final Set<String> LOCKED = Set.of("admin", "partner");

    private AuthApi() {}

    public static void register(Router r, Db db) {
        r.addPublic("POST", "auth/login", req -> {
            JsonObject b = req.json();
            String username = Db.str(b, "username");
            String password = Db.str(b, "password");
            if (username == null || username.isBlank() || password == null || password.isEmpty()) {
                throw new ApiError(400, "请输入账号和密码");
            }
            JsonObject user = null;
            for (JsonObject u : db.table("users")) if (username.trim().equals(Db.str(u, "username"))) user = u;
            if (user == null || !password.equals(Db.str(user, "password"))) throw new ApiError(401, "账号或密码错误");
            if (!Db.isActive(user)) throw new ApiError(403, "账号已停用，请联系管理员");
            JsonObject data = new JsonObject();
            data.addProperty("token", db.login(user));
            data.add("user", publicUser(user));
            data.add("permissions", permissions(db, Db.str(user, "role")));
            return data;
        });

        r.add("POST", "auth/logout", req -> {
            db.logout(Router.token(req));
            return new JsonObject();
        });

        r.add("GET", "rbac/matrix", req -> matrix(db));

        r.add("PUT", "rbac/matrix", req -> {
            if (!LOCKED.contains(req.role())) throw new ApiError(403, "无权限修改角色权限");
            JsonElement rows = req.json().get("roles");
            if (rows == null || !rows.isJsonArray()) throw new ApiError(400, "roles 不能为空");
            for (JsonElement el : rows.getAsJsonArray()) {
                JsonObject in = el.getAsJsonObject();
                String role = Db.str(in, "role");
                if (LOCKED.contains(role)) continue; // locked rows stay all on
                for (JsonObject row : rows(db)) {
                    if (!row.get("role").getAsString().equals(role)) continue;
                    for (String f : FEATURES) if (in.has(f)) row.addProperty(f, Db.bool(in, f, false));
                }
            }
            return matrix(db);
        });
    }

    /** Refuses the request unless the caller's role has the permission in the matrix. */
    static void require(Db db, Req req, String perm) {
        if (!Db.bool(permissions(db, req.role()), perm, false)) throw new ApiError(403, "当前角色无此权限");
    }

    /** The user record as the app's User/UserInfo read it, without the password. */
    static JsonObject publicUser(JsonObject u) {
        JsonObject c = Db.without(u, "password");
        c.addProperty("is_active", Db.isActive(u));
        return c;
    }

    static List<JsonObject> rows(Db db) {
        JsonObject m = db.meta("rbac");
        if (!m.has("roles")) m.add("roles", new JsonArray());
        List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : m.getAsJsonArray("roles")) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonArray matrix(Db db) {
        JsonArray a = new JsonArray();
        for (JsonObject row : rows(db)) {
            JsonObject c = row.deepCopy();
            if (LOCKED.contains(Db.str(c, "role"))) for (String f : FEATURES) c.addProperty(f, true);
            a.add(c);
        }
        return a;
    }

    /** Login's permissions: the role's row of the matrix (all off for an unknown role). */
    static JsonObject permissions(Db db, String role) {
        JsonObject p = new JsonObject();
        for (JsonElement e : matrix(db)) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("role").getAsString().equals(role)) {
                for (String f : FEATURES) p.addProperty(f, Db.bool(row, f, false));
                return p;
            }
        }
        for (String f : FEATURES) p.addProperty(f, false);
        return p;
    }
}
