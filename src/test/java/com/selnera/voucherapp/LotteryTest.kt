/*
 * Robolectric tests of the lottery screens, signed in as partner1. They cover the batch list
 * actions: open, edit, preview, assign to a store and delete. They cover creating a batch whose
 * tier quantities must add up to the total, and then editing it. They cover a create request
 * answered after its screen has finished, redeeming labels by code and by id exactly once, and
 * prize-pool changes showing up in the create screen. Dialog helpers always act on the latest
 * dialog and its positive button. Each result is checked in both the UI and server.db.
 */
package com.selnera.voucherapp

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LotteryTest : TestEnv() {

    /**
     * Collects only leaf texts, so a ViewGroup adds nothing itself and a non-TextView leaf adds
     * nothing.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text?.toString())

    /**
     * Searches only the rows currently laid out as children, and returns null when no tvName
     * matches.
     */
    private fun row(rv: RecyclerView, name: String): View? = (0 until rv.childCount).map { rv.getChildAt(it) }
        .firstOrNull { it.findViewById<TextView>(R.id.tvName).text == name }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * android.R.id.button1 is the positive button of an alert dialog.
     */
    private fun clickDialog() = dialog().findViewById<Button>(android.R.id.button1).performClick()

    private fun dialogEdit(): EditText {
        // Returns the first EditText found depth-first in the dialog's window.
        fun find(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(dialog().window!!.decorView)!!
    }

    @Test
    fun listOpensPreviewsAssignsAndDeletesBatch() {
        login("partner1", "partner123")
        val act = Robolectric.buildActivity(LotteryListActivity::class.java).setup().get()
        val rv = act.findViewById<RecyclerView>(R.id.rvBatches)
        // The store name fills in after the row itself appears, so the test waits for the text and
        // not just for the row.
        waitFor("store names") { row(rv, "开业抽奖")?.let { texts(it).contains("门店：一号店") } == true }
        val r = row(rv, "开业抽奖")!!
        assertTrue(texts(r).containsAll(listOf("模式: 唯一序列", "已核销: 0 / 4")))

        r.performClick()
        val detail = shadowOf(act).nextStartedActivity
        assertEquals(LotteryDetailActivity::class.java.name, detail.component?.className)
        assertEquals("LB1", detail.getStringExtra("batch_id"))
        r.findViewById<View>(R.id.btnEdit).performClick()
        assertEquals("LB1", shadowOf(act).nextStartedActivity.getStringExtra("batch_id"))
        r.findViewById<View>(R.id.btnPreview).performClick()
        val page = shadowOf(act).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        // Preview opens an ACTION_VIEW URL on the server's print path, with preview=1 and the
        // session token. The base is the part of baseUrl before "/voucher/".
        assertTrue(page.dataString!!, page.dataString!!.startsWith(server.baseUrl().substringBefore("/voucher/") + "/voucher/print/lottery/LB1?preview=1&token="))

        // Assign to the second store of the partner.
        r.findViewById<View>(R.id.btnAssign).performClick()
        waitFor("assign dialog") { dialog().isShowing }
        // The assign dialog is the platform AlertDialog, whose listView holds the partner's store
        // names.
        val list = (dialog() as android.app.AlertDialog).listView
        val idx = (0 until list.adapter.count).first { list.adapter.getItem(it) == "二号店" }
        // Selecting an item only picks the store; the positive button confirms the choice.
        list.performItemClick(null, idx, idx.toLong())
        clickDialog()
        waitFor("assigned") { lastToast() == "已下放到二号店" }
        assertEquals("S2", server.db.byId("lottery_batches", "LB1").get("assign_store_id").asString)
        waitFor("row relabelled") { row(rv, "开业抽奖")?.let { texts(it).contains("门店：二号店") } == true }

        // Delete after confirming.
        row(rv, "开业抽奖")!!.findViewById<View>(R.id.btnDelete).performClick()
        clickDialog()
        waitFor("empty hint") { act.findViewById<View>(R.id.tvEmpty).visibility == View.VISIBLE }
        // Deleting the batch also removes its labels from the server.
        assertTrue(server.db.table("lottery_batches").isEmpty())
        assertTrue(server.db.table("lottery_labels").isEmpty())
    }

    @Test
    fun createsBatchWithTwoTiersThenRenamesIt() {
        login("partner1", "partner123")
        val act = Robolectric.buildActivity(CreateLotteryActivity::class.java).setup().get()
        val rows = act.findViewById<LinearLayout>(R.id.prizeContainer)
        // Each prize row is a ViewGroup with three spinners: tier at column 0, prize at column 1
        // and quantity at column 2.
        fun spinner(row: Int, col: Int) = (rows.getChildAt(row) as ViewGroup).getChildAt(col) as Spinner
        // The prize spinner fills from the pool of three only after it loads.
        waitFor("prize pool") { spinner(0, 1).adapter.count == 3 }
        act.findViewById<EditText>(R.id.etName).setText("春节抽奖")
        act.findViewById<EditText>(R.id.etTotal).setText("10")
        spinner(0, 0).setSelection(1)   // 一等奖
        spinner(0, 1).setSelection(0)   // 保温杯
        spinner(0, 2).setSelection(2)   // 3
        act.findViewById<View>(R.id.btnAddPrize).performClick()
        spinner(1, 0).setSelection(2)   // 二等奖
        spinner(1, 1).setSelection(1)   // 纸巾

        // 3 + 1 does not make 10.
        act.findViewById<View>(R.id.btnSubmit).performClick()
        // The rows add up to 3 + 1 = 4 against a total of 10, so 10 - 4 = 6 are missing and the
        // submit is refused.
        assertEquals("所有奖项数量之和(4)必须等于总数(10)，还差 6 张", lastToast())

        // 7 is not a preset: picked through "自定义…".
        spinner(1, 2).setSelection(spinner(1, 2).adapter.count - 1)
        waitFor("custom qty dialog") { dialog().isShowing && dialog().window!!.decorView.findViewById<View>(android.R.id.custom) != null }
        dialogEdit().setText("7")
        clickDialog()
        waitFor("qty set") { !dialog().isShowing }
        act.findViewById<View>(R.id.btnSubmit).performClick()
        // On success the server answers with a batch number starting with LT, shown in a dialog
        // whose message ends with the total.
        waitFor("created") { dialog().isShowing && dialog().findViewById<TextView>(android.R.id.message)?.text?.startsWith("批次号：LT") == true }
        assertTrue(dialog().findViewById<TextView>(android.R.id.message).text.endsWith("总数：10"))
        val b = server.db.table("lottery_batches").last()
        assertEquals("春节抽奖", b.get("name").asString)
        val id = b.get("id").asString
        val tiers = server.db.table("lottery_labels").filter { it.get("batch_id").asString == id }
            .groupingBy { it.get("prize_tier").asString + "/" + it.get("prize_name").asString }.eachCount()
        assertEquals(mapOf("一等奖/保温杯" to 3, "二等奖/纸巾" to 7), tiers)

        // Edit: the rows come back from the labels; rename and save.
        val edit = Robolectric.buildActivity(CreateLotteryActivity::class.java,
            Intent(app, CreateLotteryActivity::class.java).putExtra("batch_id", id)).setup().get()
        val name = edit.findViewById<EditText>(R.id.etName)
        // In edit mode the prize rows are rebuilt from the stored labels, so the test waits for
        // both rows and the loaded name.
        waitFor("detail") { edit.findViewById<LinearLayout>(R.id.prizeContainer).childCount == 2 && name.text.isNotEmpty() }
        assertEquals("10", edit.findViewById<EditText>(R.id.etTotal).text.toString())
        // The total cannot be changed once labels exist.
        assertFalse(edit.findViewById<EditText>(R.id.etTotal).isEnabled)
        name.setText("元宵抽奖")
        edit.findViewById<View>(R.id.btnSubmit).performClick()
        waitFor("saved") { edit.isFinishing }
        assertEquals("已保存", lastToast())
        assertEquals("元宵抽奖", server.db.byId("lottery_batches", id).get("name").asString)
    }

    @Test
    fun createAnsweredAfterLeavingShowsNoDialog() {
        login("partner1", "partner123")
        val act = Robolectric.buildActivity(CreateLotteryActivity::class.java).setup().get()
        val row = act.findViewById<LinearLayout>(R.id.prizeContainer).getChildAt(0) as ViewGroup
        waitFor("prize pool") { (row.getChildAt(1) as Spinner).adapter.count == 3 }
        act.findViewById<EditText>(R.id.etTotal).setText("3")
        (row.getChildAt(2) as Spinner).setSelection(2)   // 3
        act.findViewById<View>(R.id.btnSubmit).performClick()
        // The screen finishes before the server answers.
        act.finish()
        settle()
        // The seeded batch plus the new one make two, so the request still reached the server.
        assertEquals(2, server.db.table("lottery_batches").size)
        // getLatestDialog is null, so the late answer created no dialog at all.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun redeemsLabelsByCodeAndByIdOnce() {
        login("partner1", "partner123")
        val act = Robolectric.buildActivity(LotteryDetailActivity::class.java,
            Intent(app, LotteryDetailActivity::class.java).putExtra("batch_id", "LB1")).setup().get()
        val labels = act.findViewById<LinearLayout>(R.id.labelContainer)
        val redeemed = act.findViewById<TextView>(R.id.tvRedeemed)
        // The seeded batch LB1 has four labels.
        waitFor("labels") { labels.childCount == 4 }
        assertEquals("开业抽奖", act.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("总数: 4", act.findViewById<TextView>(R.id.tvTotal).text.toString())

        act.findViewById<EditText>(R.id.etCode).setText("LOT0001")
        act.findViewById<View>(R.id.btnRedeem).performClick()
        waitFor("by code") { redeemed.text == "已核销: 1" }
        assertEquals("核销成功: 纸巾", lastToast())
        assertTrue(texts(labels).contains("码: LOT0001   奖项: 纸巾   状态: 已核销"))

        act.findViewById<EditText>(R.id.etLabelId).setText("L2")
        act.findViewById<View>(R.id.btnRedeemId).performClick()
        waitFor("by id") { redeemed.text == "已核销: 2" }
        assertEquals("核销成功: 保温杯", lastToast())
        assertEquals("redeemed", server.db.byId("lottery_labels", "L2").get("status").asString)

        // A second redeem of the first label, by its code or its id, is refused.
        act.findViewById<EditText>(R.id.etCode).setText("LOT0001")
        act.findViewById<View>(R.id.btnRedeem).performClick()
        waitFor("refused by code") { lastToast()?.startsWith("该券已核销") == true }
        // The refusal by id may repeat the previous toast text, so the wait compares the toast
        // count instead of the text.
        val shown = ShadowToast.shownToastCount()
        act.findViewById<EditText>(R.id.etLabelId).setText("L1")
        act.findViewById<View>(R.id.btnRedeemId).performClick()
        waitFor("refused by id") { ShadowToast.shownToastCount() > shown }
        assertTrue(lastToast()!!.startsWith("该券已核销"))
        // Refused redemptions add no log, so only the two successful ones are recorded.
        assertEquals(2, server.db.table("redeem_logs").size)
        assertEquals("已核销: 2", redeemed.text.toString())
    }

    @Test
    fun addsAndDeletesPrizeSeenByCreateScreen() {
        login("partner1", "partner123")
        val act = Robolectric.buildActivity(PrizePoolActivity::class.java).setup().get()
        val rv = act.findViewById<RecyclerView>(R.id.recycler)
        waitFor("pool") { rv.childCount == 3 }
        act.findViewById<View>(R.id.btnAdd).performClick()
        // An empty name is refused with a toast while the dialog stays open.
        clickDialog()
        assertEquals("请输入奖品名称", lastToast())
        assertTrue(dialog().isShowing)
        // The surrounding spaces must be trimmed, because the server row is checked for the bare
        // name.
        dialogEdit().setText(" 电饭煲 ")
        clickDialog()
        waitFor("added") { rv.childCount == 4 }
        assertEquals("已添加", lastToast())
        assertFalse(dialog().isShowing)
        assertTrue(server.db.table("prize_pool").any { it.get("name").asString == "电饭煲" })

        row(rv, "购物袋")!!.findViewById<View>(R.id.btnDelete).performClick()
        clickDialog()
        waitFor("deleted") { rv.childCount == 3 && row(rv, "购物袋") == null }
        assertEquals("已删除", lastToast())

        val create = Robolectric.buildActivity(CreateLotteryActivity::class.java).setup().get()
        val prize = (create.findViewById<LinearLayout>(R.id.prizeContainer).getChildAt(0) as ViewGroup).getChildAt(1) as Spinner
        waitFor("create spinner") { prize.adapter.count == 3 }
        // The create screen's prize spinner lists the current pool: the deleted prize is gone and
        // the new one is last.
        assertEquals(listOf("保温杯", "纸巾", "电饭煲"), (0 until 3).map { prize.adapter.getItem(it) })
    }
}
