// Part of the stand-in for the app's REST server (stubs/server): lottery batches, labels, label redeem and the prize pool.
package voucherstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LotteryApi {
    private LotteryApi() {}

    public static void register(Router r, Db db) {
        r.add("GET", "lottery/batches", req -> {
            List<JsonObject> out = new ArrayList<>();
            List<JsonObject> all = db.table("lottery_batches");
            for (int i = all.size() - 1; i >= 0; i--) {
                if (!VoucherApi.visible(db, req.user, all.get(i))) continue;
                // The list names each batch by its batch_id alone (LotteryBatch reads either key).
                JsonObject v = batchView(db, all.get(i));
                v.remove("id");
                out.add(v);
            }
            return Db.page(out, req.queryInt("page", 1), req.queryInt("limit", 50));
        });

        r.add("GET", "lottery/batches/{id}", req -> {
            JsonObject b = batch(db, req);
            int limit = req.queryInt("limit", 0);
            JsonArray labels = new JsonArray();
            for (JsonObject l : labels(db, Db.str(b, "id"))) {
                if (limit > 0 && labels.size() >= limit) break;
                labels.add(label(db, l));
            }
            JsonObject d = new JsonObject();
            d.add("batch", batchView(db, b));
            d.add("labels", labels);
            return d;
        });

        r.add("POST", "lottery/batches", req -> {
            AuthApi.require(db, req, "issue_lottery");
            JsonObject in = req.json();
            String mode = Db.str(in, "serial_mode");
            int total = Db.num(in, "total_count", 0);
            if (!"unique".equals(mode) && !"cycle".equals(mode)) throw new ApiError(400, "序列模式错误");
            if (total < 1 || total > 10000) throw new ApiError(400, "总数需在 1 ~ 10000 之间");
            List<String[]> slots = slots(in.get("prizes"), total);
            String id = db.newId("LB");
            JsonObject b = new JsonObject();
            b.addProperty("id", id);
            b.addProperty("batch_id", id);
            b.addProperty("batch_no", VoucherApi.batchNo("LT", id));
            String name = Db.str(in, "name");
            b.addProperty("name", name == null || name.isBlank() ? null : name.trim());
            b.addProperty("serial_mode", mode);
            int start = Db.num(in, "start_num", 0);
            if (start <= 0) start = "unique".equals(mode) ? nextUniqueSerial(db) : 1;
            b.addProperty("start_num", start);
            b.addProperty("total_count", total);
            b.add("prize_pool", in.get("prizes").deepCopy());
            b.addProperty("status", "active");
            b.addProperty("created_at", Db.now());
            b.addProperty("created_by", Db.str(req.user, "id"));
            VoucherApi.setOwner(req.user, b);
            db.table("lottery_batches").add(b);
            Collections.shuffle(slots);
            List<String> codes = RedeemApi.newCodes(db, total);
            for (int i = 0; i < total; i++) {
                JsonObject l = new JsonObject();
                l.addProperty("id", db.newId("L"));
                l.addProperty("code", codes.get(i));
                l.addProperty("serial", String.format("%06d", start + i));
                l.addProperty("prize_tier", slots.get(i)[0]);
                l.addProperty("prize_name", slots.get(i)[1]);
                l.addProperty("status", "pending");
                l.addProperty("redeemed_at", (String) null);
                l.addProperty("batch_id", id);
                l.addProperty("created_at", Db.str(b, "created_at"));
                db.table("lottery_labels").add(l);
            }
            return batchView(db, b);
        });

        r.add("PUT", "lottery/batches/{id}", req -> {
            AuthApi.require(db, req, "issue_lottery");
            JsonObject b = batch(db, req);
            JsonObject in = req.json();
            if (in.has("prizes") && !in.get("prizes").isJsonNull()) {
                List<JsonObject> ls = labels(db, Db.str(b, "id"));
                // Labels keep their prize while the new tiers still hold it; the rest take what is left.
                Map<String, Integer> quota = new LinkedHashMap<>();
                for (String[] s : slots(in.get("prizes"), ls.size())) quota.merge(s[0] + "\u0000" + s[1], 1, Integer::sum);
                List<JsonObject> moved = new ArrayList<>();
                for (JsonObject l : ls) {
                    String k = Db.str(l, "prize_tier") + "\u0000" + Db.str(l, "prize_name");
                    if (quota.getOrDefault(k, 0) > 0) quota.merge(k, -1, Integer::sum);
                    else moved.add(l);
                }
                for (JsonObject l : moved) {
                    if ("redeemed".equals(Db.str(l, "status"))) throw new ApiError(400, "已核销的标签不能更换奖项");
                }
                List<String> left = new ArrayList<>();
                quota.forEach((k, n) -> { for (int i = 0; i < n; i++) left.add(k); });
                Collections.shuffle(left);
                for (int i = 0; i < moved.size(); i++) {
                    String[] s = left.get(i).split("\u0000", 2);
                    moved.get(i).addProperty("prize_tier", s[0]);
                    moved.get(i).addProperty("prize_name", s[1]);
                }
                b.add("prize_pool", in.get("prizes").deepCopy());
            }
            if (in.has("name") && !in.get("name").isJsonNull()) {
                String name = in.get("name").getAsString().trim();
                b.addProperty("name", name.isEmpty() ? null : name);
            }
            return new Router.Msg("已保存", batchView(db, b));
        });

        r.add("DELETE", "lottery/batches/{id}", req -> {
            AuthApi.require(db, req, "issue_lottery");
            JsonObject b = batch(db, req);
            db.table("lottery_labels").removeIf(l -> Db.str(b, "id").equals(Db.str(l, "batch_id")));
            db.table("lottery_batches").remove(b);
            return new Router.Msg("删除成功", null);
        });

        r.add("POST", "lottery/redeem", req -> {
            String labelId = Db.str(req.json(), "label_id");
            RedeemApi.Found f;
            if (labelId != null && !labelId.isBlank()) {
                JsonObject l = db.byId("lottery_labels", labelId.trim());
                if (l == null) throw new ApiError(404, "标签不存在");
                f = RedeemApi.check(db, req.user, Db.str(l, "code"));
            } else {
                f = RedeemApi.check(db, req.user, Db.str(req.json(), "code"));
                if (!"lottery".equals(f.type())) throw new ApiError(400, "该码不是抽奖标签");
            }
            RedeemApi.markRedeemed(db, req.user, f, null, "online");
            JsonObject d = new JsonObject();
            d.addProperty("success", true);
            d.addProperty("message", "核销成功");
            d.add("label", label(db, f.rec()));
            return new Router.Msg("核销成功", d);
        });

        r.add("POST", "lottery/assign-partner", req -> {
            AuthApi.require(db, req, "issue_lottery");
            return VoucherApi.assign(db, req, "lottery_batches");
        });

        r.add("GET", "prize-pool", req -> {
            JsonObject d = new JsonObject();
            JsonArray list = new JsonArray();
            for (JsonObject p : db.table("prize_pool")) list.add(p);
            d.add("list", list);
            return d;
        });

        r.add("POST", "prize-pool", req -> {
            String name = Db.str(req.json(), "name");
            if (name == null || name.isBlank()) throw new ApiError(400, "奖品名称不能为空");
            for (JsonObject p : db.table("prize_pool")) if (name.trim().equals(Db.str(p, "name"))) throw new ApiError(409, "奖品已存在");
            JsonObject p = new JsonObject();
            p.addProperty("id", db.newId("PZ"));
            p.addProperty("name", name.trim());
            p.addProperty("sort", db.table("prize_pool").size() + 1);
            db.table("prize_pool").add(p);
            return new Router.Msg("已添加", p);
        });

        r.add("DELETE", "prize-pool/{id}", req -> {
            if (!db.table("prize_pool").removeIf(p -> req.pathParam("id").equals(Db.str(p, "id")))) throw new ApiError(404, "奖品不存在");
            return new Router.Msg("已删除", null);
        });
    }

    /** One (tier, name) slot per label from the request's prizes; their quantities must sum to total. */
    private static List<String[]> slots(JsonElement prizes, int total) {
        if (prizes == null || !prizes.isJsonArray() || prizes.getAsJsonArray().isEmpty()) throw new ApiError(400, "请至少添加一个奖项");
        int sum = 0;
        for (JsonElement e : prizes.getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            String name = Db.str(p, "name");
            if (name == null || name.isBlank()) throw new ApiError(400, "奖品名称不能为空");
            if (Db.num(p, "qty", 0) <= 0) throw new ApiError(400, "数量需大于 0");
            sum += Db.num(p, "qty", 0);
        }
        if (sum != total) throw new ApiError(400, "所有奖项数量之和(" + sum + ")必须等于总数(" + total + ")");
        List<String[]> out = new ArrayList<>();
        for (JsonElement e : prizes.getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            for (int i = 0; i < Db.num(p, "qty", 0); i++) out.add(new String[]{Db.str(p, "tier"), Db.str(p, "name").trim()});
        }
        return out;
    }

    private static int nextUniqueSerial(Db db) {
        int max = 0;
        for (JsonObject b : db.table("lottery_batches")) {
            if ("unique".equals(Db.str(b, "serial_mode"))) max = Math.max(max, Db.num(b, "start_num", 1) + Db.num(b, "total_count", 0) - 1);
        }
        return max + 1;
    }

    private static JsonObject batch(Db db, Req req) {
        JsonObject b = db.byId("lottery_batches", req.pathParam("id"));
        if (b == null || !VoucherApi.visible(db, req.user, b)) throw new ApiError(404, "批次不存在");
        return b;
    }

    static List<JsonObject> labels(Db db, String batchId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : db.table("lottery_labels")) if (batchId.equals(Db.str(l, "batch_id"))) out.add(l);
        return out;
    }

    /** The batch as LotteryBatch reads it, with its redeemed count. */
    private static JsonObject batchView(Db db, JsonObject b) {
        JsonObject c = b.deepCopy();
        int redeemed = 0;
        for (JsonObject l : labels(db, Db.str(b, "id"))) if ("redeemed".equals(Db.str(l, "status"))) redeemed++;
        c.addProperty("redeemed_count", redeemed);
        return c;
    }

    /** A label as LotteryLabel reads it, with its batch's number and name. */
    static JsonObject label(Db db, JsonObject l) {
        JsonObject c = l.deepCopy();
        JsonObject b = db.byId("lottery_batches", Db.str(l, "batch_id"));
        c.addProperty("batch_no", Db.str(b, "batch_no"));
        c.addProperty("batch_name", Db.str(b, "name"));
        return c;
    }
}
