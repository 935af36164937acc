// Part of the stand-in for the app's REST server (stubs/server): the print text and the batch print pages.
package voucherstub;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

public final class PrintApi {
    private PrintApi() {}

    public static void register(Router r, Db db) {
        r.add("GET", "print-text", req -> {
            String scope = req.query("scope");
            if (!"voucher".equals(scope) && !"lottery".equals(scope)) throw new ApiError(400, "scope 应为 voucher 或 lottery");
            JsonObject d = new JsonObject();
            d.addProperty("text", Db.str(db.meta("print_text"), scope));
            return d;
        });

        // /voucher/print/{kind}/{batchId}?preview=0|1&token=... (opened in a browser, so the token is in the query)
        r.addRaw("GET", "/voucher/print/", (req, ex) -> {
            String[] p = req.path.substring("/voucher/print/".length()).split("/");
            JsonObject user = db.sessionUser(req.query("token"));
            if (user == null) {
                page(ex, 401, "登录已过期", "<p>登录已过期，请在 App 中重新登录后再打开打印页面。</p>");
                return;
            }
            String kind = p.length == 2 ? p[0] : "";
            JsonObject b = p.length == 2 ? db.byId("voucher".equals(kind) ? "voucher_batches" : "lottery".equals(kind) ? "lottery_batches" : "-", Req.decode(p[1])) : null;
            if (b == null || "recycled".equals(Db.str(b, "status")) || !VoucherApi.visible(db, user, b)) {
                page(ex, 404, "批次不存在", "<p>批次不存在或无权查看。</p>");
                return;
            }
            boolean preview = "1".equals(req.query("preview"));
            String text = Db.str(db.meta("print_text"), kind);
            StringBuilder sb = new StringBuilder();
            String name = Db.str(b, "voucher".equals(kind) ? "batch_name" : "name");
            sb.append("<h1>").append(esc(name != null ? name : Db.str(b, "batch_no"))).append(preview ? "（预览）" : "").append("</h1>");
            sb.append("<p class=\"meta\">批次号：").append(esc(Db.str(b, "batch_no")));
            if ("voucher".equals(kind)) {
                List<JsonObject> codes = VoucherApi.codes(db, Db.str(b, "id"));
                codes.removeIf(v -> "recycled".equals(Db.str(v, "status")));
                String exp = "fixed".equals(Db.str(b, "expire_type")) ? "有效期至 " + Db.str(b, "expire_date") : "长期有效";
                sb.append(" · 共 ").append(codes.size()).append(" 张</p><div class=\"cards\">");
                for (JsonObject v : codes) {
                    sb.append("<div class=\"card\"><div class=\"big\">¥").append(String.format("%.2f", Db.dbl(v, "face_value", 0)))
                            .append(" 代金券</div><div class=\"code\">").append(esc(Db.str(v, "voucher_no"))).append("</div><div>")
                            .append(esc(exp)).append("redeemed".equals(Db.str(v, "status")) ? " · 已核销" : "").append("</div>");
                    if (text != null && !text.isEmpty()) sb.append("<div class=\"text\">").append(esc(text)).append("</div>");
                    sb.append("</div>");
                }
            } else {
                List<JsonObject> labels = LotteryApi.labels(db, Db.str(b, "id"));
                sb.append(" · 共 ").append(labels.size()).append(" 张</p><div class=\"cards\">");
                for (JsonObject l : labels) {
                    sb.append("<div class=\"card\"><div class=\"big\">抽奖券 No.").append(esc(Db.str(l, "serial")))
                            .append("</div><div class=\"code\">").append(esc(Db.str(l, "code"))).append("</div><div>标签 ID：")
                            .append(esc(Db.str(l, "id"))).append("redeemed".equals(Db.str(l, "status")) ? " · 已核销" : "").append("</div>");
                    if (text != null && !text.isEmpty()) sb.append("<div class=\"text\">").append(esc(text)).append("</div>");
                    sb.append("</div>");
                }
            }
            sb.append("</div>");
            if (!preview) sb.append("<script>window.onload = function () { window.print(); };</script>");
            page(ex, 200, preview ? "打印预览" : "打印", sb.toString());
        });
    }

    private static void page(com.sun.net.httpserver.HttpExchange ex, int status, String title, String body) throws java.io.IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:16px}.meta{color:#666}"
                + ".cards{display:flex;flex-wrap:wrap;gap:8px}.card{border:1px dashed #999;padding:8px;width:220px}"
                + ".big{font-size:18px;font-weight:bold}.code{font-family:monospace;font-size:16px;margin:4px 0}"
                + ".text{color:#444;font-size:12px;margin-top:4px;white-space:pre-wrap}</style></head><body>" + body + "</body></html>";
        Router.send(ex, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
