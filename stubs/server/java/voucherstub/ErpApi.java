// Part of the stand-in for the app's REST server (stubs/server): the ERP part (products, barcode catalog,
// suppliers, warehouses, stock-in, and the weigh sale's cash-out, which answers without the envelope).
package voucherstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ErpApi {
    static final String[] PRODUCT_FIELDS = {"sku_id", "spu_id", "name", "unit", "barcode", "spec", "brand", "safe_stock"};

    private ErpApi() {}

    public static void register(Router r, Db db) {
        r.add("GET", "erp/products", req -> {
            String q = StoreApi.trim(req.query("q"));
            JsonArray a = new JsonArray();
            for (JsonObject p : db.table("products")) {
                if (q == null || contains(p, "name", q) || contains(p, "barcode", q) || contains(p, "sku_id", q)) a.add(p);
            }
            return a;
        });

        r.add("POST", "erp/products", req -> {
            AuthApi.require(db, req, "scan_product");
            JsonObject b = req.json();
            JsonObject p = new JsonObject();
            String id = db.newId("K");
            p.addProperty("id", id);
            p.addProperty("sku_id", id);
            p.addProperty("store_id", Db.str(req.user, "store_id"));
            p.addProperty("sell_by_weight", false);
            applyProduct(db, p, b);
            if (StoreApi.trim(Db.str(p, "sku_id")) == null) p.addProperty("sku_id", id);
            db.table("products").add(p);
            JsonObject d = new JsonObject();
            d.addProperty("id", id);
            return new Router.Msg("商品已创建", d);
        });

        r.add("PUT", "erp/products/{id}", req -> {
            AuthApi.require(db, req, "scan_product");
            JsonObject p = db.byId("products", req.pathParam("id"));
            if (p == null) throw new ApiError(404, "商品不存在");
            applyProduct(db, p, req.json());
            return new Router.Msg("商品已保存", p);
        });

        r.add("GET", "erp/products/meta", req -> {
            Set<String> categories = new LinkedHashSet<>(), brands = new LinkedHashSet<>();
            for (JsonObject p : db.table("products")) {
                if (Db.str(p, "category") != null) categories.add(Db.str(p, "category"));
                if (Db.str(p, "brand") != null) brands.add(Db.str(p, "brand"));
            }
            JsonObject d = new JsonObject();
            d.add("categories", Router.GSON.toJsonTree(categories));
            d.add("brands", Router.GSON.toJsonTree(brands));
            d.add("suppliers", Router.GSON.toJsonTree(db.table("suppliers")));
            d.add("products", Router.GSON.toJsonTree(db.table("products")));
            return d;
        });

        r.add("GET", "erp/catalog/barcode/{code}", req -> {
            JsonObject p = byBarcode(db, req.pathParam("code"));
            if (p == null) throw new ApiError(404, "条码库里没有这个条码");
            JsonObject d = new JsonObject();
            for (String f : new String[]{"name", "spec", "unit", "brand"}) d.add(f, p.get(f));
            return d;
        });

        r.add("GET", "erp/suppliers", req -> db.table("suppliers"));

        r.add("GET", "erp/warehouses", req -> {
            JsonArray a = new JsonArray();
            for (JsonObject w : db.table("warehouses")) if (db.inScope(req.user, Db.str(w, "store_id"))) a.add(w);
            return a;
        });

        r.add("POST", "erp/purchase/direct-inbound", req -> {
            AuthApi.require(db, req, "scan_product");
            JsonObject b = req.json();
            String supplier = Db.str(b, "supplier_id");
            if (find(db, "suppliers", "supplier_id", supplier) == null) throw new ApiError(400, "请选择供应商");
            List<JsonObject> items = items(db, req, b);
            for (JsonObject it : items) {
                JsonObject s = stock(db, Db.str(it, "skuId"), Db.str(it, "warehouseId"));
                s.addProperty("qty", round(Db.dbl(s, "qty", 0) + Db.dbl(it, "qty", 0), 3));
            }
            JsonObject in = new JsonObject();
            in.addProperty("id", db.newId("IN"));
            in.addProperty("supplier_id", supplier);
            in.add("items", Router.GSON.toJsonTree(items));
            in.add("remark", b.get("remark"));
            in.add("user_id", req.user.get("id"));
            in.addProperty("created_at", Db.now());
            db.table("inbounds").add(in);
            JsonObject d = new JsonObject();
            d.add("inbound_id", in.get("id"));
            return new Router.Msg("入库成功", d);
        });

        // No envelope: CashOutResult itself; refusals carry an HTTP error status and the same shape.
        r.addRaw("POST", Router.BASE + "erp/sales/cash-out", (req, ex) -> {
            req.user = r.bearerUser(req);
            try {
                if (req.user == null) throw new ApiError(401, 401, "登录已过期，请重新登录");
                AuthApi.require(db, req, "scan");
                JsonObject b = req.json();
                List<JsonObject> items = items(db, req, b);
                double amount = 0, profit = 0;
                for (JsonObject it : items) {
                    JsonObject p = find(db, "products", "sku_id", Db.str(it, "skuId"));
                    JsonObject s = find(db, "stock", "sku_id", Db.str(it, "skuId"), "warehouse_id", Db.str(it, "warehouseId"));
                    double qty = Db.dbl(it, "qty", 0), price = Db.dbl(it, "price", -1), left = Db.dbl(s, "qty", 0);
                    if (price < 0) throw new ApiError(400, "「" + Db.str(p, "name") + "」单价不正确");
                    if (left + 1e-9 < qty) {
                        throw new ApiError(400, "「" + Db.str(p, "name") + "」库存不足，仅剩 " + fmt(left) + (Db.str(p, "unit") == null ? "" : Db.str(p, "unit")));
                    }
                    double cost = Db.dbl(p, Db.bool(p, "sell_by_weight", false) ? "weight_cost" : "cost", 0);
                    amount += qty * price;
                    profit += qty * (price - cost);
                }
                for (JsonObject it : items) {
                    JsonObject s = stock(db, Db.str(it, "skuId"), Db.str(it, "warehouseId"));
                    s.addProperty("qty", round(Db.dbl(s, "qty", 0) - Db.dbl(it, "qty", 0), 3));
                }
                JsonObject sale = new JsonObject();
                sale.addProperty("id", db.newId("SO"));
                sale.addProperty("outbound_id", db.newId("OUT"));
                sale.add("items", Router.GSON.toJsonTree(items));
                sale.addProperty("amount", round(amount, 2));
                sale.addProperty("gross_profit", round(profit, 2));
                sale.addProperty("pay_method", Db.str(b, "pay_method") == null ? "现款" : Db.str(b, "pay_method"));
                sale.add("remark", b.get("remark"));
                sale.addProperty("store_id", Db.str(req.user, "store_id"));
                sale.add("user_id", req.user.get("id"));
                sale.addProperty("created_at", Db.now());
                db.table("sales").add(sale);
                JsonObject res = new JsonObject();
                res.addProperty("code", 200);
                res.addProperty("msg", "出售成功");
                res.add("order_id", sale.get("id"));
                res.add("outbound_id", sale.get("outbound_id"));
                res.add("amount", sale.get("amount"));
                res.add("gross_profit", sale.get("gross_profit"));
                Router.sendJson(ex, 200, res);
            } catch (ApiError e) {
                JsonObject res = new JsonObject();
                res.addProperty("code", e.code);
                res.addProperty("msg", e.getMessage());
                // No envelope: a refusal is a result with its own code and msg; only a lost session is HTTP 401.
                Router.sendJson(ex, e.httpStatus == 401 ? 401 : 200, res);
            }
        });
    }

    static boolean contains(JsonObject p, String f, String q) {
        String v = Db.str(p, f);
        return v != null && v.toLowerCase().contains(q.toLowerCase());
    }

    /** The first row whose fields equal the given values (key, value, key, value...), or null. */
    static JsonObject find(Db db, String table, String... kv) {
        rows:
        for (JsonObject o : db.table(table)) {
            for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] == null || !kv[i + 1].equals(Db.str(o, kv[i]))) continue rows;
            return o;
        }
        return null;
    }

    static JsonObject byBarcode(Db db, String code) {
        return code == null || code.isBlank() ? null : find(db, "products", "barcode", code.trim());
    }

    /** Copies the ProductPayload fields that were sent; the name may not be empty, a barcode and a SKU are unique. A refusal changes nothing. */
    static void applyProduct(Db db, JsonObject p, JsonObject b) {
        JsonObject n = p.deepCopy();
        for (String f : PRODUCT_FIELDS) {
            JsonElement v = b.get(f);
            if (v != null && !v.isJsonNull()) n.add(f, v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() ? Router.GSON.toJsonTree(v.getAsString().trim()) : v);
        }
        if (StoreApi.trim(Db.str(n, "name")) == null) throw new ApiError(400, "商品名称不能为空");
        String code = StoreApi.trim(Db.str(n, "barcode"));
        JsonObject other = byBarcode(db, code);
        if (other != null && other != p) throw new ApiError(409, "条码 " + code + " 已被「" + Db.str(other, "name") + "」使用");
        String sku = Db.str(n, "sku_id");
        other = sku == null ? null : find(db, "products", "sku_id", sku);
        if (other != null && other != p) throw new ApiError(409, "SKU " + sku + " 已被「" + Db.str(other, "name") + "」使用");
        for (String k : n.keySet()) p.add(k, n.get(k));
    }

    /** The request's items (skuId, warehouseId, qty, price), each naming a known product and a warehouse in scope. */
    static List<JsonObject> items(Db db, Req req, JsonObject b) {
        JsonElement arr = b.get("items");
        if (arr == null || !arr.isJsonArray() || arr.getAsJsonArray().isEmpty()) throw new ApiError(400, "没有商品明细");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr.getAsJsonArray()) {
            JsonObject it = e.getAsJsonObject();
            JsonObject p = find(db, "products", "sku_id", Db.str(it, "skuId"));
            if (p == null) throw new ApiError(400, "商品不存在：" + Db.str(it, "skuId"));
            JsonObject w = find(db, "warehouses", "warehouse_id", Db.str(it, "warehouseId"));
            if (w == null || !db.inScope(req.user, Db.str(w, "store_id"))) throw new ApiError(400, "仓库不存在或无权使用");
            double qty = Db.dbl(it, "qty", 0);
            if (!(qty > 0) || Double.isInfinite(qty)) {
                throw new ApiError(400, "「" + Db.str(p, "name") + "」" + (Db.bool(p, "sell_by_weight", false) ? "重量" : "数量") + "必须大于 0");
            }
            out.add(it);
        }
        return out;
    }

    /** The stock row of a product in a warehouse, created at 0. */
    static JsonObject stock(Db db, String sku, String warehouse) {
        JsonObject s = find(db, "stock", "sku_id", sku, "warehouse_id", warehouse);
        if (s != null) return s;
        s = new JsonObject();
        s.addProperty("sku_id", sku);
        s.addProperty("warehouse_id", warehouse);
        s.addProperty("qty", 0);
        db.table("stock").add(s);
        return s;
    }

    static double round(double v, int digits) {
        double f = Math.pow(10, digits);
        return Math.round(v * f) / f;
    }

    static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }
}
