// Part of the stand-in for the app's REST server (stubs/server): dashboard figures from the issued and redeemed codes in scope.
package voucherstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DashboardApi {
    private DashboardApi() {}

    /** One voucher or lottery label: when issued, when redeemed (null if not) and whether the caller sees each. */
    private record Row(boolean lottery, LocalDateTime issuedAt, boolean issuedSeen, LocalDateTime redeemedAt,
                       boolean redeemedSeen, double face, String redeemStore) {
        boolean issuedIn(LocalDate from, LocalDate to) {
            return issuedSeen && issuedAt != null && in(issuedAt, from, to);
        }

        boolean redeemedIn(LocalDate from, LocalDate to) {
            return redeemedSeen && redeemedAt != null && in(redeemedAt, from, to);
        }

        private static boolean in(LocalDateTime t, LocalDate from, LocalDate to) {
            LocalDate d = t.toLocalDate();
            return (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
        }
    }

    public static void register(Router r, Db db) {
        r.add("GET", "dashboard/kpi", req -> {
            int issued = 0, redeemed = 0, lIssued = 0, lRedeemed = 0;
            double fIssued = 0, fRedeemed = 0;
            for (Row w : rows(db, req.user)) {
                if (w.issuedIn(null, null)) { if (w.lottery) lIssued++; else { issued++; fIssued += w.face; } }
                if (w.redeemedIn(null, null)) { if (w.lottery) lRedeemed++; else { redeemed++; fRedeemed += w.face; } }
            }
            Set<String> partners = new LinkedHashSet<>();
            int stores = 0;
            for (JsonObject s : db.table("stores")) {
                if (!Db.isActive(s) || !db.inScope(req.user, Db.str(s, "id"))) continue;
                stores++;
                if (Db.str(s, "partner_id") != null) partners.add(Db.str(s, "partner_id"));
            }
            JsonObject d = new JsonObject();
            d.addProperty("issued_total", issued);
            d.addProperty("redeemed_total", redeemed);
            d.addProperty("redeem_rate", String.format("%.1f%%", issued == 0 ? 0.0 : redeemed * 100.0 / issued));
            d.addProperty("face_value_issued", fIssued);
            d.addProperty("face_value_redeemed", fRedeemed);
            d.addProperty("lottery_issued", lIssued);
            d.addProperty("lottery_redeemed", lRedeemed);
            d.addProperty("active_stores", stores);
            d.addProperty("active_partners", partners.size());
            return d;
        });

        r.add("GET", "dashboard/trend", req -> {
            int range = Math.max(1, Math.min(366, req.queryInt("range", 7)));
            String gran = "week".equals(req.query("granularity")) ? "week" : "day";
            boolean lottery = "lottery".equals(req.query("metric"));
            int step = "week".equals(gran) ? 7 : 1;
            LocalDate today = LocalDate.now();
            List<Row> rows = rows(db, req.user);
            JsonArray points = new JsonArray();
            for (LocalDate from = today.minusDays(range - 1); !from.isAfter(today); from = from.plusDays(step)) {
                LocalDate to = from.plusDays(step - 1);
                int issued = 0, redeemed = 0;
                for (Row w : rows) {
                    if (w.lottery != lottery) continue;
                    if (w.issuedIn(from, to)) issued++;
                    if (w.redeemedIn(from, to)) redeemed++;
                }
                JsonObject p = new JsonObject();
                p.addProperty("date", from.toString());
                p.addProperty("issued", issued);
                p.addProperty("redeemed", redeemed);
                points.add(p);
            }
            JsonObject d = new JsonObject();
            d.addProperty("metric", lottery ? "lottery" : "coupon");
            d.addProperty("granularity", gran);
            d.add("points", points);
            return d;
        });

        r.add("GET", "dashboard/compare", req -> {
            String period = req.query("period") == null ? "week" : req.query("period");
            int n = switch (period) { case "month" -> 30; case "quarter" -> 90; default -> 7; };
            LocalDate today = LocalDate.now();
            List<Row> rows = rows(db, req.user);
            JsonObject cur = period(rows, today.minusDays(n - 1), today);
            JsonObject prev = period(rows, today.minusDays(2L * n - 1), today.minusDays(n));
            JsonObject delta = new JsonObject();
            for (String k : cur.keySet()) {
                double p = prev.get(k).getAsDouble();
                if (p > 0) delta.addProperty(k, Math.round((cur.get(k).getAsDouble() - p) * 1000 / p) / 10.0);
            }
            JsonObject d = new JsonObject();
            d.addProperty("period", period);
            d.add("current", cur);
            d.add("previous", prev);
            d.add("delta_pct", delta);
            return d;
        });

        r.add("GET", "dashboard/ranking", req -> {
            String by = req.query("by") == null ? "store" : req.query("by");
            if (!"store".equals(by)) throw new ApiError(400, "不支持的排名维度");
            Map<String, JsonObject> items = new LinkedHashMap<>();
            for (Row w : rows(db, req.user)) {
                if (!w.redeemedIn(null, null)) continue;
                String id = w.redeemStore == null ? "" : w.redeemStore;
                JsonObject it = items.computeIfAbsent(id, k -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", k);
                    String name = Db.str(db.byId("stores", k), "name");
                    o.addProperty("name", name != null ? name : k.isEmpty() ? "平台" : k);
                    o.addProperty("count", 0);
                    o.addProperty("face_value", 0.0);
                    return o;
                });
                it.addProperty("count", it.get("count").getAsInt() + 1);
                it.addProperty("face_value", it.get("face_value").getAsDouble() + w.face);
            }
            List<JsonObject> list = new ArrayList<>(items.values());
            list.sort((a, b) -> a.get("count").getAsInt() != b.get("count").getAsInt()
                    ? b.get("count").getAsInt() - a.get("count").getAsInt()
                    : Double.compare(b.get("face_value").getAsDouble(), a.get("face_value").getAsDouble()));
            JsonArray arr = new JsonArray();
            for (JsonObject o : list.subList(0, Math.min(list.size(), Math.max(1, req.queryInt("limit", 10))))) arr.add(o);
            JsonObject d = new JsonObject();
            d.addProperty("by", by);
            d.add("items", arr);
            return d;
        });
    }

    private static JsonObject period(List<Row> rows, LocalDate from, LocalDate to) {
        int issued = 0, redeemed = 0, lottery = 0;
        double face = 0;
        for (Row w : rows) {
            if (!w.lottery && w.issuedIn(from, to)) issued++;
            if (w.redeemedIn(from, to)) {
                if (w.lottery) lottery++;
                else { redeemed++; face += w.face; }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("issued", issued);
        o.addProperty("redeemed", redeemed);
        o.addProperty("face_value", face);
        o.addProperty("lottery_redeemed", lottery);
        return o;
    }

    /**
     * Every voucher (not recycled) and lottery label. Issued codes count where the caller sees the
     * batch; redeemed ones also where they were redeemed at a store of the caller's scope.
     */
    private static List<Row> rows(Db db, JsonObject user) {
        List<Row> out = new ArrayList<>();
        for (String[] t : new String[][]{{"vouchers", "voucher_batches"}, {"lottery_labels", "lottery_batches"}}) {
            for (JsonObject c : db.table(t[0])) {
                if ("recycled".equals(Db.str(c, "status"))) continue;
                JsonObject b = db.byId(t[1], Db.str(c, "batch_id"));
                boolean seen = b != null && VoucherApi.visible(db, user, b);
                String store = Db.str(c, "redeem_store_id");
                boolean redeemedSeen = seen || (store != null && db.inScope(user, store));
                String issued = c.has("created_at") ? Db.str(c, "created_at") : Db.str(b, "created_at");
                out.add(new Row(t[0].startsWith("lottery"), RedeemApi.time(issued), seen,
                        RedeemApi.time(Db.str(c, "redeemed_at")), redeemedSeen, Db.dbl(c, "face_value", 0), store));
            }
        }
        return out;
    }
}
