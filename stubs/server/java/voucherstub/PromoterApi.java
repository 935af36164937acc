// Part of the stand-in for the app's REST server (stubs/server): promoters (commission, accruals,
// withdrawals), the promoter list for the scan screen's picker and promo code resolving.
package voucherstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class PromoterApi {
    /** Withdrawals whose amount is held back from the available balance. */
    static final Set<String> HELD = Set.of("pending", "approved");

    private PromoterApi() {}

    public static void register(Router r, Db db) {
        r.add("GET", "promoter/me", req -> {
            JsonObject p = me(db, req);
            JsonObject d = new JsonObject();
            for (String f : new String[]{"kind", "kind_label", "kind_desc", "promo_code", "payout", "notice"}) d.add(f, p.get(f));
            d.addProperty("store_name", Db.str(db.byId("stores", Db.str(p, "store_id")), "name"));
            JsonObject share = new JsonObject();
            String host = req.header("Host");
            share.addProperty("link", host == null ? null : "http://" + host + "/voucher/promo/" + Db.str(p, "promo_code"));
            d.add("share", share);
            JsonObject bal = balance(db, p);
            d.add("balance", bal);
            d.add("settled_total", bal.remove("settled_total"));
            return d;
        });

        r.add("GET", "promoter/me/accruals", req -> {
            List<JsonObject> list = mine(db, "promoter_accruals", me(db, req));
            JsonObject page = Db.page(list, req.queryInt("page", 1), req.queryInt("limit", 50));
            page.remove("page");
            page.remove("limit");
            return page;
        });

        r.add("GET", "promoter/me/withdraws", req -> {
            JsonObject d = new JsonObject();
            d.add("list", Router.GSON.toJsonTree(mine(db, "promoter_withdraws", me(db, req))));
            return d;
        });

        r.add("POST", "promoter/me/withdraw", req -> {
            JsonObject p = me(db, req);
            double amount = Db.dbl(req.json(), "amount", 0);
            if (!(amount > 0)) throw new ApiError(400, "请输入提现金额");
            amount = Math.round(amount * 100) / 100.0;
            double available = Db.dbl(balance(db, p), "available", 0);
            if (amount > available + 1e-9) throw new ApiError(400, String.format("可提现余额不足，当前最多可提 ¥%.2f", available));
            JsonObject w = new JsonObject();
            w.addProperty("id", db.newId("PW"));
            w.add("promoter_id", p.get("id"));
            w.addProperty("amount", amount);
            w.addProperty("status", "pending");
            w.addProperty("snapshot_at", Db.now());
            w.add("voucher_url", null);
            w.add("review_note", null);
            w.add("reviewed_at", null);
            w.addProperty("created_at", Db.now());
            db.table("promoter_withdraws").add(w);
            return new Router.Msg("提现申请已提交，等待审核", w);
        });

        r.add("POST", "promoter/me/withdraw/{id}/cancel", req -> {
            JsonObject w = withdraw(db, req);
            if (!"pending".equals(Db.str(w, "status"))) throw new ApiError(409, 409, "只有待审核的提现可以撤销");
            w.addProperty("status", "cancelled");
            return new Router.Msg("已撤销，金额已退回可提现余额", w);
        });

        r.add("POST", "promoter/me/withdraw/{id}/voucher", req -> {
            JsonObject w = withdraw(db, req);
            String url = StoreApi.trim(Db.str(req.json(), "voucher_url"));
            if (url == null) throw new ApiError(400, "请填写凭证地址");
            if (!"pending".equals(Db.str(w, "status"))) throw new ApiError(409, "只有待审核的提现可以补充凭证");
            w.addProperty("voucher_url", url);
            return new Router.Msg("凭证已提交", w);
        });

        r.add("GET", "promoters", req -> {
            String enabled = req.query("enabled");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : db.table("promoters")) {
                if (!db.inScope(req.user, Db.str(p, "store_id"))) continue;
                if ("true".equals(enabled) && !Db.bool(p, "enabled", false)) continue;
                JsonObject row = new JsonObject();
                for (String f : new String[]{"id", "promo_code", "payout_name", "enabled", "status"}) row.add(f, p.get(f));
                JsonObject u = db.byId("users", Db.str(p, "user_id"));
                JsonObject user = new JsonObject();
                user.addProperty("name", Db.str(u, "real_name"));
                user.addProperty("username", Db.str(u, "username"));
                row.add("user", user);
                JsonObject bal = balance(db, p);
                bal.remove("settled_total");
                row.add("balance", bal);
                list.add(row);
            }
            JsonObject page = Db.page(list, req.queryInt("page", 1), req.queryInt("limit", 100));
            page.remove("page");
            page.remove("limit");
            return page;
        });

        r.add("GET", "promoters/resolve", req -> {
            JsonObject p = active(db, byCode(db, req.query("code")));
            JsonObject d = new JsonObject();
            d.addProperty("valid", p != null);
            if (p != null) {
                d.add("promoter_id", p.get("id"));
                d.add("promo_code", p.get("promo_code"));
                d.addProperty("promoter_name", Db.str(db.byId("users", Db.str(p, "user_id")), "real_name"));
            }
            return d;
        });
    }

    /** The promoter record of the logged-in account; others are refused (the mine tab then hides the entry). */
    static JsonObject me(Db db, Req req) {
        for (JsonObject p : db.table("promoters")) {
            if (Db.str(req.user, "id").equals(Db.str(p, "user_id")) && Db.bool(p, "enabled", false)) return p;
        }
        throw new ApiError(404, "当前账号不是推广员");
    }

    static List<JsonObject> mine(Db db, String table, JsonObject p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : db.table(table)) if (Db.str(p, "id").equals(Db.str(o, "promoter_id"))) out.add(0, o);
        return out;
    }

    static JsonObject withdraw(Db db, Req req) {
        JsonObject p = me(db, req);
        JsonObject w = db.byId("promoter_withdraws", req.pathParam("id"));
        if (w == null || !Db.str(p, "id").equals(Db.str(w, "promoter_id"))) throw new ApiError(404, "提现记录不存在");
        return w;
    }

    /**
     * CommissionBalance plus settled_total: credited accruals (available/settled) minus paid-out and
     * held withdrawals give the available amount; pending accruals are not yet credited.
     */
    static JsonObject balance(Db db, JsonObject p) {
        double credited = 0, pending = 0, held = 0, paid = 0;
        for (JsonObject a : mine(db, "promoter_accruals", p)) {
            String s = Db.str(a, "status");
            if ("available".equals(s) || "settled".equals(s)) credited += Db.dbl(a, "amount", 0);
            else if ("pending".equals(s)) pending += Db.dbl(a, "amount", 0);
        }
        for (JsonObject w : mine(db, "promoter_withdraws", p)) {
            String s = Db.str(w, "status");
            if (HELD.contains(s)) held += Db.dbl(w, "amount", 0);
            else if ("paid".equals(s)) paid += Db.dbl(w, "amount", 0);
        }
        JsonObject b = new JsonObject();
        b.addProperty("balance", round(credited - paid));
        b.addProperty("pending", round(pending));
        b.addProperty("available", round(credited - paid - held));
        b.addProperty("settled_total", round(credited));
        return b;
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static JsonObject byCode(Db db, String code) {
        if (code == null || code.isBlank()) return null;
        for (JsonObject p : db.table("promoters")) if (code.trim().equalsIgnoreCase(Db.str(p, "promo_code"))) return p;
        return null;
    }

    static JsonObject active(Db db, JsonObject p) {
        return p != null && Db.bool(p, "enabled", false) && "active".equals(Db.str(p, "status")) ? p : null;
    }

    /** The promoter a registration names (a picked id wins over a typed code); a named but unusable one is refused. */
    static JsonObject forRegistration(Db db, String code, String id) {
        if (id != null && !id.isBlank()) {
            JsonObject p = active(db, db.byId("promoters", id));
            if (p == null) throw new ApiError(400, "所选推广人不存在或已停用");
            return p;
        }
        if (code == null || code.isBlank()) return null;
        JsonObject p = active(db, byCode(db, code));
        if (p == null) throw new ApiError(400, "推广码无效或已停用，请核对后再提交");
        return p;
    }
}
