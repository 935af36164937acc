/*
 * Shows a customer's stored-value account. It loads a profile from the server and then shows
 * either a notice (no phone number on record, or no member file) or the balance panel with a menu
 * grid. Each menu item shows one of three containers and hides the others. The recharge and
 * membership plan lists are kept in fields after they first load. One shared detail container is
 * cleared and refilled for orders, wallet logs, coupons and pending physical gifts. Placing or
 * cancelling an order goes through a confirm dialog, then an asynchronous Retrofit call, then a
 * result dialog or toast, and then loadMe runs again so the balance panel stays current.
 */
package com.selnera.voucherapp

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import java.text.SimpleDateFormat
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The views are found in onCreate, so these lateinit fields may only be read after it runs. The
 * data fields are filled by network callbacks.
 */
class PrepaidCenterActivity : AppCompatActivity() {
    /**
     * Notice text shown in place of the profile panel and menu when the account cannot show
     * stored-value data.
     */
    private lateinit var bindBox: TextView
    private lateinit var profileBox: LinearLayout
    private lateinit var menuGrid: GridLayout
    private lateinit var rechargePlansBox: LinearLayout
    private lateinit var vipPlansBox: LinearLayout
    /**
     * Shared by the orders, wallet, coupon and physical-gift views; each one clears it before
     * adding its own rows.
     */
    private lateinit var detailBox: LinearLayout

    /**
     * Stays null until loadMe gets a successful reply with code 200. It keeps its last value when
     * a later load fails, and showPhysical reads its pending list without a network call.
     */
    private var profile: PrepaidProfile? = null
    /**
     * An empty list means "not loaded yet", so showRechargePlans fetches again whenever the server
     * last returned no plans.
     */
    private var rechargePlans: List<RechargePlanItem> = emptyList()
    /**
     * Cached the same way as rechargePlans: showVipPlans fetches only while this list is empty.
     */
    private var vipPlans: List<MembershipPlanItem> = emptyList()

    private val df = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prepaid_center)

        bindBox = findViewById(R.id.bindBox)
        profileBox = findViewById(R.id.profileBox)
        menuGrid = findViewById(R.id.menuGrid)
        rechargePlansBox = findViewById(R.id.rechargePlansBox)
        vipPlansBox = findViewById(R.id.vipPlansBox)
        detailBox = findViewById(R.id.detailBox)

        // Tapping the title closes the screen. The logout entry from the shared layout is hidden
        // here.
        findViewById<TextView>(R.id.tvTitle).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvLogout).visibility = View.GONE

        // Each menu handler hides the containers of the other views, so only one list area is
        // visible at a time.
        findViewById<LinearLayout>(R.id.menuRecharge).setOnClickListener { showRechargePlans() }
        findViewById<LinearLayout>(R.id.menuVip).setOnClickListener { showVipPlans() }
        findViewById<LinearLayout>(R.id.menuOrders).setOnClickListener { showOrders() }
        findViewById<LinearLayout>(R.id.menuWallet).setOnClickListener { showWalletLogs() }
        findViewById<LinearLayout>(R.id.menuCoupons).setOnClickListener { showCoupons() }
        findViewById<LinearLayout>(R.id.menuPhysical).setOnClickListener { showPhysical() }

        // The profile load runs on every creation; the menu handlers do not wait for it.
        loadMe()
    }

    private fun loadMe() {
        // Retrofit runs these callbacks on the main thread, so they can touch views directly.
        ApiClient.get().prepaidMe().enqueue(object : Callback<ApiResponse<PrepaidProfile>> {
            override fun onResponse(call: Call<ApiResponse<PrepaidProfile>>, response: Response<ApiResponse<PrepaidProfile>>) {
                val body = response.body()
                // 401 is checked before the body, so an unauthorised session closes the screen
                // with no toast.
                if (response.code() == 401) {
                    finish(); return
                }
                val p = body?.data
                // Any of four failures shows the server message if there is one, else the HTTP
                // code; for example, a 500 with no body shows "加载失败（500）".
                if (!response.isSuccessful || body == null || p == null || body.code != 200) {
                    toast(body?.message ?: "加载失败（${response.code()}）"); return
                }
                profile = p
                // bound is checked before exists, so an account with no phone never reaches the
                // member-file notice. Both cases hide the panel and the menu.
                if (!p.bound) {
                    bindBox.visibility = View.VISIBLE
                    bindBox.text = "该账号没有登记手机号，无法查看储值信息。请联系门店管理员补录手机号。"
                    profileBox.visibility = View.GONE
                    menuGrid.visibility = View.GONE
                    return
                }
                // Only this branch also shows a toast besides the notice text.
                if (!p.exists) {
                    bindBox.visibility = View.VISIBLE
                    bindBox.text = "该手机号还没有会员档案，请先到门店登记。"
                    profileBox.visibility = View.GONE
                    menuGrid.visibility = View.GONE
                    toast("该手机号还没有会员档案，请联系门店先登记")
                    return
                }
                // Reached only when the account is bound and has a member file; it restores the
                // panel in case an earlier load had hidden it.
                bindBox.visibility = View.GONE
                profileBox.visibility = View.VISIBLE
                menuGrid.visibility = View.VISIBLE
                renderProfile(p)
            }
            override fun onFailure(call: Call<ApiResponse<PrepaidProfile>>, t: Throwable) {
                toast("网络错误：${t.message}")
            }
        })
    }

    private fun renderProfile(p: PrepaidProfile) {
        // Two decimals, so a balance of 12.5 shows as "12.50".
        findViewById<TextView>(R.id.tvBalance).text = String.format(Locale.CHINA, "%.2f", p.balance)
        findViewById<TextView>(R.id.tvPoints).text = "${p.points} / Lv.${p.level}"
        val mem = p.membership
        // A null expiry becomes an empty string, and take(10) keeps at most its first ten
        // characters.
        findViewById<TextView>(R.id.tvMembership).text =
            if (mem != null) "👑 ${mem.planName} · 剩余 ${mem.remainDays} 天（${(mem.expiredAt ?: "").take(10)} 到期）"
            else "未开通付费会员"
        // The pending count is the size of the list that showPhysical renders; the coupon figure
        // is a number the server sends.
        findViewById<TextView>(R.id.tvSummary).text =
            "待领实物 ${p.physicalPending.size} 项 · 未用赠送券 ${p.unusedCoupons} 张"
    }

    /** 充值方案 */
    private fun showRechargePlans() {
        // The plans are fetched only while the cache is empty; otherwise the cached cards are
        // redrawn at once.
        if (rechargePlans.isEmpty()) {
            ApiClient.get().prepaidPlans().enqueue(object : Callback<ApiResponse<List<RechargePlanItem>>> {
                override fun onResponse(call: Call<ApiResponse<List<RechargePlanItem>>>, response: Response<ApiResponse<List<RechargePlanItem>>>) {
                    // Any reply, error codes included, fills the cache from data or with an empty
                    // list, which renders the "no plans" hint.
                    rechargePlans = response.body()?.data ?: emptyList()
                    renderRechargePlans()
                }
                override fun onFailure(call: Call<ApiResponse<List<RechargePlanItem>>>, t: Throwable) { toast("网络错误：${t.message}") }
            })
        } else {
            renderRechargePlans()
        }
        // The other containers are hidden at once, but the recharge box becomes visible only when
        // render runs, which may be after the reply.
        vipPlansBox.visibility = View.GONE
        detailBox.visibility = View.GONE
    }

    private fun renderRechargePlans() {
        val box = rechargePlansBox
        // Clearing first keeps repeated taps from stacking duplicate cards.
        box.removeAllViews()
        if (rechargePlans.isEmpty()) {
            box.addView(hintText("暂无在售储值方案"))
            box.visibility = View.VISIBLE
            return
        }
        box.addView(sectionTitle("选择储值方案（下单后到收银台付款，店员确认后到账）"))
        for (plan in rechargePlans) {
            box.addView(planCard(plan))
        }
        box.visibility = View.VISIBLE
    }

    /**
     * Builds one white card per plan: name, gift summary, order button. Padding and margin values
     * are raw pixels.
     */
    private fun planCard(plan: RechargePlanItem): View {
        val card = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            setPadding(24, 20, 24, 20)
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = 12
            }
        }
        card.addView(TextView(this).apply {
            text = plan.name
            textSize = 16f
            setTextColor(Color.parseColor("#1F2329"))
            setTypeface(null, Typeface.BOLD)
        })
        // For amount 100, giftBalance 10, two coupons of 5 valid 30 days, this builds "充
        // ¥100.00，送余额 ¥10.00，送券 2 张×¥5.00（30天有效）".
        val gift = StringBuilder("充 ¥${fmtMoney(plan.amount)}")
        if (plan.giftBalance > 0) gift.append("，送余额 ¥${fmtMoney(plan.giftBalance)}")
        if (plan.giftCouponQty > 0) {
            gift.append("，送券 ${plan.giftCouponQty} 张×¥${fmtMoney(plan.giftCouponValue)}")
            // The validity note is nested, so it appears only when coupons are given.
            if (plan.giftCouponExpireDays > 0) gift.append("（${plan.giftCouponExpireDays}天有效）")
        }
        // A null physical gift name falls back to "实物".
        if (plan.giftPhysicalQty > 0) gift.append("，送实物 ${plan.giftPhysicalName ?: "实物"} ×${plan.giftPhysicalQty}")
        card.addView(TextView(this).apply {
            text = gift.toString()
            textSize = 13f
            setTextColor(Color.parseColor("#646A73"))
            setPadding(0, 6, 0, 0)
        })
        card.addView(Button(this).apply {
            text = "立即下单"
            // Each button captures its own plan, so the dialog and order use that card's plan.
            setOnClickListener { confirmRechargeOrder(plan) }
        })
        return card
    }

    /**
     * The order is sent only from the positive button; cancelling the dialog makes no call.
     */
    private fun confirmRechargeOrder(plan: RechargePlanItem) {
        AlertDialog.Builder(this)
            .setTitle("确认下单")
            .setMessage("方案：${plan.name}\n需到收银台支付：¥${fmtMoney(plan.amount)}\n\n下单后请在店内完成付款，店员确认收款后送礼立即到账。")
            .setPositiveButton("确认下单") { _, _ -> doRechargeOrder(plan) }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun doRechargeOrder(plan: RechargePlanItem) {
        // The request carries only the plan id; the amount shown afterwards comes from the
        // server's order data.
        ApiClient.get().prepaidRechargeOrder(SelfOrderRequest(plan.id)).enqueue(object : Callback<ApiResponse<RechargeOrderItem>> {
            override fun onResponse(call: Call<ApiResponse<RechargeOrderItem>>, response: Response<ApiResponse<RechargeOrderItem>>) {
                // An answer that arrives after the screen was left shows no dialog on it.
                if (isFinishing || isDestroyed) return
                val body = response.body()
                val data = body?.data
                // Success needs a 2xx status, a body, business code 200 and order data; anything
                // else falls to the toast.
                if (response.isSuccessful && body != null && body.code == 200 && data != null) {
                    AlertDialog.Builder(this@PrepaidCenterActivity)
                        .setTitle("下单成功")
                        .setMessage("订单号：${data.orderNo}\n金额：¥${fmtMoney(data.payAmount)}\n\n请到收银台付款，店员确认后立即到账。")
                        .setPositiveButton("知道了", null)
                        .show()
                    // Reloads the profile so the panel reflects the new order.
                    loadMe()
                    return
                }
                // Shows the server message if present, else the HTTP code, such as "下单失败（409）".
                toast(body?.message ?: "下单失败（${response.code()}）")
            }
            override fun onFailure(call: Call<ApiResponse<RechargeOrderItem>>, t: Throwable) { toast("网络错误：${t.message}") }
        })
    }

    /** 会员套餐 */
    private fun showVipPlans() {
        // Same cache-or-fetch flow as the recharge plans, using the membership plan cache.
        if (vipPlans.isEmpty()) {
            ApiClient.get().prepaidMembershipPlans().enqueue(object : Callback<ApiResponse<List<MembershipPlanItem>>> {
                override fun onResponse(call: Call<ApiResponse<List<MembershipPlanItem>>>, response: Response<ApiResponse<List<MembershipPlanItem>>>) {
                    // As with recharge plans, an error reply leaves an empty cache and the "no
                    // packages" hint.
                    vipPlans = response.body()?.data ?: emptyList()
                    renderVipPlans()
                }
                override fun onFailure(call: Call<ApiResponse<List<MembershipPlanItem>>>, t: Throwable) { toast("网络错误：${t.message}") }
            })
        } else {
            renderVipPlans()
        }
        // Hides the other containers immediately; the membership box appears when renderVipPlans
        // runs.
        rechargePlansBox.visibility = View.GONE
        detailBox.visibility = View.GONE
    }

    private fun renderVipPlans() {
        val box = vipPlansBox
        // Cleared before every render so repeated taps do not duplicate cards.
        box.removeAllViews()
        if (vipPlans.isEmpty()) {
            box.addView(hintText("暂无在售会员套餐"))
            box.visibility = View.VISIBLE
            return
        }
        box.addView(sectionTitle("选择会员套餐（下单后到收银台付款，店员确认后开通）"))
        for (plan in vipPlans) {
            box.addView(vipCard(plan))
        }
        box.visibility = View.VISIBLE
    }

    /**
     * Same card layout as planCard, plus an optional discount and a benefits line.
     */
    private fun vipCard(plan: MembershipPlanItem): View {
        val card = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            setPadding(24, 20, 24, 20)
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = 12
            }
        }
        card.addView(TextView(this).apply {
            text = plan.name
            textSize = 16f
            setTextColor(Color.parseColor("#1F2329"))
            setTypeface(null, Typeface.BOLD)
        })
        // Price 199 for 365 days gives "¥199.00 / 365 天".
        val info = StringBuilder("¥${fmtMoney(plan.price)} / ${plan.durationDays} 天")
        if (plan.giftCouponQty > 0) info.append("，送券 ${plan.giftCouponQty} 张×¥${fmtMoney(plan.giftCouponValue)}")
        val rate = plan.discountRate
        // A null or non-positive rate adds no discount text.
        if (rate != null && rate > 0.0) {
            // 折扣率换算为"几折"显示，整数折去掉 ".0"
            val discount = String.format(Locale.CHINA, "%.1f", rate * 10)
            // removeSuffix strips only a trailing ".0", so 0.85 shows as 8.5 折 and 0.8 as 8 折.
            info.append("，全场 ${discount.removeSuffix(".0")} 折")
        }
        card.addView(TextView(this).apply {
            text = info.toString()
            textSize = 13f
            setTextColor(Color.parseColor("#646A73"))
            setPadding(0, 6, 0, 0)
        })
        // Null or blank benefits add no third line.
        if (!plan.benefits.isNullOrBlank()) {
            card.addView(TextView(this).apply {
                text = plan.benefits
                textSize = 12f
                setTextColor(Color.parseColor("#8F959E"))
                setPadding(0, 4, 0, 0)
            })
        }
        card.addView(Button(this).apply {
            text = "立即购买"
            setOnClickListener { confirmVipOrder(plan) }
        })
        return card
    }

    /**
     * Only the positive button sends the order; the dialog also states the duration.
     */
    private fun confirmVipOrder(plan: MembershipPlanItem) {
        AlertDialog.Builder(this)
            .setTitle("确认购买")
            .setMessage("套餐：${plan.name}\n需到收银台支付：¥${fmtMoney(plan.price)}\n时长：${plan.durationDays} 天\n\n下单后请在店内完成付款，店员确认后立即开通/续期。")
            .setPositiveButton("确认下单") { _, _ -> doVipOrder(plan) }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun doVipOrder(plan: MembershipPlanItem) {
        // Mirrors doRechargeOrder, but the amount shown is the order's price field.
        ApiClient.get().prepaidMembershipOrder(SelfOrderRequest(plan.id)).enqueue(object : Callback<ApiResponse<MembershipOrderItem>> {
            override fun onResponse(call: Call<ApiResponse<MembershipOrderItem>>, response: Response<ApiResponse<MembershipOrderItem>>) {
                // An answer that arrives after the screen was left shows no dialog on it.
                if (isFinishing || isDestroyed) return
                val body = response.body()
                val data = body?.data
                // Same four-part success check as the recharge order.
                if (response.isSuccessful && body != null && body.code == 200 && data != null) {
                    AlertDialog.Builder(this@PrepaidCenterActivity)
                        .setTitle("下单成功")
                        .setMessage("订单号：${data.orderNo}\n金额：¥${fmtMoney(data.price)}\n\n请到收银台付款，店员确认后立即开通。")
                        .setPositiveButton("知道了", null)
                        .show()
                    // Reloads the profile so the membership line can show the new package.
                    loadMe()
                    return
                }
                toast(body?.message ?: "下单失败（${response.code()}）")
            }
            override fun onFailure(call: Call<ApiResponse<MembershipOrderItem>>, t: Throwable) { toast("网络错误：${t.message}") }
        })
    }

    /** 我的储值订单 */
    private fun showOrders() {
        // The title is added at once, and the rows are added when the reply arrives.
        rechargePlansBox.visibility = View.GONE
        vipPlansBox.visibility = View.GONE
        detailBox.removeAllViews()
        detailBox.addView(sectionTitle("我的储值订单"))
        ApiClient.get().prepaidMyRechargeOrders().enqueue(object : Callback<ApiResponse<OrderListData<RechargeOrderItem>>> {
            override fun onResponse(call: Call<ApiResponse<OrderListData<RechargeOrderItem>>>, response: Response<ApiResponse<OrderListData<RechargeOrderItem>>>) {
                // The status is not checked; an error reply or missing data shows the empty hint.
                val rows = response.body()?.data?.rows ?: emptyList()
                if (rows.isEmpty()) {
                    detailBox.addView(hintText("暂无储值订单"))
                } else {
                    for (o in rows) {
                        // Passes the order itself so rowCard can add a cancel button to pending
                        // ones.
                        detailBox.addView(rowCard("${o.planName} · ¥${fmtMoney(o.payAmount)}",
                            "订单 ${o.orderNo} · ${statusText(o.status)}", o))
                    }
                }
                // Shown only after a reply; on network failure only the toast appears.
                detailBox.visibility = View.VISIBLE
            }
            override fun onFailure(call: Call<ApiResponse<OrderListData<RechargeOrderItem>>>, t: Throwable) { toast("网络错误：${t.message}") }
        })
    }

    /** 钱包流水 */
    private fun showWalletLogs() {
        // Same clear-then-fill pattern as showOrders.
        rechargePlansBox.visibility = View.GONE
        vipPlansBox.visibility = View.GONE
        detailBox.removeAllViews()
        detailBox.addView(sectionTitle("钱包流水"))
        ApiClient.get().prepaidWalletLogs().enqueue(object : Callback<ApiResponse<OrderListData<WalletLogItem>>> {
            override fun onResponse(call: Call<ApiResponse<OrderListData<WalletLogItem>>>, response: Response<ApiResponse<OrderListData<WalletLogItem>>>) {
                val rows = response.body()?.data?.rows ?: emptyList()
                if (rows.isEmpty()) {
                    detailBox.addView(hintText("暂无流水"))
                } else {
                    for (l in rows) {
                        // Zero and positive amounts get "+"; negatives keep the minus from
                        // formatting, so 20 shows "+¥20.00" and -20 shows "¥-20.00".
                        val sign = if (l.amount >= 0.0) "+" else ""
                        // A "T" separator becomes a space and the text is cut to 16 characters; a
                        // null time shows as empty.
                        detailBox.addView(rowCard("$sign¥${fmtMoney(l.amount)}（余额 ¥${fmtMoney(l.balance)}）",
                            "${typeText(l.type)} · ${(l.createdAt ?: "").replace("T", " ").take(16)}", null))
                    }
                }
                detailBox.visibility = View.VISIBLE
            }
            override fun onFailure(call: Call<ApiResponse<OrderListData<WalletLogItem>>>, t: Throwable) { toast("网络错误：${t.message}") }
        })
    }

    /** 我的赠送券 */
    private fun showCoupons() {
        // Same clear-then-fill pattern; coupon rows pass no order, so they never get a cancel
        // button.
        rechargePlansBox.visibility = View.GONE
        vipPlansBox.visibility = View.GONE
        detailBox.removeAllViews()
        detailBox.addView(sectionTitle("我的赠送券"))
        ApiClient.get().prepaidMyCoupons().enqueue(object : Callback<ApiResponse<OrderListData<GiftCouponItem>>> {
            override fun onResponse(call: Call<ApiResponse<OrderListData<GiftCouponItem>>>, response: Response<ApiResponse<OrderListData<GiftCouponItem>>>) {
                val rows = response.body()?.data?.rows ?: emptyList()
                if (rows.isEmpty()) {
                    detailBox.addView(hintText("暂无赠送券"))
                } else {
                    for (c in rows) {
                        // The title and face value are on the first line; the code and translated
                        // status are below.
                        detailBox.addView(rowCard("${c.title} · ¥${fmtMoney(c.faceValue)}",
                            "券码 ${c.couponNo} · ${couponStatusText(c.status)}", null))
                    }
                }
                detailBox.visibility = View.VISIBLE
            }
            override fun onFailure(call: Call<ApiResponse<OrderListData<GiftCouponItem>>>, t: Throwable) { toast("网络错误：${t.message}") }
        })
    }

    /** 待领实物 */
    private fun showPhysical() {
        rechargePlansBox.visibility = View.GONE
        vipPlansBox.visibility = View.GONE
        detailBox.removeAllViews()
        detailBox.addView(sectionTitle("待领实物（到店出示订单号领取）"))
        // Reads the cached profile without a network call, so this list is as current as the last
        // successful loadMe.
        val pending = profile?.physicalPending ?: emptyList()
        if (pending.isEmpty()) {
            detailBox.addView(hintText("暂无待领实物"))
        } else {
            for (p in pending) {
                // The remaining quantity is shown, with "实物" as the fallback name.
                detailBox.addView(rowCard("${p.giftPhysicalName ?: "实物"} ×${p.remain}", "订单 ${p.orderNo}", null))
            }
        }
        detailBox.visibility = View.VISIBLE
    }

    /** 通用列表行：标题 + 副标题，待付款订单附带取消按钮 */
    private fun rowCard(title: String, sub: String, order: RechargeOrderItem?): View = LinearLayout(this).apply {
        // The same card style as the plan cards, but with a smaller margin and padding.
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(Color.WHITE)
        setPadding(24, 18, 24, 18)
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = 10
        }
        // Inside apply, context is this layout's context, which is the activity.
        addView(TextView(context).apply { text = title; textSize = 14f; setTextColor(Color.parseColor("#1F2329")) })
        addView(TextView(context).apply {
            text = sub; textSize = 12f; setTextColor(Color.parseColor("#8F959E")); setPadding(0, 4, 0, 0)
        })
        // The raw status code is compared, not the translated text; only showOrders passes a
        // non-null order.
        if (order != null && order.status == "pending") addView(Button(context).apply {
            text = "取消订单"
            textSize = 12f
            setOnClickListener { cancelOrder(order) }
        })
    }

    /**
     * Asks for confirmation first; the call is sent only from the positive button, using the order
     * id.
     */
    private fun cancelOrder(order: RechargeOrderItem) {
        AlertDialog.Builder(this)
            .setTitle("取消订单")
            .setMessage("取消订单 ${order.orderNo}？取消后需重新下单。")
            .setPositiveButton("取消订单") { _, _ ->
                ApiClient.get().prepaidCancelOrder(order.id).enqueue(object : Callback<ApiResponse<RechargeOrderItem>> {
                    override fun onResponse(call: Call<ApiResponse<RechargeOrderItem>>, response: Response<ApiResponse<RechargeOrderItem>>) {
                        // A 2xx reply with a business error code counts as a failure. Both
                        // refreshes run either way.
                        toast(if (response.isSuccessful && response.body()?.code == 200) "已取消" else "取消失败")
                        // showOrders rebuilds the list from the server, so the cancelled row loses
                        // its button.
                        showOrders()
                        loadMe()
                    }
                    override fun onFailure(call: Call<ApiResponse<RechargeOrderItem>>, t: Throwable) { toast("网络错误：${t.message}") }
                })
            }
            .setNegativeButton("返回", null)
            .show()
    }

    /**
     * Unknown status codes are shown unchanged.
     */
    private fun statusText(s: String): String = when (s) {
        "pending" -> "待付款"
        "paid" -> "已收款"
        "cancelled" -> "已取消"
        "refunded" -> "已退款"
        else -> s
    }

    /**
     * Maps coupon status codes; unknown ones are shown unchanged.
     */
    private fun couponStatusText(s: String): String = when (s) {
        "unused" -> "未使用"
        "used" -> "已使用"
        "expired" -> "已过期"
        "void" -> "已作废"
        else -> s
    }

    /**
     * Maps wallet log type codes to labels; an unknown type is shown as its raw code.
     */
    private fun typeText(t: String): String = when (t) {
        "recharge" -> "充值到账"
        "recharge_gift" -> "充值赠送"
        "redeem" -> "消费扣款"
        "redeem_gift" -> "赠送券核销"
        "refund" -> "退会退款"
        "withdraw" -> "提现"
        else -> t
    }

    /**
     * Used for every amount on this screen; always two decimals, so 9.5 shows as "9.50".
     */
    private fun fmtMoney(v: Double): String = String.format(Locale.CHINA, "%.2f", v)

    /**
     * A short toast for errors and results; it has no lifecycle check of its own.
     */
    private fun toast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }
}

/** 标题行（储值中心与我的佣金共用） */
fun Context.sectionTitle(text: String) = TextView(this).apply {
    // Inside apply the bare name text means the parameter, so this.text is needed to set the
    // TextView's own text.
    this.text = text
    textSize = 14f
    setTextColor(Color.parseColor("#1F2329"))
    setTypeface(null, Typeface.BOLD)
}

/** 普通提示文字 */
fun Context.hintText(text: String) = TextView(this).apply {
    // this.text sets the view's text, since the parameter hides the property.
    this.text = text
    textSize = 13f
    setTextColor(Color.parseColor("#8F959E"))
    // Centred, with raw-pixel vertical padding so an empty list still takes up visible space.
    gravity = Gravity.CENTER
    setPadding(0, 40, 0, 40)
}
