// Part of the stand-in for the app's REST server (stubs/server): voucher batches and their codes.
package voucherstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class VoucherApi {
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");

    private VoucherApi() {}

    public static void register(Router r, Db db) {
        r.add("POST", "vouchers/generate", req -> {
            AuthApi.require(db, req, "issue_voucher");
            JsonObject b = req.json();
            double face = Db.dbl(b, "face_value", 0);
            int count = Db.num(b, "count", 0);
            String type = Db.str(b, "expire_type");
            String date = Db.str(b, "expire_date");
            if (face <= 0) throw new ApiError(400, "请输入正确的面值（大于 0）");
            if (count < 1 || count > 10000) throw new ApiError(400, "数量需在 1 ~ 10000 之间");
            if (!"fixed".equals(type) && !"permanent".equals(type)) throw new ApiError(400, "使用期限类型错误");
            if ("fixed".equals(type) && (date == null || !DATE.matcher(date).matches())) throw new ApiError(400, "请填写固定到期日（YYYY-MM-DD）");
            if (!"fixed".equals(type)) date = null;
            String name = Db.str(b, "batch_name");
            JsonObject batch = new JsonObject();
            String id = db.newId("VB");
            batch.addProperty("id", id);
            batch.addProperty("batch_no", batchNo("VB", id));
            batch.addProperty("batch_name", name == null || name.isBlank() ? null : name.trim());
            batch.addProperty("face_value", face);
            batch.addProperty("total_count", count);
            batch.addProperty("expire_type", type);
            batch.addProperty("expire_date", date);
            batch.addProperty("status", "active");
            batch.addProperty("created_at", Db.now());
            batch.addProperty("created_by", Db.str(req.user, "id"));
            setOwner(req.user, batch);
            db.table("voucher_batches").add(batch);
            for (String code : RedeemApi.newCodes(db, count)) {
                JsonObject v = new JsonObject();
                v.addProperty("id", db.newId("V"));
                v.addProperty("voucher_no", code);
                v.addProperty("batch_id", id);
                v.addProperty("face_value", face);
                v.addProperty("status", "unused");
                v.addProperty("expire_date", date);
                v.addProperty("created_at", Db.str(batch, "created_at"));
                db.table("vouchers").add(v);
            }
            JsonObject d = new JsonObject();
            d.addProperty("batch_id", id);
            d.addProperty("batch_no", Db.str(batch, "batch_no"));
            d.addProperty("total_count", count);
            d.addProperty("message", "已生成 " + count + " 张");
            return d;
        });

        r.add("GET", "vouchers/batches", req -> {
            List<JsonObject> out = new ArrayList<>();
            List<JsonObject> all = db.table("voucher_batches");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject b = all.get(i);
                if ("recycled".equals(Db.str(b, "status")) || !visible(db, req.user, b)) continue;
                JsonObject c = b.deepCopy();
                int redeemed = 0;
                for (JsonObject v : codes(db, Db.str(b, "id"))) if ("redeemed".equals(Db.str(v, "status"))) redeemed++;
                c.addProperty("verified_count", redeemed);
                out.add(c);
            }
            return Db.page(out, req.queryInt("page", 1), req.queryInt("limit", 50));
        });

        r.add("PUT", "vouchers/batches/{id}", req -> {
            AuthApi.require(db, req, "issue_voucher");
            JsonObject b = batch(db, req);
            String name = Db.str(req.json(), "batch_name");
            if (name == null || name.isBlank()) throw new ApiError(400, "名称不能为空");
            b.addProperty("batch_name", name.trim());
            return new Router.Msg("修改成功", b);
        });

        r.add("DELETE", "vouchers/batches/{id}", req -> {
            AuthApi.require(db, req, "issue_voucher");
            JsonObject b = batch(db, req);
            int moved = 0;
            for (JsonObject v : codes(db, Db.str(b, "id"))) {
                if (!"unused".equals(Db.str(v, "status"))) continue;
                v.addProperty("status", "recycled");
                v.addProperty("recycled_at", Db.now());
                moved++;
            }
            b.addProperty("status", "recycled");
            return new Router.Msg("已移入回收站（" + moved + " 张未核销券）", null);
        });

        r.add("POST", "vouchers/assign-partner", req -> assign(db, req, "voucher_batches"));
    }

    /** The owner fields of a new batch: admin's is the platform's, a partner's its own, others' their store's. */
    static void setOwner(JsonObject user, JsonObject batch) {
        String role = Db.str(user, "role");
        batch.addProperty("partner_id", "admin".equals(role) ? null : Db.str(user, "partner_id"));
        batch.addProperty("assign_store_id", "admin".equals(role) || "partner".equals(role) ? null : Db.str(user, "store_id"));
    }

    static boolean visible(Db db, JsonObject user, JsonObject batch) {
        return db.sees(user, Db.str(batch, "assign_store_id"), Db.str(batch, "partner_id"));
    }

    /** A batch number from the day and the batch id, e.g. VB20240501-1001. */
    static String batchNo(String prefix, String id) {
        return prefix + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "-" + id.replaceAll("\\D", "");
    }

    static List<JsonObject> codes(Db db, String batchId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : db.table("vouchers")) if (batchId.equals(Db.str(v, "batch_id"))) out.add(v);
        return out;
    }

    private static JsonObject batch(Db db, Req req) {
        JsonObject b = db.byId("voucher_batches", req.pathParam("id"));
        if (b == null || "recycled".equals(Db.str(b, "status")) || !visible(db, req.user, b)) throw new ApiError(404, "批次不存在");
        return b;
    }

    /**
     * Hands batches to a store (store_id), or takes them back (store_id null): to the platform for
     * admin, to the partner's own level for a partner. Shared with lottery/assign-partner.
     */
    static Object assign(Db db, Req req, String table) {
        String role = req.role();
        if (!"admin".equals(role) && !"partner".equals(role)) throw new ApiError(403, "仅平台或合伙人可下放");
        JsonObject in = req.json();
        String storeId = Db.str(in, "store_id");
        JsonObject store = storeId == null ? null : db.byId("stores", storeId);
        if (storeId != null && (store == null || !db.inScope(req.user, storeId))) throw new ApiError(404, "门店不存在");
        JsonElement ids = in.get("batch_ids");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().isEmpty()) throw new ApiError(400, "请选择批次");
        List<JsonObject> batches = new ArrayList<>();
        for (JsonElement e : ids.getAsJsonArray()) {
            JsonObject b = db.byId(table, e.getAsString());
            if (b == null || "recycled".equals(Db.str(b, "status")) || !visible(db, req.user, b)) throw new ApiError(404, "批次不存在");
            batches.add(b);
        }
        for (JsonObject b : batches) {
            b.addProperty("assign_store_id", storeId);
            b.addProperty("partner_id", store != null ? Db.str(store, "partner_id") : "admin".equals(role) ? null : Db.str(req.user, "partner_id"));
        }
        return new Router.Msg(store != null ? "已下放到" + Db.str(store, "name") : "已收回", null);
    }
}
