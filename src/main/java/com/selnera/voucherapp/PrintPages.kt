package com.selnera.voucherapp

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import java.net.URI

/**
 * 打印页面：在系统浏览器中打开服务器上某批次的打印页。
 * kind is "voucher" or "lottery". print = false opens the preview (preview=1); the default opens
 * the page for printing (preview=0).
 */
object PrintPages {

    fun open(context: Context, kind: String, batchId: String?, print: Boolean = true) {
        // A batch without an id has no page to open.
        if (batchId.isNullOrEmpty()) {
            context.toast("缺少批次ID，无法打开打印页面")
            return
        }
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, pageUri(kind, batchId, print)))
        } catch (e: ActivityNotFoundException) {
            context.toast("未找到可打开打印页面的浏览器")
        }
    }

    /**
     * The page lives at the server root (scheme://host:port of the base URL), not under the API
     * path: {root}/voucher/print/{kind}/{batchId}?preview=0|1&token=... The browser sends no
     * Bearer header, so the token goes in the query.
     */
    private fun pageUri(kind: String, batchId: String, print: Boolean): Uri {
        val base = URI(SessionManager.getBaseUrl())
        val builder = Uri.Builder()
            .scheme(base.scheme)
            .encodedAuthority(base.rawAuthority)
            .appendEncodedPath("voucher/print")
            .appendPath(kind)
            .appendPath(batchId)
            .appendQueryParameter("preview", if (print) "0" else "1")
        val token = SessionManager.getToken()
        if (!token.isNullOrEmpty()) builder.appendQueryParameter("token", token)
        return builder.build()
    }
}
