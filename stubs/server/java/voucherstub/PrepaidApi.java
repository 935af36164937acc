// Part of the stand-in for the app's REST server (stubs/server): the prepaid center of the customer whose
// phone the logged-in account carries (profile, plans, self-service orders, wallet logs, coupons) and
// customers/register from the scan screen's registration card.
package voucherstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

public final class PrepaidApi {
    private PrepaidApi() {}

    public static void register(Router r, Db db) {
        r.add("GET", "prepaid/me", req -> {
            JsonObject p = new JsonObject();
            String phone = StoreApi.trim(Db.str(req.user, "phone"));
            JsonObject c = phone == null ? null : byPhone(db, phone);
            p.addProperty("bound", phone != null);
            p.addProperty("exists", c != null);
            if (c == null) return p;
            p.addProperty("balance", Db.dbl(c, "balance", 0));
            p.addProperty("points", Db.num(c, "points", 0));
            p.addProperty("level", Db.num(c, "level", 0));
            JsonObject m = c.has("membership") && c.get("membership").isJsonObject() ? c.getAsJsonObject("membership") : null;
            long days = m == null ? -1 : remainDays(Db.str(m, "expired_at"));
            if (days >= 0) {
                JsonObject mem = m.deepCopy();
                mem.addProperty("remain_days", days);
                p.add("membership", mem);
            }
            JsonArray pending = new JsonArray();
            for (JsonObject o : mine(db, "recharge_orders", c)) {
                int remain = Db.num(o, "gift_physical_qty", 0) - Db.num(o, "physical_claimed", 0);
                if (!"paid".equals(Db.str(o, "status")) || remain <= 0) continue;
                JsonObject it = new JsonObject();
                it.add("id", o.get("id"));
                it.add("order_no", o.get("order_no"));
                it.add("gift_physical_name", o.get("gift_physical_name"));
                it.addProperty("remain", remain);
                it.add("note", o.get("gift_physical_note"));
                it.add("paid_at", o.get("paid_at"));
                pending.add(it);
            }
            p.add("physical_pending", pending);
            int unused = 0;
            for (JsonObject g : mine(db, "gift_coupons", c)) if ("unused".equals(RedeemApi.status(new RedeemApi.Found("gift", g)))) unused++;
            p.addProperty("unused_coupons", unused);
            return p;
        });

        r.add("GET", "prepaid/plans", req -> enabled(db, "recharge_plans"));

        r.add("GET", "prepaid/membership-plans", req -> enabled(db, "membership_plans"));

        r.add("POST", "prepaid/recharge-orders", req -> {
            JsonObject c = customer(db, req);
            JsonObject plan = plan(db, "recharge_plans", req);
            JsonObject o = order(db, c, plan, req, "CZ");
            o.addProperty("pay_amount", Db.dbl(plan, "amount", 0));
            for (String f : new String[]{"gift_balance", "gift_coupon_qty", "gift_physical_name", "gift_physical_qty", "gift_physical_note"}) {
                o.add(f, plan.get(f));
            }
            o.addProperty("physical_claimed", 0);
            db.table("recharge_orders").add(o);
            return o;
        });

        r.add("GET", "prepaid/recharge-orders", req -> rows(req, mine(db, "recharge_orders", customer(db, req))));

        r.add("POST", "prepaid/recharge-orders/{id}/cancel", req -> {
            JsonObject c = customer(db, req);
            JsonObject o = db.byId("recharge_orders", req.pathParam("id"));
            // The app judges this call by its HTTP status, so refusals carry one.
            if (o == null || !Db.str(c, "id").equals(Db.str(o, "customer_id"))) throw new ApiError(404, 404, "订单不存在");
            if (!"pending".equals(Db.str(o, "status"))) throw new ApiError(409, 409, "只有待付款的订单可以取消");
            o.addProperty("status", "cancelled");
            o.addProperty("cancelled_at", Db.now());
            return new Router.Msg("订单已取消", o);
        });

        r.add("GET", "prepaid/wallet-logs", req -> rows(req, mine(db, "wallet_logs", customer(db, req))));

        r.add("POST", "prepaid/membership-orders", req -> {
            JsonObject c = customer(db, req);
            JsonObject plan = plan(db, "membership_plans", req);
            JsonObject o = order(db, c, plan, req, "HY");
            for (String f : new String[]{"price", "duration_days", "gift_coupon_qty"}) o.add(f, plan.get(f));
            o.add("started_at", null);
            o.add("expired_at", null);
            db.table("membership_orders").add(o);
            return o;
        });

        r.add("GET", "prepaid/coupons", req -> {
            String status = req.query("status");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : mine(db, "gift_coupons", customer(db, req))) {
                JsonObject c = g.deepCopy();
                String st = RedeemApi.status(new RedeemApi.Found("gift", g));
                c.addProperty("status", switch (st) { case "redeemed" -> "used"; case "recycled" -> "void"; default -> st; });
                if (!c.has("source") || c.get("source").isJsonNull()) c.addProperty("source", "");
                if (status == null || status.isEmpty() || status.equals(Db.str(c, "status"))) out.add(c);
            }
            return rows(req, out);
        });

        r.add("POST", "customers/register", req -> {
            JsonObject b = req.json();
            String name = StoreApi.trim(Db.str(b, "name"));
            String phone = StoreApi.trim(Db.str(b, "phone"));
            String code = StoreApi.trim(Db.str(b, "code"));
            double amount = Db.dbl(b, "amount", 0);
            if (name == null) throw new ApiError(400, "请填写姓名");
            if (phone == null || !phone.matches("1\\d{10}")) throw new ApiError(400, "手机号格式不正确（11 位，1 开头）");
            if (!(amount > 0)) throw new ApiError(400, "消费金额不正确");
            RedeemApi.Found f = RedeemApi.find(db, code);
            if (f == null) throw new ApiError(404, "未找到该券码，无法登记");
            if (!"redeemed".equals(RedeemApi.status(f))) throw new ApiError(400, "该码尚未核销，请先核销再登记");
            for (JsonObject g : db.table("registrations")) {
                if (RedeemApi.code(f).equals(Db.str(g, "code"))) throw new ApiError(409, "该码已登记过，不能重复登记");
            }
            JsonObject promoter = PromoterApi.forRegistration(db, Db.str(b, "promoter_code"), Db.str(b, "promoter_id"));

            JsonObject c = byPhone(db, phone);
            boolean isNew = c == null;
            if (isNew) {
                c = new JsonObject();
                c.addProperty("id", db.newId("C"));
                c.addProperty("phone", phone);
                c.addProperty("balance", 0.0);
                c.addProperty("points", 0);
                c.addProperty("level", 1);
                c.addProperty("total_spend", 0.0);
                c.addProperty("redeem_count", 0);
                c.addProperty("store_id", Db.str(req.user, "store_id"));
                c.addProperty("created_at", Db.now());
                if (promoter != null) c.add("promoter_id", promoter.get("id"));
                db.table("customers").add(c);
            }
            c.addProperty("name", name);
            int tickets = Math.max(1, (int) Math.ceil(amount / 20.0));
            double balance = Math.round((Db.dbl(c, "balance", 0) + 1) * 100) / 100.0;
            c.addProperty("balance", balance);
            c.addProperty("total_spend", Math.round((Db.dbl(c, "total_spend", 0) + amount) * 100) / 100.0);
            c.addProperty("redeem_count", Db.num(c, "redeem_count", 0) + 1);

            JsonObject log = new JsonObject();
            log.addProperty("id", db.newId("WL"));
            log.add("customer_id", c.get("id"));
            log.addProperty("type", "recharge_gift");
            log.addProperty("amount", 1.0);
            log.addProperty("balance", balance);
            log.addProperty("remark", "登记赠送余额");
            log.addProperty("created_at", Db.now());
            db.table("wallet_logs").add(log);

            JsonObject reg = new JsonObject();
            reg.addProperty("id", db.newId("RG"));
            reg.addProperty("code", RedeemApi.code(f));
            reg.add("customer_id", c.get("id"));
            reg.addProperty("amount", amount);
            reg.addProperty("tickets", tickets);
            reg.add("promoter_id", promoter == null ? null : promoter.get("id"));
            reg.addProperty("store_id", Db.str(req.user, "store_id"));
            reg.add("user_id", req.user.get("id"));
            reg.addProperty("created_at", Db.now());
            db.table("registrations").add(reg);

            JsonObject brief = new JsonObject();
            for (String k : new String[]{"id", "name", "phone", "redeem_count", "total_spend"}) brief.add(k, c.get(k));
            brief.addProperty("wallet_balance", balance);
            brief.addProperty("is_new", isNew);
            JsonObject d = new JsonObject();
            d.add("customer", brief);
            d.addProperty("tickets", tickets);
            d.addProperty("amount", amount);
            return new Router.Msg("登记成功，奖票 +" + tickets + " 张", d);
        });
    }

    static JsonObject byPhone(Db db, String phone) {
        for (JsonObject c : db.table("customers")) if (phone.equals(Db.str(c, "phone"))) return c;
        return null;
    }

    /** The caller's customer record; refused without a phone or a record. */
    static JsonObject customer(Db db, Req req) {
        String phone = StoreApi.trim(Db.str(req.user, "phone"));
        if (phone == null) throw new ApiError(400, "该账号没有登记手机号");
        JsonObject c = byPhone(db, phone);
        if (c == null) throw new ApiError(404, "该手机号还没有会员档案，请先到门店登记");
        return c;
    }

    /** Rows of a table that belong to the customer, newest first. */
    static List<JsonObject> mine(Db db, String table, JsonObject c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : db.table(table)) if (Db.str(c, "id").equals(Db.str(o, "customer_id"))) out.add(0, o);
        return out;
    }

    static JsonArray enabled(Db db, String table) {
        JsonArray a = new JsonArray();
        for (JsonObject p : db.table(table)) if (Db.bool(p, "enabled", true)) a.add(p);
        return a;
    }

    static JsonObject plan(Db db, String table, Req req) {
        JsonObject p = db.byId(table, Db.str(req.json(), "plan_id"));
        if (p == null || !Db.bool(p, "enabled", true)) throw new ApiError(404, "方案不存在或已下架");
        return p;
    }

    /** A new pending self-service order of the customer for a plan. */
    static JsonObject order(Db db, JsonObject c, JsonObject plan, Req req, String prefix) {
        JsonObject o = new JsonObject();
        String id = db.newId(prefix);
        o.addProperty("id", id);
        o.addProperty("order_no", prefix + Db.now().replaceAll("\\D", "").substring(0, 8) + id.substring(prefix.length()));
        o.add("customer_id", c.get("id"));
        o.add("plan_id", plan.get("id"));
        o.add("plan_name", plan.get("name"));
        o.addProperty("status", "pending");
        o.add("phone", c.get("phone"));
        o.add("name", c.get("name"));
        o.add("remark", req.json().get("remark"));
        o.addProperty("created_at", Db.now());
        return o;
    }

    /** OrderListData: total, page, page_size, rows. */
    static JsonObject rows(Req req, List<JsonObject> all) {
        int page = Math.max(1, req.queryInt("page", 1));
        int size = Math.max(1, req.queryInt("page_size", 20));
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) rows.add(all.get(i));
        JsonObject d = new JsonObject();
        d.addProperty("total", all.size());
        d.addProperty("page", page);
        d.addProperty("page_size", size);
        d.add("rows", rows);
        return d;
    }

    /** Whole days until the date, or -1 when past or unreadable. */
    static long remainDays(String expiredAt) {
        try {
            long d = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(expiredAt.substring(0, 10)));
            return d < 0 ? -1 : d;
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
