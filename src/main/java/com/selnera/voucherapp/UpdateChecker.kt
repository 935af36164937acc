/*
 * Checks a remote JSON manifest for a newer build and, when its versionCode exceeds the installed
 * one, leads the user from a prompt through an in-app download to the system installer.
 * checkAndUpdate fetches on a background thread and moves to the UI thread for every dialog and
 * onResult call; showDialog then hands off to downloadWithProgress, which starts its own worker
 * thread. The shared downloading flag makes a check that runs during a download report progress
 * instead of fetching; it is cleared on success, cancel or failure. A partial update.apk plus a
 * fingerprint file let later attempts resume with an HTTP Range request, and most failure paths
 * end in showFail, which offers a retry or a browser download.
 */
package com.selnera.voucherapp

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.Request

/**
 * 应用内升级：
 *  1. 拉取更新清单(JSON)
 *  2. 比较 versionCode
 *  3. 弹框 → App 内前台下载(带进度条)
 *  4. 校验(文件完整性 + SHA-256 哈希) → 拉起系统安装
 *
 * 失败提供「浏览器下载」备选。
 */
object UpdateChecker {

    /**
     * Gson fills this from the manifest. A size of 0 means unknown and skips the length check, a
     * null or blank sha256 skips the hash check, and versionCode is compared with the installed
     * code.
     */
    data class VersionInfo(
        val versionName: String? = null,
        val versionCode: Int = 0,
        val apkUrl: String? = null,
        val force: Boolean = false,
        val note: String? = null,
        val size: Long = 0,
        val sha256: String? = null
    )

    /** 下载进行中标志：为 true 时检查更新只提示正在下载 */
    @Volatile private var downloading = false
    /**
     * Holds the last progress dialog so showDialog can dismiss it if it is still showing before
     * opening a new prompt.
     */
    @Volatile private var versionDialog: AlertDialog? = null

    /**
     * @param silent true=静默检查，不提示结果；false=手动检查。
     */
    fun checkAndUpdate(activity: AppCompatActivity, onResult: (String) -> Unit, silent: Boolean = false) {
        // The URL is read on the calling thread; the network call below blocks, so it runs on the
        // worker thread.
        val url = SessionManager.getUpdateUrl()
        Thread {
            try {
                // Silent checks say nothing while a download is running, so a background check
                // cannot start a second download.
                if (downloading) {
                    if (!silent) activity.runOnUiThread { onResult("正在下载更新，请稍候…") }
                    return@Thread
                }

                val resp = ApiClient.getRawClient().newCall(
                    Request.Builder().url(url).build()
                ).execute()
                if (!resp.isSuccessful) {
                    resp.close()
                    if (!silent) activity.runOnUiThread { onResult("检查更新失败：HTTP ${resp.code}") }
                    return@Thread
                }
                // A missing body becomes an empty string, which Gson turns into null, so it ends
                // in the parse-failure message.
                val body = resp.body?.string() ?: ""
                val info = parse(body) ?: run {
                    if (!silent) activity.runOnUiThread { onResult("版本信息解析失败") }
                    return@Thread
                }
                val current = versionCode(activity)
                // Strictly greater: with installed code 12, a manifest code of 13 opens the
                // dialog, while 12 reports already up to date, or stays quiet when silent.
                if (info.versionCode > current) {
                    activity.runOnUiThread { showDialog(activity, info, onResult) }
                } else if (!silent) {
                    // A manifest without versionName falls back to showing the installed code.
                    activity.runOnUiThread { onResult("已是最新版本（v${info.versionName ?: current}）") }
                }
            } catch (e: Exception) {
                // Network and IO errors from execute() end here as well; silent checks swallow
                // them.
                if (!silent) activity.runOnUiThread { onResult("检查更新出错：${e.message}") }
            }
        }.start()
    }

    // ─── 弹框 ───
    private fun showDialog(
        activity: AppCompatActivity, info: VersionInfo, onResult: (String) -> Unit
    ) {
        // Wrapped in try because the old dialog may belong to an activity that is no longer
        // running.
        versionDialog?.let { try { if (it.isShowing) it.dismiss() } catch (e: Exception) { } }

        val sb = StringBuilder()
        sb.append("发现新版本 v${info.versionName}\n\n")
        if (!info.note.isNullOrBlank()) {
            sb.append("更新内容：\n").append(info.note.trim()).append("\n\n")
        } else {
            sb.append("本次更新包含问题修复与体验优化，详细更新日志请见官网。\n\n")
        }
        sb.append(if (info.force) "此更新为强制更新，请立即升级。" else "是否立即更新？")

        val apkUrl = info.apkUrl

        // A forced update is not cancelable and has no later button, so the user can only update
        // or, when a URL exists, use the browser.
        val builder = AlertDialog.Builder(activity)
            .setTitle("版本更新")
            .setMessage(sb.toString())
            .setPositiveButton("立即更新") { _, _ ->
                if (!apkUrl.isNullOrBlank()) {
                    downloadWithProgress(activity, info, onResult)
                } else {
                    onResult("未配置更新包地址")
                    // Without a package URL even a forced update leads only to the failure dialog,
                    // which then offers no browser button.
                    showFail(activity, null, "未配置更新包地址，请联系管理员或到官网下载。", onResult)
                }
            }
            .setCancelable(!info.force)
        // A forced update offers no "later".
        if (!info.force) builder.setNegativeButton("稍后") { _, _ -> onResult("已取消更新") }

        if (!apkUrl.isNullOrBlank()) {
            builder.setNeutralButton("浏览器下载") { _, _ ->
                openBrowser(activity, apkUrl)
                onResult("已用浏览器打开下载链接")
            }
        }

        builder.show()
    }

    /**
     * On failure the fallback dialog still carries the URL, so the user can try the browser button
     * again.
     */
    private fun openBrowser(activity: AppCompatActivity, url: String) {
        try {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (e: Exception) {
            showFail(activity, url, "无法打开浏览器：${e.message}", { })
        }
    }

    // ─── 安装权限(8.0+) ───
    private fun needInstallPermission(activity: AppCompatActivity): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            !activity.packageManager.canRequestPackageInstalls()

    // ════════════════════════════════════════════════════════
    // App 内前台下载：断点续传 + 文件校验 + SHA-256 校验
    // ════════════════════════════════════════════════════════
    private fun downloadWithProgress(
        activity: AppCompatActivity, info: VersionInfo, onResult: (String) -> Unit
    ) {
        // showDialog only calls this with a non-blank URL; the null check narrows the type for the
        // thread below.
        val apkUrl = info.apkUrl ?: return

        // Install permission is checked before downloading so a file is not fetched that cannot be
        // installed; after granting it the user must tap update again.
        if (needInstallPermission(activity)) {
            AlertDialog.Builder(activity)
                .setTitle("需要开启「允许安装未知应用」")
                .setMessage(
                    "本应用不是从应用商店安装的，系统要求先允许「来自此来源的应用」才能完成升级。\n\n" +
                    "点「去设置」打开开关后，回到本页再点一次「立即更新」即可（也可直接用浏览器下载安装）。"
                )
                .setPositiveButton("去设置") { _, _ ->
                    try {
                        activity.startActivity(
                            Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                Uri.parse("package:${activity.packageName}"))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                    } catch (e: Exception) {
                        // If the settings screen cannot be opened, it falls back to downloading in
                        // the browser.
                        openBrowser(activity, apkUrl)
                    }
                    onResult("请先开启「允许安装未知应用」后再更新")
                }
                .setNeutralButton("浏览器下载") { _, _ ->
                    openBrowser(activity, apkUrl)
                    onResult("已用浏览器打开下载链接")
                }
                .setNegativeButton("取消") { _, _ -> onResult("已取消更新") }
                .show()
            return
        }

        // 进度对话框
        val p = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal).apply {
            // Progress is a percentage from 0 to 100, computed in the read loop.
            max = 100; progress = 0; isIndeterminate = false
        }
        val tv = TextView(activity).apply {
            text = "准备下载…"; textSize = 13f; setPadding(0, 12, 0, 0)
        }
        val wrap = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_VERTICAL
            // Padding values are raw pixels.
            setPadding(56, 24, 56, 8)
            addView(p, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(tv)
        }
        // ✅ cancelled 标志：AlertDialog.cancel() 不会 interrupt 线程里的 stream.read 阻塞调用。
        //    用户取消时把这个标志置 true，退出读循环，**保留 .apk 与 .meta，下次"立即更新"自动续传**。
        val cancelled = AtomicBoolean(false)
        // Not cancelable, so back and outside taps do nothing; only the cancel button stops the
        // download.
        val dialog = AlertDialog.Builder(activity)
            .setTitle("正在下载更新 v${info.versionName}")
            .setView(wrap)
            .setNegativeButton("取消") { _, _ ->
                cancelled.set(true)
                // The flag is cleared right away, although the worker only notices cancelled at
                // its next check between reads.
                downloading = false
                onResult("已取消更新（已下载部分已保留，下次更新自动续传）")
            }
            .setCancelable(false)
            .show()
        versionDialog = dialog
        // Set on the UI thread after the dialog is shown; fail, the cancel button and the success
        // path clear it.
        downloading = true

        Thread {
            // Falls back to internal storage when external storage is unavailable.
            val dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                ?: activity.filesDir
            // A fixed name means only one pending update file; a different manifest invalidates it
            // through the fingerprint.
            val apk = File(dir, "update.apk")
            val meta = File(dir, "update.apk.meta")            // 记录上次下载对应的"指纹"

            val downloadClient = ApiClient.getDownloadClient()

            // ✅ 把 sha256/size/apkUrl 拼成指纹写入 .meta，作为续传校验的依据。
            //    同一指纹才允许续传：哈希变了或 URL 变了 → 旧片文件作废，从头下。
            val expectedSha = info.sha256 ?: "-"
            // With no hash and size 0 the fingerprint becomes "-|0|" followed by the URL, so only
            // a URL change forces a fresh start.
            val fingerprint = "$expectedSha|${info.size}|$apkUrl"
            // A missing or blank meta file also counts as a mismatch, so a partial file left
            // without meta is discarded.
            if (readMeta(meta) != fingerprint) {
                if (apk.exists()) apk.delete()
                if (meta.exists()) meta.delete()
            }

            val maxAttempts = 3
            var attempt = 0
            // Each continue starts a new attempt that reads apk.length() again, resuming from
            // whatever is on disk.
            while (attempt < maxAttempts && !cancelled.get()) {
                attempt++
                val resumeFrom = if (apk.exists()) apk.length() else 0L
                try {
                    val rb = Request.Builder().url(apkUrl)
                    if (resumeFrom > 0) rb.header("Range", "bytes=$resumeFrom-")  // 从断点续
                    val resp = downloadClient.newCall(rb.build()).execute()
                    val body = resp.body
                    // A rejected request deletes the partial file, so the next attempt starts from
                    // zero.
                    if (!resp.isSuccessful || body == null) {
                        body?.close()
                        if (apk.exists()) apk.delete()
                        // Earlier attempts retry silently; only the last shows the failure dialog,
                        // whose retry reruns the whole flow, permission check and fingerprint
                        // included.
                        if (attempt < maxAttempts) continue
                        fail(activity, dialog, apkUrl, "下载失败：HTTP ${resp.code}", onResult) {
                            downloadWithProgress(activity, info, onResult)
                        }
                        return@Thread
                    }

                    // 206=服务器支持断点并从 resumeFrom 继续；200=没真续传等于整文件需从头写
                    val appending = (resp.code == 206)
                    // A 200 reply to a Range request means the server ignored it, so the old bytes
                    // are deleted and the full body is written from the start.
                    var written = if (appending) resumeFrom else 0L
                    if (!appending && resumeFrom > 0) {
                        if (apk.exists()) apk.delete()
                    }

                    // Example: resuming from 3 MB with 2 MB left and no manifest size gives 2 MB +
                    // 3 MB = 5 MB; an unknown length of -1 on a full download makes total
                    // negative, so only bytes are shown.
                    val total = when {
                        info.size > 0 -> info.size                       // 清单给的总大小
                        !appending    -> body.contentLength()            // 整文件=response长度
                        else          -> body.contentLength() + written  // 续传=余量+已有
                    }

                    val buf = ByteArray(32 * 1024)
                    var lastRefresh = 0L
                    var lastBytes = 0L

                    body.byteStream().use { input ->
                        FileOutputStream(apk, appending).use { output ->
                            while (true) {
                                // Cancel is only seen between reads; a blocked read keeps the
                                // thread until data arrives or the client times out.
                                if (cancelled.get()) {
                                    // 用户取消：保留 .apk 与 .meta，下次自动续传
                                    writeMeta(meta, fingerprint)
                                    return@Thread
                                }
                                val n = input.read(buf)
                                if (n <= 0) break
                                output.write(buf, 0, n); written += n
                                val now = System.currentTimeMillis()
                                // UI updates are limited to about two per second.
                                if (now - lastRefresh > 500) {
                                    // w copies written because written keeps changing before the
                                    // posted block runs.
                                    val w = written
                                    // Assumes a 500 ms window: 524,288 new bytes gives
                                    // 524,288*1000/1024/500 = 1024 KB/s.
                                    val speedKb = ((written - lastBytes) * 1000 / 1024) / 500
                                    lastRefresh = now; lastBytes = written
                                    activity.runOnUiThread {
                                        if (activity.isFinishing) return@runOnUiThread  // Activity 正在结束 → 不更新 UI
                                        // Example: 2,621,440 of 5,242,880 bytes gives 50.
                                        val pct = if (total > 0) (w * 100 / total).toInt() else 0
                                        p.progress = pct
                                        val resumeTag = if (resumeFrom > 0 && attempt == 1) "（断点续传）" else ""
                                        tv.text = if (total > 0)
                                            "已下载 ${kb(w)} / ${kb(total)}（$pct%）${speedKb}KB/s$resumeTag"
                                        else "已下载 ${kb(w)}"
                                    }
                                }
                            }
                        }
                    }

                    // 读完后再确认一次是否已取消，若已取消则写入 meta 以便续传
                    if (cancelled.get()) {
                        // Covers a cancel that arrives while the last read is finishing.
                        writeMeta(meta, fingerprint)
                        return@Thread
                    }

                    // ✅ 文件校验：大小 + APK 魔数(ZIP 文件以"PK"开头) + SHA-256 哈希
                    val sizeOk = info.size <= 0 || apk.length() == info.size
                    // Files under 1024 bytes are rejected before the two-byte signature check.
                    val magic = apk.length() >= 1024 && isApk(apk)
                    // Both files are deleted, so a retry downloads from zero instead of resuming a
                    // bad file.
                    if (!sizeOk || !magic) {
                        if (apk.exists()) apk.delete()
                        if (meta.exists()) meta.delete()
                        if (attempt < maxAttempts) continue
                        fail(activity, dialog, apkUrl,
                            if (!sizeOk) "下载文件大小与服务器不一致，请重试"
                            else "下载文件异常（可能不是安装包）",
                            onResult) { downloadWithProgress(activity, info, onResult) }
                        return@Thread
                    }

                    val expectedHash = info.sha256
                    if (!expectedHash.isNullOrBlank()) {
                        activity.runOnUiThread {
                            if (activity.isFinishing) return@runOnUiThread
                            if (dialog.isShowing) tv.text = "正在校验安装包…"
                        }
                        // Hashing reads the whole file and stays on this worker thread.
                        val actualHash = sha256Of(apk)
                        // Case-insensitive because sha256Of returns lowercase hex while the
                        // manifest may use uppercase; a null hash means reading failed.
                        if (actualHash == null || !actualHash.equals(expectedHash, ignoreCase = true)) {
                            if (apk.exists()) apk.delete()
                            if (meta.exists()) meta.delete()
                            if (attempt < maxAttempts) continue
                            fail(activity, dialog, apkUrl,
                                "安装包校验失败（下载内容不完整或被篡改），请重试或改用浏览器下载",
                                onResult) { downloadWithProgress(activity, info, onResult) }
                            return@Thread
                        }
                    }

                    writeMeta(meta, fingerprint)
                    activity.runOnUiThread {
                        if (!activity.isFinishing && dialog.isShowing) dialog.dismiss()
                        // The flag is cleared on the UI thread just before the installer is
                        // launched.
                        downloading = false
                        installApk(activity, apk, onResult)
                    }
                    return@Thread

                } catch (e: IOException) {
                    // 网络断连/超时 —— 保留 apk 并写入 meta，下次"立即更新"或「重试下载」自动续传。
                    writeMeta(meta, fingerprint)
                    if (cancelled.get()) return@Thread
                    if (attempt < maxAttempts) {
                        // 不删文件，继续下一次尝试，**从 apk.length() 处 Range 续传**。
                        continue
                    }
                    // resumeFrom is the offset at the start of this attempt, not the bytes it
                    // added.
                    fail(activity, dialog, apkUrl,
                        "下载中断（网络不稳定/超时），已保留 ${kb(resumeFrom)} 进度——点下方「重试下载」自动续传，或改用浏览器下载",
                        onResult) { downloadWithProgress(activity, info, onResult) }
                    return@Thread
                } catch (e: Exception) {
                    // 其他异常 —— 弹框提供重试。
                    fail(activity, dialog, apkUrl, "下载出错：${e.message}", onResult) {
                        downloadWithProgress(activity, info, onResult)
                    }
                    return@Thread
                }
            }
            if (!cancelled.get()) {
                fail(activity, dialog, apkUrl, "下载失败，请检查网络后重试", onResult) {
                    downloadWithProgress(activity, info, onResult)
                }
            }
        }.start()
    }

    /**
     * Example: 1,572,864 bytes gives "1.5 MB"; 512,000 gives "500 KB" through integer division.
     */
    private fun kb(b: Long) = if (b >= 1024 * 1024)
        String.format("%.1f MB", b / 1024.0 / 1024.0) else "${b / 1024} KB"

    /**
     * Callable from the worker thread: it moves to the UI thread, closes the progress dialog,
     * clears the flag, reports msg and then shows the failure dialog.
     */
    private fun fail(activity: AppCompatActivity, dialog: AlertDialog, url: String, msg: String, onResult: (String) -> Unit, retry: (() -> Unit)? = null) {
        activity.runOnUiThread {
            if (!activity.isFinishing && dialog.isShowing) dialog.dismiss()
            downloading = false
            onResult(msg)
            showFail(activity, url, msg, onResult, retry)
        }
    }

    /** 下载失败弹框：1. 重试下载（retry 为 null 时不显示）；2. 浏览器下载；3. 关闭 */
    private fun showFail(activity: AppCompatActivity, url: String?, msg: String, onResult: (String) -> Unit, retry: (() -> Unit)? = null) {
        // Showing a dialog on a finishing activity would fail, so nothing is shown.
        if (activity.isFinishing) return
        val b = AlertDialog.Builder(activity)
            .setTitle("更新未完成")
            .setMessage("$msg\n\n可改用浏览器下载安装包，下载完成后按提示安装（覆盖安装即可，无需卸载旧版）。")
        // ✅ 重试下载按钮：把当前 info+onResult 整套再调一次，从 .meta 里读指纹判断续传
        if (retry != null) b.setPositiveButton("重试下载") { _, _ -> retry() }
        // Without a URL, for example after an install error, no browser option is offered.
        if (!url.isNullOrBlank()) b.setNeutralButton("浏览器下载") { _, _ -> openBrowser(activity, url) }
        b.setNegativeButton("关闭", null)
        b.show()
    }

    // ─── 断点续传元数据（记录上次下载对应的"指纹"，仅指纹一致才续传）───
    private fun isApk(f: File): Boolean = try {
        // Callers make sure the file has at least 1024 bytes, so both header bytes are filled.
        java.io.FileInputStream(f).use { s ->
            val h = ByteArray(2); s.read(h)
            h[0] == 0x50.toByte() && h[1] == 0x4B.toByte()
        }
    } catch (e: Exception) { false }

    private fun readMeta(f: File): String? = try {
        // Blank or unreadable meta yields null, which never equals a fingerprint.
        if (f.exists()) f.readText().trim().takeIf { it.isNotEmpty() } else null
    } catch (e: Exception) { null }

    private fun writeMeta(f: File, fp: String) {
        // If writing fails, the next run sees a mismatch and starts the download over.
        try { f.writeText(fp) } catch (e: Exception) { /* 元数据写失败不影响本次安装 */ }
    }

    /**
     * Streams the file in 64 KB chunks and returns 64 lowercase hex characters, or null on any
     * read error, which callers treat as a mismatch.
     */
    private fun sha256Of(file: File): String? = try {
        val digest = MessageDigest.getInstance("SHA-256")
        java.io.FileInputStream(file).use { input ->
            val b = ByteArray(64 * 1024); var n: Int
            while (input.read(b).also { n = it } > 0) digest.update(b, 0, n)
        }
        digest.digest().joinToString("") { "%02x".format(it) }
    } catch (e: Exception) { null }

    private fun installApk(activity: AppCompatActivity, apk: File, onResult: (String) -> Unit) {
        try {
            // Checked again at install time; if permission is missing it opens the settings screen
            // and leaves the verified file on disk.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                !activity.packageManager.canRequestPackageInstalls()) {
                onResult("请先到设置开启「允许安装未知应用」后再更新")
                val i = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                    .setData(Uri.parse("package:${activity.packageName}"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(i); return
            }
            // getUriForFile throws when the file is outside the provider's configured paths; the
            // catch below reports that.
            val uri = FileProvider.getUriForFile(
                activity, "${activity.packageName}.fileprovider", apk
            )
            activity.startActivity(Intent(Intent.ACTION_INSTALL_PACKAGE).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                // The read grant lets the installer open the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                if (action == Intent.ACTION_VIEW) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
            // This only reports that the installer was launched, not that installation finished.
            onResult("已开始安装，请按系统提示完成")
        } catch (e: Exception) {
            onResult("安装失败：${e.message}")
            showFail(activity, null, "安装失败：${e.message}", { })
        }
    }

    /**
     * Returns 0 on failure, so any manifest code above 0 is treated as newer; toInt keeps the low
     * 32 bits of longVersionCode.
     */
    private fun versionCode(activity: AppCompatActivity): Int = try {
        val pi = activity.packageManager.getPackageInfo(activity.packageName, 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            pi.longVersionCode.toInt() else @Suppress("DEPRECATION") pi.versionCode
    } catch (e: Exception) { 0 }

    /**
     * Malformed JSON yields null, which checkAndUpdate reports as a parse failure.
     */
    private fun parse(json: String): VersionInfo? = try {
        Gson().fromJson(json, VersionInfo::class.java)
    } catch (e: Exception) { null }
}
