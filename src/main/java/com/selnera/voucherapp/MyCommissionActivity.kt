/*
 * Builds the promoter commission screen entirely in code and fills it from three independent
 * calls. onCreate creates the containers and then calls reloadAll, which fetches the profile, the
 * withdrawal list and the accrual list. Each reply clears and refills only its own container, so
 * the replies can arrive in any order. The profile is kept in me so the withdraw dialog can show
 * the available amount. Withdraw, voucher upload and cancel are posted through dialogs, and the
 * cancel reply is handled by ConfirmCancelCallback.
 */
package com.selnera.voucherapp

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputType
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Promoter commission screen, built in code: profile and balance from promoterMe, then the
 * withdrawals and the accruals. Every withdraw, cancel or voucher reloads all three, so the amounts
 * follow the server.
 */
class MyCommissionActivity : BaseActivity() {
    /**
     * Assigned in onCreate before reloadAll, so every callback writes into containers that already
     * exist.
     */
    private lateinit var infoBox: LinearLayout
    private lateinit var tvAvailable: TextView
    private lateinit var tvBalanceLine: TextView
    private lateinit var btnWithdraw: Button
    private lateinit var withdrawBox: LinearLayout
    private lateinit var accrualBox: LinearLayout

    /** Null until the first successful loadMe. */
    private var me: PromoterMe? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sizes here are raw pixel values and colours are hex strings, not resources.
        val root = ScrollView(this).apply { setBackgroundColor(Color.parseColor("#F5F6F7")) }
        val content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(32, 24, 32, 32)
        }
        // The scroll child is full width and wraps its height, so the page scrolls once the lists
        // grow past the screen.
        root.addView(content, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        content.addView(TextView(this).apply {
            text = "‹ 我的佣金"
            textSize = 18f
            setTextColor(Color.parseColor("#1F2329"))
            setTypeface(null, Typeface.BOLD)
            setPadding(0, 16, 0, 16)
            // The title doubles as the back control.
            setOnClickListener { finish() }
        })

        // infoBox starts empty; renderMe fills it after the first successful profile load.
        infoBox = card()
        content.addView(infoBox)

        val balanceCard = card()
        balanceCard.addView(TextView(this).apply {
            text = "可提现（元）"
            textSize = 13f
            setTextColor(Color.parseColor("#646A73"))
        })
        tvAvailable = TextView(this).apply {
            text = "0.00"
            textSize = 28f
            setTextColor(Color.parseColor("#1F2329"))
            setTypeface(null, Typeface.BOLD)
        }
        balanceCard.addView(tvAvailable)
        tvBalanceLine = TextView(this).apply {
            textSize = 12f
            setTextColor(Color.parseColor("#8F959E"))
            setPadding(0, 6, 0, 0)
        }
        balanceCard.addView(tvBalanceLine)
        // The only button kept in a field, because doWithdraw disables and re-enables it.
        btnWithdraw = Button(this).apply {
            text = "申请提现"
            setOnClickListener { showWithdrawDialog() }
        }
        balanceCard.addView(btnWithdraw)
        content.addView(balanceCard)

        // Both list sections start empty and get their titles only when a reply arrives; a network
        // failure adds nothing to them.
        withdrawBox = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(0, 24, 0, 0) }
        content.addView(withdrawBox)
        accrualBox = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(0, 24, 0, 0) }
        content.addView(accrualBox)

        setContentView(root)
        root.applySystemBarInsets()

        // Runs last, after every lateinit view above is assigned.
        reloadAll()
    }

    /** Also called by ConfirmCancelCallback after a cancel answers. */
    fun reloadAll() {
        // Three separate requests with no order between them; each callback touches only its own
        // section.
        loadMe()
        loadWithdraws()
        loadAccruals()
    }

    private fun loadMe() {
        ApiClient.get().promoterMe().enqueue(object : Callback<ApiResponse<PromoterMe>> {
            override fun onResponse(call: Call<ApiResponse<PromoterMe>>, response: Response<ApiResponse<PromoterMe>>) {
                // body() is null on non-2xx, so an expired session is caught before the body checks.
                if (response.code() == 401) {
                    // A 401 closes the screen without a toast.
                    finish(); return
                }
                val body = response.body()
                val m = body?.data
                // Needs a 2xx status, a body, data and code 200. Otherwise the server message or
                // the HTTP code is toasted and the earlier profile stays on screen.
                if (!response.isSuccessful || body == null || m == null || body.code != 200) {
                    toast(body?.message ?: "加载失败（${response.code()}）"); return
                }
                // Stored before rendering, so the withdraw dialog hint uses the latest available
                // amount.
                me = m
                renderMe(m)
            }
            // A network failure keeps whatever profile was shown and only toasts.
            override fun onFailure(call: Call<ApiResponse<PromoterMe>>, t: Throwable) { toast("网络错误：${t.message}") }
        })
    }

    private fun renderMe(m: PromoterMe) {
        // Cleared first, so each reload replaces the lines instead of appending to them.
        infoBox.removeAllViews()
        infoBox.addView(TextView(this).apply {
            // The heading falls back from kindLabel to kind to "推广员".
            text = m.kindLabel ?: m.kind ?: "推广员"
            textSize = 16f
            setTextColor(Color.parseColor("#1F2329"))
            setTypeface(null, Typeface.BOLD)
        })
        if (!m.kindDesc.isNullOrBlank()) infoBox.addView(line(m.kindDesc))
        infoBox.addView(line("推广码：${m.promoCode ?: "—"}"))
        infoBox.addView(line("所属门店：${m.storeName ?: "—"}"))
        // Selectable, so the link can be copied and shared by hand.
        infoBox.addView(line("推广链接：${m.share?.link ?: "—"}").apply { setTextIsSelectable(true) })
        // For example, type "alipay", accountMasked "****1234" and no name give "收款账户：支付宝
        // ****1234". A blank masked account shows the not-set text whatever the type.
        val p = m.payout
        infoBox.addView(line(
            if (p?.accountMasked.isNullOrBlank()) "收款账户：未设置（请联系管理员）"
            else "收款账户：${payoutTypeText(p?.type)} ${p?.accountMasked}${if (p?.name.isNullOrBlank()) "" else "（${p?.name}）"}"
        ))
        if (!m.notice.isNullOrBlank()) infoBox.addView(line(m.notice).apply { setTextColor(Color.parseColor("#FF8800")) })

        val b = m.balance
        // A missing balance object shows every amount as "0.00".
        tvAvailable.text = fmtMoney(b?.available)
        tvBalanceLine.text = "佣金余额 ¥${fmtMoney(b?.balance)} · 处理中 ¥${fmtMoney(b?.pending)} · 累计已结算 ¥${fmtMoney(m.settledTotal)}"
    }

    private fun loadWithdraws() {
        ApiClient.get().promoterWithdraws().enqueue(object : Callback<ApiResponse<PromoterWithdrawListData>> {
            override fun onResponse(call: Call<ApiResponse<PromoterWithdrawListData>>, response: Response<ApiResponse<PromoterWithdrawListData>>) {
                // Any failed or malformed reply yields no rows and shows the empty hint.
                val rows = response.body()?.data?.list ?: emptyList()
                // The section is rebuilt from its title each time, so repeated reloads never
                // duplicate rows.
                withdrawBox.removeAllViews()
                withdrawBox.addView(sectionTitle("提现记录"))
                if (rows.isEmpty()) {
                    withdrawBox.addView(hintText("暂无提现记录"))
                    return
                }
                for (w in rows) withdrawBox.addView(withdrawRow(w))
            }
            override fun onFailure(call: Call<ApiResponse<PromoterWithdrawListData>>, t: Throwable) { toast("网络错误：${t.message}") }
        })
    }

    /**
     * Builds one row: the amount and status as title, the details below, and action buttons only
     * for pending items.
     */
    private fun withdrawRow(w: CommissionWithdrawItem): LinearLayout {
        // Lines are joined with newlines: the time always, then the review note and the voucher
        // link only when non-blank.
        val sub = StringBuilder("申请于 ${fmtTime(w.createdAt)}")
        if (!w.reviewNote.isNullOrBlank()) sub.append("\n审核备注：${w.reviewNote}")
        if (!w.voucherUrl.isNullOrBlank()) sub.append("\n凭证：${w.voucherUrl}")
        val row = rowCard("¥${fmtMoney(w.amount)} · ${withdrawStatusText(w.status)}", sub.toString())
        // Only a pending withdrawal can still be cancelled or get a voucher.
        if (w.status == "pending") {
            row.addView(Button(this).apply {
                text = "撤销提现"
                textSize = 12f
                setOnClickListener { confirmCancel(w) }
            })
            row.addView(Button(this).apply {
                // The label reflects whether a voucher is already attached; both labels open the
                // same dialog.
                text = if (w.voucherUrl.isNullOrBlank()) "上传凭证" else "更换凭证"
                textSize = 12f
                setOnClickListener { showVoucherDialog(w) }
            })
        }
        return row
    }

    private fun loadAccruals() {
        ApiClient.get().promoterAccruals().enqueue(object : Callback<ApiResponse<PromoterAccrualListData>> {
            override fun onResponse(call: Call<ApiResponse<PromoterAccrualListData>>, response: Response<ApiResponse<PromoterAccrualListData>>) {
                val data = response.body()?.data
                val rows = data?.list ?: emptyList()
                accrualBox.removeAllViews()
                // The count shown is the server's total, not the number of rows received, and it
                // is 0 when data is missing.
                accrualBox.addView(sectionTitle("佣金明细（共 ${data?.total ?: 0} 条）"))
                if (rows.isEmpty()) {
                    accrualBox.addView(hintText("暂无佣金记录"))
                    return
                }
                for (a in rows) {
                    val sub = StringBuilder(fmtTime(a.createdAt))
                    if (!a.voidReason.isNullOrBlank()) sub.append(" · 作废原因：${a.voidReason}")
                    // Each accrual is a plain row with no buttons.
                    accrualBox.addView(rowCard("+¥${fmtMoney(a.amount)} · ${accrualStatusText(a.status)}", sub.toString()))
                }
            }
            override fun onFailure(call: Call<ApiResponse<PromoterAccrualListData>>, t: Throwable) { toast("网络错误：${t.message}") }
        })
    }

    /**
     * Amount entry dialog; the trimmed text goes to doWithdraw.
     */
    private fun showWithdrawDialog() {
        val input = EditText(this).apply {
            // Number keyboard with a decimal point.
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            // The hint shows "0.00" if the profile has not loaded yet, because me is then null.
            hint = "可提现 ¥${fmtMoney(me?.balance?.available)}"
            setSingleLine()
        }
        AlertDialog.Builder(this)
            .setTitle("申请提现")
            .setView(input)
            .setPositiveButton("提交") { _, _ -> doWithdraw(input.text.toString().trim()) }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Only the amount's form is checked here; the server alone decides whether it fits the
     * available balance, and its refusal is shown as sent.
     */
    private fun doWithdraw(text: String) {
        // For example, "12.5" parses to 12.5 and is sent, while "", "abc" and "0" stop here with a
        // toast.
        val amount = text.toDoubleOrNull()
        if (amount == null || amount <= 0.0) {
            toast("请输入正确的提现金额"); return
        }
        // Disabled while the request is out, so a second tap cannot submit twice; both callbacks
        // enable it again.
        btnWithdraw.isEnabled = false
        ApiClient.get().promoterWithdraw(WithdrawRequest(amount)).enqueue(object : Callback<ApiResponse<CommissionWithdrawItem>> {
            override fun onResponse(call: Call<ApiResponse<CommissionWithdrawItem>>, response: Response<ApiResponse<CommissionWithdrawItem>>) {
                btnWithdraw.isEnabled = true
                val body = response.body()
                // Success also requires data in the reply. Anything else shows the server message
                // or the HTTP code.
                if (response.isSuccessful && body != null && body.code == 200 && body.data != null) {
                    toast("已提交提现申请，等待审核")
                    reloadAll()
                    return
                }
                toast(body?.message ?: "提现失败（${response.code()}）")
            }
            override fun onFailure(call: Call<ApiResponse<CommissionWithdrawItem>>, t: Throwable) {
                btnWithdraw.isEnabled = true
                toast("网络错误：${t.message}")
            }
        })
    }

    private fun confirmCancel(w: CommissionWithdrawItem) {
        // Nothing is sent until the user confirms. The reply is handled by ConfirmCancelCallback,
        // which reloads this screen.
        AlertDialog.Builder(this)
            .setTitle("撤销提现")
            .setMessage("撤销这笔 ¥${fmtMoney(w.amount)} 的提现申请？撤销后金额退回可提现余额。")
            .setPositiveButton("撤销") { _, _ -> ApiClient.get().cancelWithdraw(w.id).enqueue(ConfirmCancelCallback(this)) }
            .setNegativeButton("返回", null)
            .show()
    }

    private fun showVoucherDialog(w: CommissionWithdrawItem) {
        val input = EditText(this).apply {
            hint = "凭证图片链接"
            setSingleLine()
            // Prefilled with the current voucher link, so a replacement starts from it.
            setText(w.voucherUrl ?: "")
        }
        AlertDialog.Builder(this)
            .setTitle("上传提现凭证")
            .setView(input)
            .setPositiveButton("提交") { _, _ -> doVoucher(w, input.text.toString().trim()) }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun doVoucher(w: CommissionWithdrawItem, url: String) {
        // Only emptiness is checked; the link is sent as typed after trimming.
        if (url.isEmpty()) {
            toast("请填写凭证链接"); return
        }
        ApiClient.get().uploadWithdrawVoucher(w.id, WithdrawVoucherRequest(url)).enqueue(object : Callback<ApiResponse<CommissionWithdrawItem>> {
            override fun onResponse(call: Call<ApiResponse<CommissionWithdrawItem>>, response: Response<ApiResponse<CommissionWithdrawItem>>) {
                val body = response.body()
                // Unlike doWithdraw, data is not required here: a 2xx with code 200 counts as
                // uploaded.
                if (response.isSuccessful && body != null && body.code == 200) {
                    toast("凭证已上传")
                    reloadAll()
                    return
                }
                toast(body?.message ?: "上传失败（${response.code()}）")
            }
            override fun onFailure(call: Call<ApiResponse<CommissionWithdrawItem>>, t: Throwable) { toast("网络错误：${t.message}") }
        })
    }

    /** 白底卡片 */
    private fun card() = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(Color.WHITE)
        setPadding(24, 20, 24, 20)
        // Layout params are set on the card itself, so addView without params keeps the 16-pixel
        // top margin between cards.
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = 16
        }
    }

    /** 卡片内的一行说明 */
    private fun line(text: String) = TextView(this).apply {
        this.text = text
        textSize = 13f
        setTextColor(Color.parseColor("#646A73"))
        setPadding(0, 6, 0, 0)
    }

    /** 列表行：标题 + 副标题，调用方可再追加按钮 */
    private fun rowCard(title: String, sub: String) = LinearLayout(this).apply {
        // Returned as a LinearLayout so withdrawRow can append buttons below the two texts.
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(Color.WHITE)
        setPadding(24, 18, 24, 18)
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = 10
        }
        addView(TextView(context).apply { text = title; textSize = 14f; setTextColor(Color.parseColor("#1F2329")) })
        addView(TextView(context).apply {
            text = sub; textSize = 12f; setTextColor(Color.parseColor("#8F959E")); setPadding(0, 4, 0, 0)
        })
    }

    /**
     * Unknown status codes are shown raw rather than hidden.
     */
    private fun withdrawStatusText(s: String?): String = when (s) {
        "pending" -> "待审核"
        "approved" -> "已通过"
        "paid" -> "已打款"
        "rejected" -> "已驳回"
        "cancelled" -> "已撤销"
        else -> s ?: ""
    }

    /**
     * Unknown status codes are shown raw rather than hidden.
     */
    private fun accrualStatusText(s: String?): String = when (s) {
        "pending" -> "待结算"
        "available" -> "可提现"
        "settled" -> "已结算"
        "void" -> "已作废"
        else -> s ?: ""
    }

    /**
     * Unknown payout types are shown raw, and null as an empty string.
     */
    private fun payoutTypeText(t: String?): String = when (t) {
        "alipay" -> "支付宝"
        "wechat" -> "微信"
        "bank" -> "银行卡"
        else -> t ?: ""
    }

    /**
     * Replaces every "T" with a space and keeps 16 characters, so yyyy-MM-ddTHH:mm:ss becomes
     * yyyy-MM-dd HH:mm; null gives "".
     */
    private fun fmtTime(s: String?): String = (s ?: "").replace("T", " ").take(16)

    /** Locale.CHINA keeps '.' as the decimal separator; a missing amount shows "0.00". */
    private fun fmtMoney(v: Double?): String = String.format(Locale.CHINA, "%.2f", v ?: 0.0)
}
