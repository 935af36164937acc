/*
 * Runs one redemption cycle at a time for voucher and lottery codes. A code comes from the back
 * camera or the manual field and is normalised by parseCode. lookupRedeem queries the server and
 * fills a code-built bottom sheet for the operator to check. confirmRedeem and doRedeem then
 * redeem the code, falling back to the local RedeemLogDb when the network call fails. Success or
 * failure is shown with a full-screen border, a sound and, when enabled, a spoken amount. An
 * online success is followed by a customer registration card. The `processing` flag and
 * `pendingCode` carry the cycle, and only finishCycle resets them, so scanning stays blocked until
 * the sheet, dialog or card is dismissed.
 */
package com.selnera.voucherapp

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.selnera.voucherapp.databinding.ActivityScanBinding
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 扫码核销页。
 *
 *   CameraX 扫码 → 查询券信息 → 底部弹层请核对 → 确认核销
 *   网络异常时降级到本地离线库，成功后写入本地核销记录。
 *   联网核销成功后弹出登记抽奖卡。
 */
class ScanActivity : BaseActivity() {

    private lateinit var binding: ActivityScanBinding
    /**
     * Local store used three ways: a duplicate check before redeeming, a lookup table when the
     * network fails, and the log that every successful redemption (online or offline) is written
     * to.
     */
    private lateinit var db: RedeemLogDb
    private lateinit var analyzer: ZXingAnalyzer
    private lateinit var cameraExecutor: ExecutorService

    /**
     * Set by both entry points as soon as a code is accepted, and checked first by each of them.
     * Only finishCycle clears it, so it stays true through the confirm sheet, the failure dialog
     * and the whole registration card; scans arriving meanwhile are dropped.
     */
    private var processing = false      // 处理中暂停识别
    /**
     * The code currently shown in the confirm sheet. lookupRedeem sets it, confirmRedeem reads it,
     * and finishCycle clears it; confirmRedeem treats null as "nothing to confirm" and just
     * cancels.
     */
    private var pendingCode: String? = null

    // ---- 底部确认弹层（代码构造）----
    private lateinit var feedbackBorder: View
    private lateinit var feedbackText: TextView
    /**
     * Stays null until ensureOverlay runs; its non-null value is what makes ensureOverlay build
     * the sheet only once.
     */
    private var overlay: FrameLayout? = null
    private var sheet: LinearLayout? = null
    // sheet 高度，也是隐藏时的平移距离（按屏高比例计算）
    private var sheetHeight = 0
    private lateinit var statusHeader: TextView
    private lateinit var tvProduct: TextView
    private lateinit var tvAmount: TextView
    private lateinit var tvPhone: TextView
    private lateinit var tvCode: TextView
    private lateinit var tvStore: TextView
    private lateinit var tvTimes: TextView
    private lateinit var tvNote: TextView
    private lateinit var btnCancel: Button
    private lateinit var btnConfirm: Button

    // ---- 登记抽奖卡（联网核销成功后弹出，顾客自己填资料）----
    private var registerOverlay: FrameLayout? = null
    private var registerCard: LinearLayout? = null
    /**
     * Set to 72% of the screen height in ensureRegisterOverlay. It is used both as the card's
     * height and as the off-screen translation it slides from and back to.
     */
    private var registerCardH = 0          // 上滑动画高度（关闭后复位用）
    /**
     * Non-null only while the card is open for a redeemed code. submitRegister does nothing
     * without it, and closeRegisterCard clears it.
     */
    private var regCode: String? = null    // 本次登记对应的核销码（提交用）

    // ---- 推广人推荐（选填）----
    private var regPromoterId: String? = null      // 手选推广人 id
    private lateinit var etRegPromoCode: EditText  // 推广人推荐码输入
    private lateinit var tvRegPromoName: TextView  // 校验/已选的推广人名展示
    private lateinit var btnRegPromoPick: Button   // 手选按钮（仅 admin/partner）

    // ---- 消费金额半自助（员工点档预选 + 顾客可改）----
    private lateinit var etRegName: EditText        // 姓名
    private lateinit var etRegPhone: EditText       // 手机号
    private lateinit var etRegAmount: EditText      // 其他金额（手动覆盖）
    private lateinit var btnRegSkip: Button
    private lateinit var btnRegSubmit: Button
    private lateinit var tvRegPrize: TextView
    private lateinit var tvRegTicketHint: TextView
    /**
     * Built in the fixed order 19.9, 39.9, 49.9; styleRegTierButtons indexes its own tier list by
     * the same position, so both lists must keep the same order.
     */
    private lateinit var regTierButtons: List<Button>    // 档位按钮（19.9/39.9/49.9）
    /**
     * A tier tap stores its amount here. It takes precedence over the typed amount in
     * regCurrentAmount, and typing into the amount field resets it to null.
     */
    private var regSelectedAmount: Double? = null        // 当前选定的消费金额（null=未选）
    /**
     * Blocks a second submit while a registration request is in flight. It is cleared in both
     * network callbacks and again whenever the card is reopened.
     */
    private var regSubmitting = false

    private val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
    private val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * Rounds to the nearest pixel. For example, 10dp at density 2.75 gives 27.5 + 0.5 = 28 px, and
     * 16dp at density 2.0 gives 32.5, truncated to 32.
     */
    private fun getDp(dp: Int) = (dp * resources.displayMetrics.density + 0.5f).toInt()

    /**
     * registerForActivityResult must be called before the activity is started, so the launcher is
     * created during construction. A denial only shows a toast; the camera is then never started,
     * and manual entry remains usable.
     */
    private val requestPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) startCamera() else toast("需要相机权限才能扫码")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityScanBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.topBar.applyStatusBarTopInset() // 标签栏下移避开状态栏
        binding.bottomPanel.applyNavigationBarBottomInset() // 底部面板贴底不被虚拟键/手势条盖住

        // Opened before any scan can arrive, because the offline lookup and the duplicate check
        // both read from it.
        db = RedeemLogDb(this)
        // 相机回调线程 → UI 线程
        analyzer = ZXingAnalyzer({ code -> runOnUiThread { onCodeScanned(code) } })
        // A single thread, so frames are analysed one at a time; onDestroy shuts it down.
        cameraExecutor = Executors.newSingleThreadExecutor()

        binding.btnBack.setOnClickListener { finish() }
        binding.btnManual.setOnClickListener { onManualInput() }

        // The sheet and the feedback views must exist before the first result arrives, because
        // populatePanel and showFailure write to them directly.
        ensureOverlay() // 构建底部弹层（隐藏态）

        // When permission is already granted the camera starts at once; otherwise startCamera runs
        // from the launcher callback after the user grants it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        } else {
            requestPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    private fun startCamera() {
        // The provider future completes asynchronously. Its listener runs on the main executor, so
        // binding use cases and showing the toast both happen on the UI thread.
        val providerFuture = ProcessCameraProvider.getInstance(this)
        providerFuture.addListener({
            val provider = providerFuture.get()
            val preview = Preview.Builder().build().also {
                it.setSurfaceProvider(binding.previewView.surfaceProvider)
            }
            // With KEEP_ONLY_LATEST, CameraX discards frames that arrive while the analyzer is
            // still busy, so analysis never builds a backlog of stale frames.
            val analysis = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
                .also { it.setAnalyzer(cameraExecutor, analyzer) }

            try {
                // Unbinding first means a repeated call does not stack a second Preview and
                // analysis on the same lifecycle. Binding failures (for example, no back camera)
                // are caught and shown as a toast.
                provider.unbindAll()
                provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
            } catch (e: Exception) {
                toast("相机启动失败：${e.message}")
            }
        }, ContextCompat.getMainExecutor(this))
    }

    // ---- 扫码/手输入口 ----

    private fun onCodeScanned(raw: String) {
        // Scanning usually reports the same code on many consecutive frames. This guard lets only
        // the first one through until finishCycle resets the flag.
        if (processing) return
        processing = true
        val code = parseCode(raw)
        runOnUiThread {
            // Analysis is paused for the whole cycle and resumed only in finishCycle, so every
            // exit path of the cycle must end there.
            analyzer.pause()
            // Unlike the manual path, a blank scan has already set `processing`, so it must call
            // finishCycle to reopen scanning.
            if (code.isEmpty()) {
                toast("无法识别的码"); finishCycle(); return@runOnUiThread
            }
            binding.tvStatus.text = "查询中：$code"
            lookupRedeem(code)
        }
    }

    /**
     * Manual entry starts the same cycle as a scan. It checks the raw text for emptiness before
     * setting `processing`, so an empty submit leaves scanning running.
     */
    private fun onManualInput() {
        if (processing) return
        val code = binding.etManual.text.toString().trim()
        if (code.isEmpty()) { toast("请输入券号或码"); return }
        processing = true; analyzer.pause()
        val cleaned = parseCode(code)
        binding.tvStatus.text = "查询中：$cleaned"
        // parseCode runs on the trimmed text; a pasted link such as "...?l=XY9&x=2" is reduced to
        // "XY9" before the lookup.
        lookupRedeem(cleaned)
    }

    // ---- Step 1：查询 → 弹请核对 ----

    private fun lookupRedeem(code: String) {
        // Stored before the request so confirmRedeem can act on it after the sheet opens. It is
        // also set when the lookup fails and no sheet is shown; finishCycle clears it in that
        // case.
        pendingCode = code
        ApiClient.get().redeemLookup(RedeemLookupRequest(code)).enqueue(object : Callback<ApiResponse<RedeemData>> {
            override fun onResponse(call: Call<ApiResponse<RedeemData>>, response: Response<ApiResponse<RedeemData>>) {
                val body = response.body()
                // 423 跨门店单独提示；其余非网络错误按是否找到券给出文案
                when {
                    // Checked first, because a cross-store refusal can arrive as an HTTP 423, as a
                    // body code of 423, or only as message text. The third argument makes the
                    // dialog add the 423 explanation.
                    isCrossTenant(response, body) ->
                        showFailure("核销失败", "该券不属于当前门店", true)
                    // Opening the sheet needs both an HTTP success and data.found == true.
                    response.isSuccessful && body?.data?.found == true -> {         // 有券：弹请核对
                        populatePanel(body.data, code); showPanel()
                        binding.tvStatus.text = "请确认核销"
                    }
                    // An explicit found == false gets the "invalid code" wording. Everything else
                    // that is not a network failure (an HTTP error, a null body) uses the server
                    // message or a generic not-found text.
                    body?.data?.found == false ->                                  // 未找到
                        showFailure("核销失败", body.message ?: "未找到该券（无效券码）", false)
                    else -> showFailure("核销失败", body?.message ?: "未找到该券", false) // 其它非网络错误
                }
            }
            /* 网络异常 → 降级到离线库查询 */
            override fun onFailure(call: Call<ApiResponse<RedeemData>>, t: Throwable) = tryOfflineLookup(code)
        })
    }

    /**
     * Used only when the lookup request itself failed. A hit opens the same confirm sheet with
     * synthetic data; a miss ends in the failure dialog.
     */
    private fun tryOfflineLookup(code: String) {
        val (hit, type) = db.isOfflineCode(code)
        if (hit) {
            // The synthetic RedeemData has no item, so populatePanel shows the defaults and the
            // scanned code. The type from isOfflineCode is used, and
            // "voucher" when it is null.
            populatePanel(RedeemData(found = true, type = type ?: "voucher"), code)
            showPanel(); binding.tvStatus.text = "离线模式 · 请确认"
        } else {
            showFailure("核销失败", "网络异常，且离线库无此码", false)
        }
    }

    /**
     * Only type == "lottery" is treated as a lottery; any other type, null included, is shown as a
     * voucher. A lottery shows the prize name and a voucher shows "代金券".
     */
    private fun populatePanel(d: RedeemData, code: String) {
        val item = d.item
        val isLottery = d.type == "lottery"
        tvProduct.text = if (isLottery) (item?.prizeName ?: "抽奖券") else "代金券"
        // 金额行：有面值显示面值；抽奖券无面值显示奖品
        tvAmount.text = item?.faceValue?.let { "¥%.2f".format(it) } ?: if (isLottery) "奖品 / 赠品" else "—"
        // 手机号恒显示占位
        tvPhone.text = "手机号：—"
        // Shows the first non-blank identifier in the order voucherNo, serial, code, then the
        // scanned code. For example, a blank voucherNo and serial "S-7" shows "S-7".
        tvCode.text = "券码：${listOfNotNull(item?.voucherNo, item?.serial, item?.code, code).firstOrNull { it.isNotBlank() } ?: code}"
        tvStore.text = "门店：${item?.storeName?.takeIf { it.isNotBlank() } ?: "—"}"
        // 次数/备注行不展示
        tvTimes.isGone = true
        // The times and note rows are always hidden here, so their styled views in
        // buildSheetContent are never shown by this flow.
        tvNote.isGone = true
        statusHeader.text = "请核对核销信息 · ${if (isLottery) "抽奖券" else "代金券"}"
    }

    // ---- Step 2：确认 → 核销 ----

    private fun confirmRedeem() {
        // With no pending code there is nothing to redeem, so the sheet is closed and the cycle is
        // reset.
        val code = pendingCode ?: run { cancelPanel(); return }
        // Off until the sheet opens again, so a second tap during the hide animation redeems nothing.
        btnConfirm.isEnabled = false
        hidePanelNow()
        binding.tvStatus.text = "正在核销：$code"
        // A local redeemed record blocks the request before it reaches the server. The failure
        // dialog then ends the cycle through its buttons, and pendingCode is cleared only there.
        if (db.isRedeemed(code)) {
            showFailure("重复核销", "该码已在本地记录核销，请勿重复操作。", false); return
        }
        doRedeem(code)
    }

    /**
     * Used by the dim background and the cancel button; it closes the sheet and reopens scanning
     * at once.
     */
    private fun cancelPanel() { hidePanelNow(); finishCycle() }

    /**
     * Second network step, taken after the operator confirms. Its callbacks run on the main
     * thread, so they update the views and the database directly.
     */
    private fun doRedeem(code: String) {
        ApiClient.get().redeem(RedeemRequest(code, deviceInfo(), null)).enqueue(object : Callback<ApiResponse<RedeemData>> {
            override fun onResponse(call: Call<ApiResponse<RedeemData>>, response: Response<ApiResponse<RedeemData>>) {
                val body = response.body()
                // 423 跨门店单独提示；成功写本地记录；其余后端错误整理成中文
                when {
                    isCrossTenant(response, body) ->
                        showFailure("核销失败", "该券不属于当前门店", true)
                    // All three must hold: HTTP success, body code 200 and non-null data. A 2xx
                    // response whose body code is not 200 falls through to mapRedeemError.
                    response.isSuccessful && body?.code == 200 && body.data != null -> {
                        val d = body.data
                        // Writes the redemption locally with the online flag set to true; this
                        // record is what the duplicate check in confirmRedeem finds on the next
                        // scan.
                        db.insertRedeem(code, d.type, true, operatorName())
                        // Prefers the item's prizeName. Otherwise a face value of 20.0 gives
                        // "¥20.00 抵用券"; with neither, it stays null and the registration card
                        // shows its default text.
                        val prizeName = d.item?.prizeName ?: d.item?.faceValue?.let { "¥%.2f 抵用券".format(it) }
                        // 面值交给成功提示播报金额
                        showSuccess(offline = false, amount = moneyText(d), code = code, prizeName = prizeName)
                    }
                    else -> showFailure("核销失败", mapRedeemError(body?.message), false)
                }
            }
            override fun onFailure(call: Call<ApiResponse<RedeemData>>, t: Throwable) {
                tryOfflineRedeem(code)            // 网络异常 → 离线兜底
            }
        })
    }

    /**
     * Redeems against the offline list when the redeem call fails. It records the code's type
     * with the online flag false and shows the offline success, which has no spoken amount
     * and no registration card.
     */
    private fun tryOfflineRedeem(code: String) {
        val (hit, type) = db.isOfflineCode(code)
        if (hit) {
            db.insertRedeem(code, type, false, operatorName())
            showSuccess(offline = true)
        } else showFailure("核销失败", "网络异常，离线库无此码", false)
    }

    /**
     * Recorded with each redemption. It uses a non-blank realName, otherwise the username,
     * otherwise an empty string when no user is logged in.
     */
    private fun operatorName(): String = SessionManager.getUser()?.realName?.takeIf { it.isNotBlank() }
        ?: SessionManager.getUser()?.username.orEmpty()

    /** 后端失败文案归一为中文提示；423 跨门店由 isCrossTenant 另行处理，其余原样透传。 */
    private fun mapRedeemError(msg: String?): String {
        val m = msg.orEmpty()
        // The checks run in order, so a message that contains both 过期 and 已核销 maps to the expiry
        // text. For example, "券码已使用" becomes "该券已核销", while unmatched text is passed through
        // unchanged.
        return when {
            m.isBlank() -> "核销失败，请重试"
            m.contains("过期") -> "该券已过期"
            m.contains("已核销") || m.contains("已使用") -> "该券已核销"
            m.contains("格式") -> "券码格式错误"
            else -> m
        }
    }

    // ---- 反馈：边框 + 居中文字 + 音效 ----

    private fun showSuccess(
        offline: Boolean,
        amount: String = "",
        code: String? = null,
        prizeName: String? = null,
    ) {
        // One preference switch gates both the success cue and the amount announcement. The cue
        // and the announcement each start their own MediaPlayer, so they can overlap.
        if (isSoundEnabled()) {
            playSuccessCue(offline)
            // Offline success passes no amount, and online success passes "" when the item has no
            // face value; either way nothing is spoken.
            if (amount.isNotBlank()) announceAmountOffline(amount) // 播报金额
        }

        feedbackText.text = if (offline) "✓ 离线核销成功" else "✓ 核销成功"
        (feedbackBorder.background as? GradientDrawable)?.setStroke(getDp(10), colorRes(R.color.success))
        // Alpha is reset to 0 after the views are made visible so that a repeat success fades in
        // again rather than appearing at once.
        feedbackBorder.isVisible = true; feedbackText.isVisible = true
        feedbackBorder.alpha = 0f; feedbackText.alpha = 0f
        feedbackBorder.animate().alpha(1f).setDuration(150).start()
        feedbackText.animate().alpha(1f).setDuration(150).start()
        binding.tvStatus.text = if (offline) "离线核销成功" else "核销成功"

        // 联网成功 → 边框/文字停留后淡出，接着弹「登记抽奖卡」
        if (!offline && !code.isNullOrEmpty()) {
            // The online path keeps `processing` true. After 900 ms the feedback fades and the
            // registration card opens, and the cycle ends later in closeRegisterCard.
            binding.root.postDelayed({
                feedbackBorder.animate().alpha(0f).setDuration(200).withEndAction { feedbackBorder.isGone = true }.start()
                feedbackText.animate().alpha(0f).setDuration(200).withEndAction { feedbackText.isGone = true }.start()
                showRegisterCard(code, prizeName)
            }, 900)
        } else {
            // 离线成功不弹登记卡，1.5s 后淡出收尾，直接循环。
            binding.root.postDelayed({
                // Offline success, or success without a code, fades the feedback after 1.5 s and
                // reopens scanning straight away.
                feedbackBorder.animate().alpha(0f).setDuration(200).withEndAction { feedbackBorder.isGone = true }.start()
                feedbackText.animate().alpha(0f).setDuration(200).withEndAction { feedbackText.isGone = true }.start()
                finishCycle()
            }, 1500)
        }
    }

    /**
     * Every failure ends in this modal dialog. `processing` stays set until the operator picks one
     * of its buttons.
     */
    private fun showFailure(title: String, reason: String, crossTenant: Boolean) {
        // An answer that arrives after the screen was left shows no dialog on it.
        if (isFinishing || isDestroyed) return
        if (isSoundEnabled()) playFailCue()

        (feedbackBorder.background as? GradientDrawable)?.setStroke(getDp(10), colorRes(R.color.danger))
        // The red border flashes to full opacity in 120 ms and then settles at 35% for 300 ms,
        // staying faintly visible behind the dialog until a button hides it.
        feedbackBorder.isVisible = true; feedbackBorder.alpha = 0f
        feedbackBorder.animate().alpha(1f).setDuration(120)
            .withEndAction { feedbackBorder.animate().alpha(0.35f).setDuration(300).start() }
            .start()

        // 「继续核销」回到扫码循环；「返回」清掉反馈后退出本页
        runOnUiThread {
            // The dialog is not cancelable, so back or an outside tap cannot leave the cycle
            // half-finished. "继续核销" goes through hideFeedbackAndFinish, and "返回" closes the
            // activity.
            AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(reason + if (crossTenant)
                    "\n\n（错误码 423：跨门店券码，无法在当前门店核销）" else "")
                .setPositiveButton("继续核销") { _, _ -> hideFeedbackAndFinish() }
                .setNegativeButton("返回") { _, _ ->
                    feedbackBorder.isGone = true; feedbackText.isGone = true; finish()
                }
                .setCancelable(false)
                .show()
        }
    }

    /**
     * Also hides the confirm sheet, which is still open when a failure arrives from the lookup
     * path. hidePanelNow does nothing if the sheet is already hidden.
     */
    private fun hideFeedbackAndFinish() {
        feedbackBorder.isGone = true; feedbackText.isGone = true
        hidePanelNow()
        finishCycle()
    }

    /**
     * The single point that reopens scanning. It clears the flag and the pending code, resumes the
     * analyzer, empties the manual field and resets the status text.
     */
    private fun finishCycle() {
        processing = false
        analyzer.resume()
        pendingCode = null
        binding.etManual.text?.clear()
        binding.tvStatus.text = "就绪"
    }

    // ---- 工具 ----

    /** 423 跨门店券码：HTTP 状态、业务码或提示文案任一命中即视为跨门店。 */
    private fun isCrossTenant(response: Response<*>, body: ApiResponse<*>?): Boolean =
        response.code() == 423 || body?.code == 423 || body?.message?.contains("不属于当前门店") == true

    /**
     * Each cue uses a new player that releases itself on completion. MediaPlayer.create returns
     * null when the resource cannot be prepared, which is why the calls are null-safe.
     */
    private fun playSuccessCue(offline: Boolean) {
        try {
            val player = MediaPlayer.create(this, if (offline) R.raw.success_offline else R.raw.success)
            player?.setOnCompletionListener { p -> p.release() }
            player?.start()
        } catch (e: Exception) { /* 忽略 */ }
    }

    private fun playFailCue() {
        try {
            val player = MediaPlayer.create(this, R.raw.fail)
            player?.setOnCompletionListener { p -> p.release() }
            player?.start()
        } catch (e: Exception) { }
    }

    // ---- 金额播报：把金额拆成 raw 音频片段，用 MediaPlayer 顺序播放 ----

    private val amountClipQueue = ArrayList<Int>()  // 片段顺序队列：每段播完经 onCompletion 自动接下一段
    private var amountPlayer: MediaPlayer? = null

    /** 从金额文本中取出数字部分，拼成音频片段队列后开始播放。 */
    private fun announceAmountOffline(amountText: String) {
        // Keeps only digits and dots; for example, "¥12.50" becomes "12.50". moneyText always
        // formats with a dot, so the split in buildAmountClips finds the decimal part.
        val num = amountText.replace("[^0-9.]".toRegex(), "")
        if (num.isEmpty()) return
        // A null result means the integer part did not parse (for example ".5"), and nothing is
        // announced.
        val clips = buildAmountClips(num) ?: return
        // Clearing and refilling the queue replaces any announcement whose clips are still queued,
        // instead of appending to it.
        amountClipQueue.clear()
        amountClipQueue.addAll(clips)
        playNextAmountClip()
    }

    /** 队列空则停；否则取队头片段播放，播完自动接下一段。 */
    private fun playNextAmountClip() {
        // Playback ends when the queue is empty; clearing the player field here also stops the
        // identity check in any earlier completion listener from chaining further.
        if (amountClipQueue.isEmpty()) { amountPlayer = null; return }
        // Clips are taken from the head, so they play in the order buildAmountClips produced them.
        val res = amountClipQueue.removeAt(0)
        try {
            val player = MediaPlayer.create(this, res)
            amountPlayer = player
            // Each clip's completion releases that player and starts the next clip only if this
            // player is still the current one, which stops the chain after releaseAmountPlayer has
            // cleared the field.
            player?.setOnCompletionListener { mp ->
                mp.release()
                // 仍是当前播放器才接下一段；已被释放就不再继续
                if (amountPlayer === mp) playNextAmountClip()
            }
            player?.start()
        } catch (e: Exception) {
            // 单段播放失败：跳到下一段
            playNextAmountClip()
        }
    }

    /**
     * Called from onDestroy. Emptying the queue first means a completion that fires during
     * teardown finds nothing more to play.
     */
    private fun releaseAmountPlayer() {
        amountClipQueue.clear()
        try { amountPlayer?.release() } catch (e: Exception) { /* 已释放 */ }
        amountPlayer = null
    }

    /**
     * 金额串（如 "50.00"）→ R.raw 片段列表：整数部分按中文读法，接「元」，
     * 再接去尾零后的小数部分（「点」+ 逐位数字）。整数部分非法时返回 null。
     */
    private fun buildAmountClips(numStr: String): List<Int>? {
        // For example, "12.50" splits into "12" and "50". The whole part 12 reads "十二", giving
        // u_shi, d2, then yuan, then dot and d5 once "50" has been trimmed to "5".
        val parts = numStr.split(".")
        // An unparsable or missing integer part returns null, so a malformed amount is not
        // half-read.
        val whole = parts.getOrNull(0)?.toLongOrNull() ?: return null
        val list = ArrayList<Int>()
        appendReadingClips(list, numberToChinese(whole)) // 整数部分逐字读
        list.add(R.raw.yuan)
        if (parts.size == 2) {
            // Trailing zeros are dropped, so "50.00" yields an empty fraction and is read simply
            // as 五十元, with no 点.
            val frac = parts[1].trimEnd('0')
            if (frac.isNotEmpty()) {
                list.add(R.raw.dot)
                for (ch in frac) ch.digitToIntOrNull()?.let { list.add(digitClip(it)) }
            }
        }
        return list
    }

    /**
     * Maps a single digit 0–9 to its clip; the callers pass only digitToIntOrNull results, which
     * are in that range.
     */
    private fun digitClip(d: Int): Int = when (d) {
        0 -> R.raw.d0; 1 -> R.raw.d1; 2 -> R.raw.d2; 3 -> R.raw.d3; 4 -> R.raw.d4
        5 -> R.raw.d5; 6 -> R.raw.d6; 7 -> R.raw.d7; 8 -> R.raw.d8; 9 -> R.raw.d9
        else -> R.raw.d0
    }

    /** 中文读法逐字符映射到音频片段，无对应片段的字符跳过。 */
    private fun appendReadingClips(clips: MutableList<Int>, reading: String) {
        // Both Chinese and ASCII digits map to the same clips, and any character without a clip is
        // skipped. The yuan clip itself is added by buildAmountClips, not here.
        for (ch in reading) {
            val clip: Int? = when (ch) {
                '零', '0' -> R.raw.d0; '一', '1' -> R.raw.d1; '二', '2' -> R.raw.d2
                '三', '3' -> R.raw.d3; '四', '4' -> R.raw.d4; '五', '5' -> R.raw.d5
                '六', '6' -> R.raw.d6; '七', '7' -> R.raw.d7; '八', '8' -> R.raw.d8
                '九', '9' -> R.raw.d9
                '千' -> R.raw.u_qian; '百' -> R.raw.u_bai
                '十' -> R.raw.u_shi; '万' -> R.raw.u_wan; '亿' -> R.raw.u_yi
                else -> null
            }
            clip?.let { clips.add(it) }
        }
    }

    /** 数字 → 中文读法字符串（按 4 位一节，节单位为 万/亿）。 */
    private fun numberToChinese(n: Long): String {
        // Zero is handled separately because the section loop below produces nothing for 0.
        if (n == 0L) return "零"
        val digits = "零一二三四五六七八九"
        val units = arrayOf("", "十", "百", "千")
        val bigUnits = arrayOf("", "万", "亿")
        var s = ""
        // 以 4 位为一节分节
        val sections = ArrayList<Long>()
        var rem = n
        // Splits into 4-digit groups, lowest first. For example, 10005 gives sections [5, 1],
        // which the loop below visits from the highest group down.
        while (rem > 0) { sections.add(rem % 10000); rem /= 10000 }
        for (i in sections.indices.reversed()) {
            val part = sections[i]
            if (part == 0L) continue
            val partStr = sectionToChinese(part, digits, units)
            // Inserts 零 when a lower group has fewer than four digits. For 10005, "一万" is followed
            // by part 5 (< 1000), giving "一万零五". Zero groups are skipped, so 20000 reads "二万".
            if (i < sections.size - 1 && part < 1000 && s.isNotEmpty() && !s.endsWith("零")) s += "零"
            s += partStr + bigUnits[i]
        }
        // 一十X → 十X（「十几」省略首位「一」）
        return if (s.startsWith("一十")) s.substring(1) else s
    }

    /**
     * Reads one 0–9999 group, emitting 零 once for a run of zeros but only before a later non-zero
     * digit. For example, 1005 gives "一千零五" and 1050 gives "一千零五十"; trailing zeros add nothing.
     */
    private fun sectionToChinese(part: Long, digits: String, units: Array<String>): String {
        var r = ""
        var zero = false
        val str = part.toString()
        for (i in str.indices) {
            val d = str[i].digitToInt()
            val unit = str.length - 1 - i
            if (d == 0) zero = true
            else {
                if (zero && r.isNotEmpty()) r += "零"
                r += digits.substring(d, d + 1) + units[unit]; zero = false
            }
        }
        return r
    }

    // ========== 底部确认弹层 ==========

    /** 构建确认弹层（隐藏态，离屏）与全屏反馈边框/文字。结构=遮罩 FrameLayout + 底部 sheet LinearLayout。 */
    private fun ensureOverlay() {
        // Builds the sheet and the feedback views once; later calls return at once because overlay
        // is already set.
        if (overlay != null) return
        val parent: ViewGroup = binding.root
        // The sheet takes 56% of the screen height; on a 2400 px tall display that is 1344 px,
        // which is also its hidden offset.
        sheetHeight = (resources.displayMetrics.heightPixels * 0.56f).toInt()

        // 遮罩（点空白处取消）
        val ov = FrameLayout(this).apply {
            layoutParams = ViewGroup.LayoutParams(MATCH, MATCH)
            isGone = true
            // A clickable root stops touches from reaching the camera preview and the controls
            // below while the sheet is shown.
            isClickable = true; isFocusable = true
        }
        overlay = ov
        ov.addView(View(this).apply {
            layoutParams = ViewGroup.LayoutParams(MATCH, MATCH)
            setBackgroundColor(Color.parseColor("#66000000")) // 半透明黑
            // Tapping the dimmed area outside the sheet cancels exactly like the cancel button.
            setOnClickListener { cancelPanel() }
        })

        // 底部 sheet（圆角顶部）
        val sh = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = FrameLayout.LayoutParams(MATCH, sheetHeight).apply { gravity = Gravity.BOTTOM }
            background = roundedTopDrawable(colorRes(R.color.surface), getDp(18).toFloat())
            elevation = 18f
            // Making the sheet clickable consumes taps inside it, so they do not fall through to
            // the dim view and cancel the sheet.
            isClickable = true
            // The sheet starts pushed down by its own height, fully off-screen, and showPanel
            // slides it up from there.
            translationY = sheetHeight.toFloat()
        }
        sheet = sh
        buildSheetContent(sh)
        sh.applyNavigationBarBottomMargin() // sheet 贴底，margin 避开手势条 / 虚拟键
        ov.addView(sh)
        // The overlay is added to the root after the layout's own views, so it is drawn on top of
        // the preview and panels.
        parent.addView(ov)

        // 全屏反馈边框
        feedbackBorder = View(this).apply {
            layoutParams = ViewGroup.LayoutParams(MATCH, MATCH)
            background = GradientDrawable().apply {
                setColor(Color.TRANSPARENT)
                setStroke(getDp(10), colorRes(R.color.success))
            }
            isGone = true
        }
        // 居中反馈文字
        feedbackText = TextView(this).apply {
            layoutParams = RelativeLayout.LayoutParams(WRAP, WRAP).apply { addRule(RelativeLayout.CENTER_IN_PARENT) }
            textSize = 22f; setTextColor(Color.WHITE); setTypeface(null, Typeface.BOLD)
            text = "✓ 核销成功"
            isGone = true
        }
        // Added after the overlay, so the border and the text are drawn above the confirm sheet as
        // well as the preview.
        parent.addView(feedbackBorder)
        parent.addView(feedbackText)
    }

    /**
     * Builds the sheet's children top to bottom: a handle, the status header, a scrolling details
     * column and a fixed button row. The text views are stored in fields for populatePanel.
     */
    private fun buildSheetContent(sheet: LinearLayout) {
        sheet.setPadding(getDp(20), getDp(10), getDp(20), getDp(16))

        // 拖拽条
        sheet.addView(View(this).apply {
            layoutParams = LinearLayout.LayoutParams(getDp(40), getDp(5)).apply {
                gravity = Gravity.CENTER_HORIZONTAL; bottomMargin = getDp(10)
            }
            background = GradientDrawable().apply { setColor(Color.parseColor("#CCCCCC")); cornerRadius = getDp(3).toFloat() }
        })

        // 状态标题
        statusHeader = TextView(this).apply {
            layoutParams = LinearLayout.LayoutParams(MATCH, WRAP).apply { bottomMargin = getDp(12) }
            gravity = Gravity.CENTER; setPadding(getDp(8), getDp(10), getDp(8), getDp(10))
            textSize = 15f; setTextColor(Color.WHITE)
            text = "请核对以下核销信息"
            background = roundedDrawable(colorRes(R.color.primary), getDp(8).toFloat())
        }
        sheet.addView(statusHeader)

        sheet.addView(ScrollView(this).apply {
            // A zero height with weight 1 lets the scrolling details take whatever space the
            // header and the buttons leave within the fixed sheet height.
            layoutParams = LinearLayout.LayoutParams(MATCH, 0, 1f)
            addView(LinearLayout(this@ScanActivity).apply {
                orientation = LinearLayout.VERTICAL; setPadding(getDp(4), getDp(8), getDp(4), getDp(8))

                tvProduct = TextView(this@ScanActivity).apply {
                    layoutParams = LinearLayout.LayoutParams(MATCH, WRAP).apply { bottomMargin = getDp(6) }
                    gravity = Gravity.CENTER; textSize = 20f; setTypeface(null, Typeface.BOLD)
                    setTextColor(colorRes(R.color.text_primary)); text = "—"
                }
                addView(tvProduct)

                tvAmount = TextView(this@ScanActivity).apply {
                    layoutParams = LinearLayout.LayoutParams(MATCH, WRAP).apply { bottomMargin = getDp(14) }
                    gravity = Gravity.CENTER; textSize = 34f; setTypeface(null, Typeface.BOLD)
                    setTextColor(colorRes(R.color.primary_dark)); text = "—"
                }
                addView(tvAmount)

                tvPhone = smallGray("手机号：—")
                tvCode = smallGray("券码：—")
                tvStore = smallGray("门店：—")
                addView(tvPhone); addView(tvCode); addView(tvStore)

                tvTimes = TextView(this@ScanActivity).apply {
                    layoutParams = LinearLayout.LayoutParams(MATCH, WRAP).apply {
                        topMargin = getDp(12); bottomMargin = getDp(8)
                    }
                    gravity = Gravity.CENTER; textSize = 16f; setTypeface(null, Typeface.BOLD)
                    setTextColor(colorRes(R.color.warning))
                    setPadding(getDp(10), getDp(8), getDp(10), getDp(8))
                    background = roundedDrawable(Color.parseColor("#FFF3E0"), getDp(8).toFloat())
                    // Starts hidden, and populatePanel keeps it hidden on every lookup.
                    isGone = true
                    text = ""
                }
                addView(tvTimes)

                tvNote = TextView(this@ScanActivity).apply {
                    layoutParams = LinearLayout.LayoutParams(MATCH, WRAP).apply { bottomMargin = getDp(8) }
                    textSize = 14f; setTextColor(colorRes(R.color.danger))
                    setPadding(getDp(10), getDp(8), getDp(10), getDp(8))
                    background = roundedDrawable(Color.parseColor("#FFEBEE"), getDp(8).toFloat())
                    isGone = true
                    text = ""
                }
                addView(tvNote)
            })
        })

        // 按钮（左取消 / 右确认核销）
        sheet.addView(LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(MATCH, WRAP).apply { topMargin = getDp(8) }
            btnCancel = Button(this@ScanActivity).apply {
                layoutParams = LinearLayout.LayoutParams(0, WRAP, 1f).apply { rightMargin = getDp(8) }
                text = "取消"
                setOnClickListener { cancelPanel() }
            }
            btnConfirm = Button(this@ScanActivity).apply {
                layoutParams = LinearLayout.LayoutParams(0, WRAP, 1f).apply { leftMargin = getDp(8) }
                text = "确认核销"
                // This button is the only way to reach the redeem request; a tap on the dim area
                // or on cancel ends the cycle without redeeming.
                setOnClickListener { confirmRedeem() }
            }
            addView(btnCancel); addView(btnConfirm)
        })
    }

    /**
     * Resets the offset before animating, so the sheet always slides up from fully hidden even if
     * a previous hide animation left it part-way. The confirm button is turned back on here.
     */
    private fun showPanel() {
        btnConfirm.isEnabled = true
        overlay!!.isGone = false
        sheet!!.translationY = sheetHeight.toFloat()
        sheet!!.animate().translationY(0f).setDuration(280).start()
    }

    /**
     * Animates only when the overlay is visible and hides the overlay after the 220 ms slide. It
     * does nothing when the sheet was never shown, so callers can use it unconditionally.
     */
    private fun hidePanelNow() {
        val ov = overlay ?: return
        if (ov.isVisible) {
            sheet!!.animate().translationY(sheetHeight.toFloat()).setDuration(220)
                .withEndAction { overlay!!.isGone = true }.start()
        }
    }

    // ========== 登记抽奖卡（顾客自己填）==========

    /** 构建登记卡（隐藏态，离屏）。结构=遮罩 FrameLayout + 底部卡片 LinearLayout。 */
    private fun ensureRegisterOverlay() {
        // Built lazily on the first online success and then reused; showRegisterCard resets its
        // fields each time it opens.
        if (registerOverlay != null) return
        val parent = binding.root
        registerCardH = (resources.displayMetrics.heightPixels * 0.72f).toInt()

        // 遮罩
        val ov = FrameLayout(this).apply {
            layoutParams = ViewGroup.LayoutParams(MATCH, MATCH)
            isGone = true
            isClickable = true; isFocusable = true
        }
        registerOverlay = ov
        // Unlike the confirm sheet, the dim view has no click listener, so the card can only be
        // closed by skipping or by a successful submit.
        ov.addView(View(this).apply {
            layoutParams = ViewGroup.LayoutParams(MATCH, MATCH)
            setBackgroundColor(Color.parseColor("#66000000")) // 半透明黑
        })

        // 卡片（底部，圆角顶部）
        val card = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = FrameLayout.LayoutParams(MATCH, registerCardH).apply { gravity = Gravity.BOTTOM }
            background = roundedTopDrawable(colorRes(R.color.surface), getDp(18).toFloat())
            elevation = 20f
            isClickable = true
            translationY = registerCardH.toFloat()
        }
        registerCard = card
        buildRegisterCardContent(card)
        card.applyNavigationBarBottomMargin() // sheet 贴底，margin 避开手势条 / 虚拟键
        ov.addView(card)
        parent.addView(ov)
    }

    /**
     * Builds the customer form: a prize line, name, phone, an optional promoter code with a check
     * button and a picker, tier buttons with a custom amount field and ticket hint, and then skip
     * and submit.
     */
    private fun buildRegisterCardContent(card: LinearLayout) {
        card.setPadding(getDp(20), getDp(10), getDp(20), getDp(16))

        // 拖拽条
        card.addView(View(this).apply {
            layoutParams = LinearLayout.LayoutParams(getDp(40), getDp(5)).apply {
                gravity = Gravity.CENTER_HORIZONTAL; bottomMargin = getDp(10)
            }
            background = GradientDrawable().apply { setColor(Color.parseColor("#CCCCCC")); cornerRadius = getDp(3).toFloat() }
        })

        // 主标题
        card.addView(TextView(this).apply {
            layoutParams = LinearLayout.LayoutParams(MATCH, WRAP).apply { bottomMargin = getDp(12) }
            gravity = Gravity.CENTER; setPadding(getDp(8), getDp(10), getDp(8), getDp(10))
            textSize = 15f; setTextColor(Color.WHITE)
            text = "登记抽奖 · 顾客自己填"
            background = roundedDrawable(colorRes(R.color.primary), getDp(8).toFloat())
        })

        card.addView(ScrollView(this).apply {
            layoutParams = LinearLayout.LayoutParams(MATCH, 0, 1f)
            addView(LinearLayout(this@ScanActivity).apply {
                orientation = LinearLayout.VERTICAL; setPadding(getDp(4), getDp(8), getDp(4), getDp(8))

                tvRegPrize = TextView(this@ScanActivity).apply {
                    layoutParams = LinearLayout.LayoutParams(MATCH, WRAP).apply { bottomMargin = getDp(10) }
                    gravity = Gravity.CENTER; textSize = 14f; setTextColor(colorRes(R.color.text_secondary)); text = ""
                }
                addView(tvRegPrize)

                // 姓名
                addView(fieldLabel("姓名 *"))
                etRegName = EditText(this@ScanActivity).apply {
                    layoutParams = LinearLayout.LayoutParams(MATCH, WRAP).apply { bottomMargin = getDp(10) }
                    inputType = android.text.InputType.TYPE_CLASS_TEXT
                    setSingleLine()
                }
                addView(etRegName)

                // 手机号
                addView(fieldLabel("手机号 *（11 位，1 开头）"))
                etRegPhone = EditText(this@ScanActivity).apply {
                    layoutParams = LinearLayout.LayoutParams(MATCH, WRAP).apply { bottomMargin = getDp(10) }
                    inputType = android.text.InputType.TYPE_CLASS_PHONE
                    maxLines = 1
                }
                addView(etRegPhone)

                // 推广人推荐码（选填）
                addView(fieldLabel("推广人（选填 · 有推广员拉客才填）"))
                addView(LinearLayout(this@ScanActivity).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    layoutParams = LinearLayout.LayoutParams(MATCH, WRAP).apply { bottomMargin = getDp(4) }
                    etRegPromoCode = EditText(this@ScanActivity).apply {
                        layoutParams = LinearLayout.LayoutParams(0, WRAP, 1f)
                        inputType = android.text.InputType.TYPE_CLASS_TEXT
                        hint = "推广码（如 P3K7Q2）"
                        setSingleLine()
                        // All-caps only changes how the text is displayed; submitRegister and
                        // checkRegPromoCode call uppercase() themselves before sending it.
                        setAllCaps(true)
                    }
                    addView(etRegPromoCode)
                    addView(Button(this@ScanActivity).apply {
                        text = "校验"; textSize = 12f; isAllCaps = false
                        layoutParams = LinearLayout.LayoutParams(WRAP, WRAP).apply { leftMargin = getDp(6) }
                        setOnClickListener { checkRegPromoCode() }
                    })
                })
                tvRegPromoName = TextView(this@ScanActivity).apply {
                    layoutParams = LinearLayout.LayoutParams(MATCH, WRAP).apply { bottomMargin = getDp(10) }
                    textSize = 12f; setTextColor(colorRes(R.color.text_secondary)); text = ""
                }
                addView(tvRegPromoName)
                btnRegPromoPick = Button(this@ScanActivity).apply {
                    text = "从推广人列表选择"; textSize = 12f; isAllCaps = false
                    layoutParams = LinearLayout.LayoutParams(MATCH, WRAP).apply { bottomMargin = getDp(10) }
                    // Hidden here; showRegisterCard sets the visibility on every opening from the
                    // current role.
                    visibility = View.GONE // 仅管理员/合伙人显示（弹卡时按当前角色定）
                    setOnClickListener { openPromoterPicker() }
                }
                addView(btnRegPromoPick)

                // 消费金额·标题
                addView(fieldLabel("消费金额 *（每满 20 元 1 张奖票；登记即送 1 元赠送余额）"))

                // 三档横排
                val ticketStrip = LinearLayout(this@ScanActivity).apply {
                    orientation = LinearLayout.HORIZONTAL
                    layoutParams = LinearLayout.LayoutParams(MATCH, WRAP).apply { bottomMargin = getDp(8) }
                }
                // 档位：金额 → 按钮文案
                val tiers = listOf(19.9 to "¥19.9 · 1 票\n送 1 元券", 39.9 to "¥39.9 · 2 票\n送 1 元券", 49.9 to "¥49.9 · 3 票\n送 1 元券")
                // Each button passes its own amount to selectRegTier; the labels state the ticket
                // counts that regTickets computes for those amounts.
                regTierButtons = tiers.map { (amt, label) ->
                    Button(this@ScanActivity).apply {
                        // Every button except the first gets a left gap, so the three share the
                        // row with even 6dp spacing.
                        layoutParams = LinearLayout.LayoutParams(0, WRAP, 1f).apply { if (amt != 19.9) leftMargin = getDp(6) }
                        text = label; textSize = 12.5f; isAllCaps = false
                        setPadding(getDp(2), getDp(8), getDp(2), getDp(8))
                        setOnClickListener { selectRegTier(amt) }
                    }
                }
                regTierButtons.forEach { ticketStrip.addView(it) }
                addView(ticketStrip)

                // 其他金额（手动输入覆盖档位预选）
                etRegAmount = EditText(this@ScanActivity).apply {
                    layoutParams = LinearLayout.LayoutParams(MATCH, WRAP).apply { bottomMargin = getDp(8) }
                    inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
                    hint = "其他金额（手动输入，元）"
                    setSingleLine()
                    addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                        override fun afterTextChanged(s: Editable?) {
                            // 手动输入覆盖预选 → 清档位高亮 + 刷新提示
                            if (!s.isNullOrEmpty() && regSelectedAmount != null) { regSelectedAmount = null; styleRegTierButtons() }
                            refreshRegTicketHint()
                        }
                    })
                }
                addView(etRegAmount)

                // 票数提示
                tvRegTicketHint = TextView(this@ScanActivity).apply {
                    layoutParams = LinearLayout.LayoutParams(MATCH, WRAP).apply { bottomMargin = getDp(4) }
                    gravity = Gravity.CENTER; textSize = 14f; setTypeface(null, Typeface.BOLD)
                    setTextColor(colorRes(R.color.primary_dark))
                    setPadding(getDp(10), getDp(8), getDp(10), getDp(8))
                    background = roundedDrawable(Color.parseColor("#FFF3E0"), getDp(8).toFloat())
                    text = "请选择或输入消费金额"
                }
                addView(tvRegTicketHint)
            })
        })

        // 按钮（左跳过 / 右确认登记）
        card.addView(LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(MATCH, WRAP).apply { topMargin = getDp(8) }
            btnRegSkip = Button(this@ScanActivity).apply {
                layoutParams = LinearLayout.LayoutParams(0, WRAP, 1f).apply { rightMargin = getDp(8) }
                text = "跳过（不登记）"
                setOnClickListener { closeRegisterCard() }
            }
            btnRegSubmit = Button(this@ScanActivity).apply {
                layoutParams = LinearLayout.LayoutParams(0, WRAP, 1f).apply { leftMargin = getDp(8) }
                text = "确认登记"
                setOnClickListener { submitRegister() }
            }
            addView(btnRegSkip); addView(btnRegSubmit)
        })
    }

    /**
     * Small grey caption placed above each form field.
     */
    private fun fieldLabel(text: String) = TextView(this).apply {
        layoutParams = LinearLayout.LayoutParams(MATCH, WRAP).apply { bottomMargin = getDp(4) }
        this.text = text
        textSize = 12f; setTextColor(colorRes(R.color.text_secondary))
    }

    // ── 消费金额半自助交互 ──

    /** 当前生效的消费金额：档位预选优先，其次手动输入框。null=未填/非法。 */
    private fun regCurrentAmount(): Double? {
        // A selected tier wins; otherwise the field must parse to a positive number, so "0", "-5"
        // and "abc" all give null.
        regSelectedAmount?.let { return it }
        return etRegAmount.text.toString().trim().toDoubleOrNull()?.takeIf { it > 0 }
    }

    private fun selectRegTier(amount: Double) {
        regSelectedAmount = amount
        // Clearing the field triggers the watcher with empty text, which by its own check keeps
        // the tier just selected.
        etRegAmount.setText("") // 预选档优先，输入框清空不冲突
        styleRegTierButtons()
        refreshRegTicketHint()
    }

    private fun styleRegTierButtons() {
        val tiers = listOf(19.9, 39.9, 49.9)
        // Doubles are compared with a 0.001 tolerance; exactly one button is highlighted when a
        // tier is selected, and none when the amount is typed.
        regTierButtons.forEachIndexed { i, btn ->
            val sel = regSelectedAmount != null && kotlin.math.abs(regSelectedAmount!! - tiers[i]) < 0.001
            if (sel) {
                btn.background = roundedDrawable(colorRes(R.color.primary), getDp(8).toFloat())
                btn.setTextColor(Color.WHITE)
            } else {
                btn.background = roundedDrawable(Color.parseColor("#ECEFF1"), getDp(8).toFloat())
                btn.setTextColor(colorRes(R.color.text_primary))
            }
        }
    }

    /** 按当前金额刷新奖票数与赠送余额提示。 */
    private fun refreshRegTicketHint() {
        // Tickets are ceil(amount / 20) with a minimum of one. For example, 19.9 gives 1, 39.9
        // gives ceil(1.995) = 2, 49.9 gives 3 and 20.01 gives 2. The gift is always 1 for any
        // positive amount.
        val amt = regCurrentAmount()
        val t = regTickets(amt); val g = regGiftFor(amt)
        tvRegTicketHint.text = when {
            amt == null -> "请选择或输入消费金额"
            t <= 1 -> "消费 ¥${"%.2f".format(amt)} ＝ 1 张奖票 ｜ 赠送余额 $g 元"
            else -> "消费 ¥${"%.2f".format(amt)} ＝ $t 张奖票 ｜ 赠送余额 $g 元"
        }
    }

    /** 顾客自填后提交登记。前端校验姓名非空、手机号 11 位 1 开头、消费金额 > 0；推广码/手选推广人可选透传。 */
    private fun submitRegister() {
        // Returns when a request is already in flight or when the card has no code. Validation
        // stops at the first failing field with a toast.
        if (regSubmitting) return
        val code = regCode ?: return
        val name = etRegName.text.toString().trim()
        val phone = etRegPhone.text.toString().trim()
        val amount = regCurrentAmount()
        // 前端校验（秒级反馈，后端仍复核）
        if (name.isEmpty()) { toast("请填写姓名"); return }
        // The phone must be exactly 11 digits starting with 1; for example, "13800000000" passes,
        // while a 10-digit number or one starting with 2 fails.
        if (!Regex("^1\\d{10}$").matches(phone)) { toast("手机号格式不正确（11 位，1 开头）"); return }
        if (amount == null) { toast("请选择或输入消费金额"); return }

        // Both buttons are disabled so the customer cannot skip, and so close the card, while the
        // request is still pending.
        regSubmitting = true
        btnRegSubmit.isEnabled = false
        btnRegSkip.isEnabled = false
        btnRegSubmit.text = "提交中…"

        // An empty promoter code is sent as null. A manually picked promoter id is sent alongside
        // it if one was chosen.
        val promoCode = etRegPromoCode.text.toString().trim().uppercase().takeIf { it.isNotEmpty() }
        ApiClient.get().registerCustomer(CustomerRegisterRequest(name, phone, code, amount, promoCode, regPromoterId))
            .enqueue(object : Callback<ApiResponse<CustomerRegisterData>> {
                override fun onResponse(call: Call<ApiResponse<CustomerRegisterData>>, response: Response<ApiResponse<CustomerRegisterData>>) {
                    regSubmitting = false
                    btnRegSubmit.isEnabled = true; btnRegSkip.isEnabled = true
                    btnRegSubmit.text = "确认登记"
                    val body = response.body()
                    // On success the card closes and the cycle ends; the server message is
                    // preferred for the toast.
                    if (response.isSuccessful && body?.code == 200) {
                        // When the server does not return a ticket count, the toast uses the
                        // locally computed one.
                        val tickets = body.data?.tickets ?: regTickets(amount)
                        this@ScanActivity.toast(body.message ?: "登记成功，奖票 +$tickets 张")
                        closeRegisterCard()
                    } else {
                        // On failure the card stays open with the input kept, so the customer can
                        // correct it and submit again.
                        this@ScanActivity.toast(body?.message ?: "登记失败（错误码 ${response.code()}）")
                    }
                }
                override fun onFailure(call: Call<ApiResponse<CustomerRegisterData>>, t: Throwable) {
                    regSubmitting = false
                    btnRegSubmit.isEnabled = true; btnRegSkip.isEnabled = true
                    btnRegSubmit.text = "确认登记"
                    this@ScanActivity.toast("网络异常，登记未成功，请重试")
                }
            })

    }

    /** 奖票数：每 20 元 1 张（向上取整，至少 1 张）。 */
    private fun regTickets(amount: Double?): Int =
        if (amount == null || amount <= 0.0) 0 else maxOf(1, Math.ceil(amount / 20.0).toInt())

    /** 赠送余额：登记即送 1 元。 */
    private fun regGiftFor(amount: Double?): Int = if (amount == null || amount <= 0.0) 0 else 1

    /** 校验推广码 → 展示推广人 */
    private fun checkRegPromoCode() {
        // Checks the code with the server only to show the promoter's name; the result is not
        // stored, and submitRegister sends whatever code is in the field.
        val code = etRegPromoCode.text.toString().trim().uppercase()
        if (code.isEmpty()) { tvRegPromoName.text = "请先输入推广码"; return }
        tvRegPromoName.text = "校验中…"
        ApiClient.get().resolvePromoCode(code).enqueue(object : Callback<ApiResponse<PromoterResolveData>> {
            override fun onResponse(call: Call<ApiResponse<PromoterResolveData>>, response: Response<ApiResponse<PromoterResolveData>>) {
                // The response can arrive after the activity is finishing, so the guard stops it
                // from writing to views that are being torn down.
                if (isFinishing || isDestroyed) return
                val data = response.body()?.data
                if (response.isSuccessful && response.body()?.code == 200 && data?.valid == true) {
                    tvRegPromoName.text = "✓ ${data.promoterName ?: "推广人"}（${data.promoCode ?: code}）"
                    tvRegPromoName.setTextColor(colorRes(R.color.primary_dark))
                    // A valid typed code clears any previously picked promoter id, so only the
                    // code is sent with the registration.
                    regPromoterId = null // 推广码生效后清掉手选 id
                } else {
                    tvRegPromoName.text = "推广码无效或已停用，请核对后再提交"
                    tvRegPromoName.setTextColor(Color.parseColor("#B91C1C"))
                }
            }
            override fun onFailure(call: Call<ApiResponse<PromoterResolveData>>, t: Throwable) {
                if (isFinishing || isDestroyed) return
                tvRegPromoName.text = "网络异常，校验失败"
                tvRegPromoName.setTextColor(Color.parseColor("#B91C1C"))
            }
        })
    }

    /** admin/partner 手选推广人：拉取启用中的推广人列表，选后记下 id 并带出推广码 */
    private fun openPromoterPicker() {
        toast("加载推广人列表…")
        // Loads at most one page of 100 promoters; anyone beyond that page cannot be picked from
        // this list.
        ApiClient.get().promoterList(1, 100, "true").enqueue(object : Callback<ApiResponse<PromoterListData>> {
            override fun onResponse(call: Call<ApiResponse<PromoterListData>>, response: Response<ApiResponse<PromoterListData>>) {
                if (isFinishing || isDestroyed) return
                // Only promoters that are both enabled and in the "active" status are listed; if
                // none remain, no dialog is shown.
                val list = response.body()?.data?.list.orEmpty()
                    .filter { it.enabled == true && it.status == "active" }
                if (list.isEmpty()) {
                    this@ScanActivity.toast("暂无可用推广人，请先在后台「推广人」页指定")
                    return
                }
                // Labels are built from the filtered list, so the `which` index in the click
                // handler points to the same promoter.
                val labels = list.map { "${it.user?.name ?: it.user?.username ?: "推广人"}（${it.promoCode ?: ""}）" }.toTypedArray()
                AlertDialog.Builder(this@ScanActivity)
                    .setTitle("选择推广人（本单归他）")
                    .setItems(labels) { _, which ->
                        val p = list[which]
                        // Picking a promoter stores their id and copies their code into the field,
                        // so a request sends both unless a later successful check clears the id.
                        regPromoterId = p.id
                        etRegPromoCode.setText(p.promoCode ?: "") // 带出推广码
                        tvRegPromoName.text = "✓ 已手选：${labels[which]}"
                        tvRegPromoName.setTextColor(colorRes(R.color.primary_dark))
                    }
                    .setNegativeButton("取消", null)
                    .show()
            }
            override fun onFailure(call: Call<ApiResponse<PromoterListData>>, t: Throwable) {
                if (isFinishing || isDestroyed) return
                this@ScanActivity.toast("加载失败：${t.message}")
            }
        })
    }

    /** 成功后弹出登记卡：清空输入→上滑出现→姓名自动 focus 拉起键盘 */
    private fun showRegisterCard(code: String?, prize: String?) {
        // Because the card is reused, every field, the tier selection, the promoter choice and the
        // submitting flag are reset before it slides in.
        ensureRegisterOverlay()
        regCode = code
        regSubmitting = false
        etRegName.setText(""); etRegPhone.setText(""); etRegAmount.setText("")
        regSelectedAmount = null; styleRegTierButtons(); refreshRegTicketHint()
        // 推广人推荐：默认清空（不选不传）；手选按钮仅 admin/partner 可见
        etRegPromoCode.setText(""); tvRegPromoName.text = ""; regPromoterId = null
        // The role is read on each opening, so the picker button follows the session's current
        // role.
        btnRegPromoPick.visibility =
            if (SessionManager.getRole() == "admin" || SessionManager.getRole() == "partner") View.VISIBLE else View.GONE
        tvRegPrize.text = if (prize.isNullOrBlank()) "本瓶已核销，登记即可参加每周特等奖" else "刚中：$prize"
        binding.tvStatus.text = "核销成功 · 请登记"

        // The card's offset is reset before animating, for the same reason as in showPanel.
        registerOverlay!!.isGone = false
        registerCard!!.translationY = registerCardH.toFloat()
        registerCard!!.animate().translationY(0f).setDuration(280).start()
        // 姓名自动 focus 拉起键盘
        etRegName.requestFocus()
        (getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(etRegName, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Returns when the card has never been built or is already hidden, so a second close cannot
     * end the cycle twice.
     */
    private fun closeRegisterCard() {
        if (registerOverlay == null || registerOverlay!!.isGone) return
        registerCard!!.animate().translationY(registerCardH.toFloat()).setDuration(220)
            .withEndAction { registerOverlay!!.isGone = true }.start()
        // Clearing the code prevents a late submit; finishCycle then resumes scanning, which
        // `processing` had held since the redemption succeeded.
        regCode = null
        finishCycle()
    }

    /** 从扫码内容中取券码：优先 ?v= / ?l= / v= 参数，否则取去空白后的原文。 */
    private fun parseCode(s: String): String {
        val v = s.indexOf("?v=")
        if (v >= 0) return cutParam(s.substring(v + 3))
        val l = s.indexOf("?l=")
        if (l >= 0) return cutParam(s.substring(l + 3))
        // The bare "v=" also matches as a later parameter, such as "...?id=1&v=CD", which gives
        // "CD".
        val v2 = s.indexOf("v=")
        if (v2 >= 0) return cutParam(s.substring(v2 + 2))
        return s.trim()
    }

    /** 截掉 & 之后的其余参数 */
    private fun cutParam(s: String): String {
        // Returns the text before the first "&"; for example, "AB12&s=1" gives "AB12", and text
        // with no "&" is returned whole.
        val i = s.indexOf('&')
        return if (i >= 0) s.substring(0, i) else s
    }

    private fun colorRes(id: Int): Int = ContextCompat.getColor(this, id)

    private fun roundedDrawable(color: Int, radiusPx: Float) = GradientDrawable().apply {
        setColor(color)
        cornerRadius = radiusPx
    }

    /** 仅顶部两角圆角 */
    private fun roundedTopDrawable(color: Int, radiusPx: Float) = GradientDrawable().apply {
        setColor(color)
        // GradientDrawable reads the radii as x/y pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the top two corners are rounded.
        cornerRadii = floatArrayOf(radiusPx, radiusPx, radiusPx, radiusPx, 0f, 0f, 0f, 0f)
    }

    private fun smallGray(text: String) = TextView(this).apply {
        layoutParams = LinearLayout.LayoutParams(MATCH, WRAP).apply { bottomMargin = getDp(4) }
        gravity = Gravity.CENTER
        this.text = text
        textSize = 13f; setTextColor(colorRes(R.color.text_secondary))
    }

    /**
     * The flag defaults to true, so sounds play until the preference is explicitly set to false.
     */
    private fun isSoundEnabled(): Boolean = getSharedPreferences("employee_prefs", Context.MODE_PRIVATE)
        .getBoolean("sound_enabled", true)

    /** 面值格式化为两位小数的金额串（无面值返回空串）。 */
    private fun moneyText(d: RedeemData): String {
        // Locale.US guarantees a dot as the decimal separator, which the amount announcement
        // relies on when it filters and splits this text.
        d.item?.faceValue?.let { return "%.2f".format(Locale.US, it) }
        return ""
    }

    // ========== 生命周期收尾 ==========

    override fun onDestroy() {
        // The camera use cases are tied to the activity's lifecycle by bindToLifecycle; the
        // executor and the amount player are not, so they are released here by hand.
        super.onDestroy()
        binding.root.handler?.removeCallbacksAndMessages(null)
        // After shutdown the executor accepts no new analysis tasks.
        cameraExecutor.shutdown()
        // Clears the clip queue and releases the current player, so no further amount clips start
        // after destruction.
        releaseAmountPlayer()
    }
}
