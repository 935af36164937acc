// Part of the stand-in for the app's REST server (stubs/server): redeem, lookup, offline sync and offline code list.
package voucherstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class RedeemApi {
    private static final String ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom RND = new SecureRandom();

    private RedeemApi() {}

    public static void register(Router r, Db db) {
        r.add("POST", "redeem/lookup", req -> {
            Found f = check(db, req.user, Db.str(req.json(), "code"));
            JsonObject d = new JsonObject();
            d.addProperty("found", true);
            d.addProperty("type", f.type);
            d.addProperty("status", "unused");
            d.add("item", item(db, req.user, f));
            return d;
        });

        r.add("POST", "redeem", req -> {
            Found f = check(db, req.user, Db.str(req.json(), "code"));
            markRedeemed(db, req.user, f, Db.str(req.json(), "device_info"), "online");
            JsonObject d = new JsonObject();
            d.addProperty("found", true);
            d.addProperty("type", f.type);
            d.addProperty("status", "redeemed");
            d.addProperty("success", true);
            d.addProperty("message", "核销成功");
            d.add("item", item(db, req.user, f));
            return d;
        });

        r.add("POST", "redeem/sync", req -> {
            JsonElement recs = req.json().get("records");
            int synced = 0, skipped = 0;
            if (recs != null && recs.isJsonArray()) {
                for (JsonElement e : recs.getAsJsonArray()) {
                    JsonObject rec = e.getAsJsonObject();
                    Found f = find(db, Db.str(rec, "code"));
                    if (f == null || !"unused".equals(status(f)) || !mayRedeem(db, req.user, f)) { skipped++; continue; }
                    markRedeemed(db, req.user, f, Db.str(rec, "device_info"), "offline");
                    synced++;
                }
            }
            JsonObject d = new JsonObject();
            d.addProperty("synced", synced);
            d.addProperty("skipped", skipped);
            return d;
        });

        r.add("GET", "redeem/offline-db", req -> {
            int days = req.queryInt("days", 30);
            LocalDateTime since = days > 0 ? LocalDateTime.now().minusDays(days) : null;
            JsonArray vouchers = new JsonArray(), lottery = new JsonArray(), gifts = new JsonArray();
            for (String[] t : new String[][]{{"voucher", "vouchers"}, {"lottery", "lottery_labels"}, {"gift", "gift_coupons"}}) {
                for (JsonObject rec : db.table(t[1])) {
                    Found f = new Found(t[0], rec);
                    if (!"unused".equals(status(f)) || !mayRedeem(db, req.user, f)) continue;
                    LocalDateTime at = time(Db.str(rec, "created_at"));
                    if (since != null && at != null && at.isBefore(since)) continue;
                    JsonObject o = new JsonObject();
                    switch (f.type) {
                        case "voucher" -> {
                            o.addProperty("voucher_no", Db.str(rec, "voucher_no"));
                            o.addProperty("face_value", Db.dbl(rec, "face_value", 0));
                            o.addProperty("expire_date", Db.str(rec, "expire_date"));
                            vouchers.add(o);
                        }
                        case "lottery" -> {
                            o.addProperty("code", Db.str(rec, "code"));
                            o.addProperty("serial", Db.str(rec, "serial"));
                            lottery.add(o);
                        }
                        default -> {
                            o.addProperty("coupon_no", Db.str(rec, "coupon_no"));
                            o.addProperty("face_value", Db.dbl(rec, "face_value", 0));
                            o.addProperty("expire_date", Db.str(rec, "expire_date"));
                            gifts.add(o);
                        }
                    }
                }
            }
            JsonObject d = new JsonObject();
            d.add("vouchers", vouchers);
            d.add("lottery", lottery);
            d.add("gift_coupons", gifts);
            return d;
        });
    }

    /** A code found in one of the three code tables. */
    record Found(String type, JsonObject rec) {}

    static Found find(Db db, String code) {
        if (code == null || code.isBlank()) return null;
        String c = code.trim();
        for (JsonObject v : db.table("vouchers")) if (c.equalsIgnoreCase(Db.str(v, "voucher_no"))) return new Found("voucher", v);
        for (JsonObject l : db.table("lottery_labels")) if (c.equalsIgnoreCase(Db.str(l, "code"))) return new Found("lottery", l);
        for (JsonObject g : db.table("gift_coupons")) if (c.equalsIgnoreCase(Db.str(g, "coupon_no"))) return new Found("gift", g);
        return null;
    }

    /** Owning store and partner of a code: its batch's assignment, or a gift coupon's (or its customer's) store. */
    static String[] owner(Db db, Found f) {
        if ("gift".equals(f.type)) {
            String store = Db.str(f.rec, "store_id");
            if (store == null) store = Db.str(db.byId("customers", Db.str(f.rec, "customer_id")), "store_id");
            return new String[]{store, null};
        }
        JsonObject b = db.byId("voucher".equals(f.type) ? "voucher_batches" : "lottery_batches", Db.str(f.rec, "batch_id"));
        return new String[]{Db.str(b, "assign_store_id"), Db.str(b, "partner_id")};
    }

    /** Platform codes (no store, no partner) redeem anywhere; others only in the owner's scope. */
    static boolean mayRedeem(Db db, JsonObject user, Found f) {
        String[] o = owner(db, f);
        return (o[0] == null && o[1] == null) || db.sees(user, o[0], o[1]);
    }

    /** unused, redeemed, expired or recycled, whatever the table calls them. */
    static String status(Found f) {
        String s = Db.str(f.rec, "status");
        if ("redeemed".equals(s) || "used".equals(s)) return "redeemed";
        if ("recycled".equals(s) || "void".equals(s)) return "recycled";
        String exp = Db.str(f.rec, "expire_date");
        boolean past;
        try {
            past = exp != null && exp.length() >= 10 && LocalDate.parse(exp.substring(0, 10)).isBefore(LocalDate.now());
        } catch (RuntimeException e) {
            past = false;
        }
        return "expired".equals(s) || past ? "expired" : "unused";
    }

    /** The code, if the user may redeem it now; otherwise the refusal the app shows. */
    static Found check(Db db, JsonObject user, String code) {
        Found f = find(db, code);
        if (f == null) throw new ApiError(404, "未找到该券（无效券码）");
        if (!mayRedeem(db, user, f)) throw new ApiError(423, 423, "该券不属于当前门店");
        switch (status(f)) {
            case "redeemed" -> {
                String at = Db.str(f.rec, "gift".equals(f.type) ? "used_at" : "redeemed_at");
                throw new ApiError(409, at == null ? "该券已核销" : "该券已核销（" + at + "）");
            }
            case "expired" -> throw new ApiError(410, "该券已过期");
            case "recycled" -> throw new ApiError(410, "该券已作废");
            default -> { }
        }
        return f;
    }

    /** Marks the code redeemed at its owner store (else the caller's) and stores the redeem log. */
    static void markRedeemed(Db db, JsonObject user, Found f, String device, String source) {
        String now = Db.now();
        String store = owner(db, f)[0];
        if (store == null) store = Db.str(user, "store_id");
        f.rec.addProperty("status", "gift".equals(f.type) ? "used" : "redeemed");
        f.rec.addProperty("gift".equals(f.type) ? "used_at" : "redeemed_at", now);
        f.rec.addProperty("redeem_store_id", store);
        f.rec.addProperty("redeemed_by", Db.str(user, "id"));
        JsonObject log = new JsonObject();
        log.addProperty("id", db.newId("RL"));
        log.addProperty("code", code(f));
        log.addProperty("type", f.type);
        log.addProperty("store_id", store);
        log.addProperty("user_id", Db.str(user, "id"));
        log.addProperty("operator", Db.str(user, "real_name"));
        log.addProperty("device_info", device);
        log.addProperty("source", source);
        log.addProperty("redeemed_at", now);
        db.table("redeem_logs").add(log);
    }

    static String code(Found f) {
        return Db.str(f.rec, switch (f.type) { case "voucher" -> "voucher_no"; case "lottery" -> "code"; default -> "coupon_no"; });
    }

    /** The item as RedeemItem reads it. */
    static JsonObject item(Db db, JsonObject user, Found f) {
        JsonObject it = new JsonObject();
        it.addProperty("code", code(f));
        String store = owner(db, f)[0];
        if (store == null) store = Db.str(user, "store_id");
        it.addProperty("store_name", Db.str(db.byId("stores", store), "name"));
        it.addProperty("redeemed_at", Db.str(f.rec, "gift".equals(f.type) ? "used_at" : "redeemed_at"));
        if ("lottery".equals(f.type)) {
            it.addProperty("serial", Db.str(f.rec, "serial"));
            it.addProperty("prize_tier", Db.str(f.rec, "prize_tier"));
            it.addProperty("prize_name", Db.str(f.rec, "prize_name"));
        } else {
            it.addProperty("voucher_no", code(f));
            it.addProperty("face_value", Db.dbl(f.rec, "face_value", 0));
            it.add("verified_at", it.get("redeemed_at"));
            if ("gift".equals(f.type)) it.addProperty("prize_name", Db.str(f.rec, "title"));
        }
        return it;
    }

    /** n new codes, unique over vouchers, lottery labels and gift coupons. */
    static List<String> newCodes(Db db, int n) {
        Set<String> used = new HashSet<>();
        for (JsonObject v : db.table("vouchers")) used.add(Db.str(v, "voucher_no"));
        for (JsonObject l : db.table("lottery_labels")) used.add(Db.str(l, "code"));
        for (JsonObject g : db.table("gift_coupons")) used.add(Db.str(g, "coupon_no"));
        List<String> out = new ArrayList<>();
        while (out.size() < n) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 10; i++) sb.append(ALPHABET.charAt(RND.nextInt(ALPHABET.length())));
            if (used.add(sb.toString())) out.add(sb.toString());
        }
        return out;
    }

    static LocalDateTime time(String s) {
        try {
            return s == null || s.length() < 19 ? null : LocalDateTime.parse(s.substring(0, 19), Db.TIME);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
