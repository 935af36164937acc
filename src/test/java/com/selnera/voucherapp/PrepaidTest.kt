/*
 * Robolectric tests of PrepaidCenterActivity for a logged-in account: the member profile, recharge
 * and membership ordering, cancelling an order, wallet logs, coupons, the hints shown when an
 * account has no phone or no member record, and closing on an expired session. The texts helper
 * flattens every TextView's text into one list. The button helper finds a card by one of its texts
 * and returns its button, and the message helper reads the latest dialog's message. Orders are
 * checked both in the dialogs and in the stub server's tables.
 */
package com.selnera.voucherapp

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PrepaidTest : TestEnv() {

    /**
     * Depth-first in child order, and a Button is a TextView, so button labels are included; the
     * exact lists asserted below rely on this order.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text?.toString())

    /** The first button labelled [label] inside the child of [box] that shows [text]. */
    private fun button(box: ViewGroup, text: String, label: String): Button {
        // Returns the first Button found depth-first; a Button is returned itself without looking
        // into it.
        fun find(v: View): Button? = v as? Button ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Only direct ViewGroup children of the box count as cards; first() throws if no card
        // holds exactly this text.
        val card = (0 until box.childCount).map { box.getChildAt(it) as? ViewGroup }.first { it != null && text in texts(it) }!!
        // The label check makes the test fail if the card's first button is not the expected one.
        return find(card)!!.also { assertEquals(label, it.text.toString()) }
    }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * Yields "" when the dialog has no message view, so the startsWith checks fail instead of
     * throwing.
     */
    private fun message() = dialog().findViewById<TextView>(android.R.id.message)?.text?.toString() ?: ""

    private fun start(): PrepaidCenterActivity = Robolectric.buildActivity(PrepaidCenterActivity::class.java).setup().get()

    @Test
    fun showsProfileOrdersRechargeAndCancelsIt() {
        login("staff1", "staff123")
        val act = start()
        waitFor("profile") { act.findViewById<View>(R.id.profileBox).visibility == View.VISIBLE }
        assertEquals("128.50", act.findViewById<TextView>(R.id.tvBalance).text.toString())
        assertEquals("360 / Lv.2", act.findViewById<TextView>(R.id.tvPoints).text.toString())
        assertTrue(act.findViewById<TextView>(R.id.tvMembership).text.startsWith("👑 月卡会员 · 剩余 "))
        // The two unused gift coupons in this summary match the two unused codes listed in the
        // coupon test.
        assertEquals("待领实物 1 项 · 未用赠送券 2 张", act.findViewById<TextView>(R.id.tvSummary).text.toString())

        act.findViewById<View>(R.id.menuRecharge).performClick()
        val plans = act.findViewById<ViewGroup>(R.id.rechargePlansBox)
        waitFor("plans") { plans.visibility == View.VISIBLE }
        button(plans, "充200送20", "立即下单").performClick()
        // android.R.id.button1 is the positive button of the confirmation dialog.
        dialog().findViewById<Button>(android.R.id.button1).performClick()
        waitFor("order") { message().startsWith("订单号：") }
        // The last row of recharge_orders is the order just placed.
        val order = server.db.table("recharge_orders").last()
        assertEquals("pending", order.get("status").asString)
        // The message's second line holds the plan's ¥200.00 price.
        assertTrue(message().startsWith("订单号：${order.get("order_no").asString}\n金额：¥200.00"))

        act.findViewById<View>(R.id.menuOrders).performClick()
        val box = act.findViewById<ViewGroup>(R.id.detailBox)
        val pending = "订单 ${order.get("order_no").asString} · 待付款"
        waitFor("orders") { pending in texts(box) }
        // The seeded paid order is listed next to the new pending one.
        assertTrue("订单 CZ20240301001 · 已收款" in texts(box))
        button(box, pending, "取消订单").performClick()
        dialog().findViewById<Button>(android.R.id.button1).performClick()
        waitFor("cancelled") { "订单 ${order.get("order_no").asString} · 已取消" in texts(box) }
        assertEquals("已取消", lastToast())
        // The server row now reads "cancelled" as well.
        assertEquals("cancelled", order.get("status").asString)
    }

    @Test
    fun orderAnsweredAfterLeavingShowsNoDialog() {
        login("staff1", "staff123")
        val act = start()
        waitFor("profile") { act.findViewById<View>(R.id.menuGrid).visibility == View.VISIBLE }
        act.findViewById<View>(R.id.menuRecharge).performClick()
        val plans = act.findViewById<ViewGroup>(R.id.rechargePlansBox)
        waitFor("plans") { plans.visibility == View.VISIBLE }
        val orders = server.db.table("recharge_orders").size
        button(plans, "充200送20", "立即下单").performClick()
        dialog().findViewById<Button>(android.R.id.button1).performClick()
        // Finishing before the reply is handled: the server still records one more order, but no
        // order dialog is shown afterwards.
        act.finish()
        settle()
        assertEquals(orders + 1, server.db.table("recharge_orders").size)
        assertFalse(message().startsWith("订单号："))
    }

    @Test
    fun ordersVipAndListsWalletLogsAndCoupons() {
        login("staff1", "staff123")
        val act = start()
        waitFor("profile") { act.findViewById<View>(R.id.menuGrid).visibility == View.VISIBLE }
        act.findViewById<View>(R.id.menuVip).performClick()
        val plans = act.findViewById<ViewGroup>(R.id.vipPlansBox)
        waitFor("vip plans") { plans.visibility == View.VISIBLE }
        assertTrue("¥29.90 / 30 天，送券 2 张×¥5.00，全场 9.5 折" in texts(plans))
        button(plans, "年卡会员", "立即购买").performClick()
        dialog().findViewById<Button>(android.R.id.button1).performClick()
        waitFor("vip order") { message().startsWith("订单号：HY") }
        // single() holds because this order is the only membership order in the table.
        val order = server.db.table("membership_orders").single()
        assertEquals("年卡会员", order.get("plan_name").asString)
        assertTrue(message().startsWith("订单号：${order.get("order_no").asString}\n金额：¥299.00"))

        val box = act.findViewById<ViewGroup>(R.id.detailBox)
        act.findViewById<View>(R.id.menuWallet).performClick()
        // More than two texts means entries below the heading have been drawn.
        waitFor("wallet") { texts(box).size > 2 }
        // Newest first: 500.00 plus 60.00 gives 560.00, and 560.00 minus 431.50 leaves the current
        // 128.50.
        assertEquals(listOf("钱包流水",
            "¥-431.50（余额 ¥128.50）", "消费扣款 · 2024-03-10 18:20",
            "+¥60.00（余额 ¥560.00）", "充值赠送 · 2024-03-01 10:05",
            "+¥500.00（余额 ¥500.00）", "充值到账 · 2024-03-01 10:05"), texts(box))

        act.findViewById<View>(R.id.menuCoupons).performClick()
        // Also checks the heading, because the box still holds the wallet texts until the coupon
        // list replaces them.
        waitFor("coupons") { texts(box).firstOrNull() == "我的赠送券" && texts(box).size > 2 }
        assertEquals(listOf("我的赠送券",
            "满50减10券 · ¥10.00", "券码 GIFT0003 · 已使用",
            "满50减10券 · ¥10.00", "券码 GIFT0002 · 未使用",
            "满50减10券 · ¥10.00", "券码 GIFT0001 · 未使用"), texts(box))
    }

    @Test
    fun hidesMenuWithoutProfileAndClosesOnExpiredSession() {
        // An account without a phone.
        login("staff2", "staff123")
        var act = start()
        waitFor("bind hint") { act.findViewById<View>(R.id.bindBox).visibility == View.VISIBLE }
        assertTrue(act.findViewById<TextView>(R.id.bindBox).text.startsWith("该账号没有登记手机号"))
        // Without a profile both the menu grid and the profile box stay GONE.
        assertEquals(View.GONE, act.findViewById<View>(R.id.menuGrid).visibility)
        assertEquals(View.GONE, act.findViewById<View>(R.id.profileBox).visibility)

        // A phone with no customer record.
        login("partner1", "partner123")
        act = start()
        waitFor("no record hint") { act.findViewById<View>(R.id.bindBox).visibility == View.VISIBLE }
        assertEquals("该手机号还没有会员档案，请先到门店登记。", act.findViewById<TextView>(R.id.bindBox).text.toString())
        assertEquals(View.GONE, act.findViewById<View>(R.id.menuGrid).visibility)

        // An expired session closes the screen.
        SessionManager.setToken("expired")
        // A token the server does not accept; only finishing is checked, not where the app goes
        // next.
        act = start()
        waitFor("closed") { act.isFinishing }
    }
}
