/*
 * Drives the voucher screens under Robolectric against the in-process server and checks both what
 * each screen shows and what it stored in `server.db`. Each test logs in, builds an activity,
 * clicks its views and then polls with `waitFor`, because dialogs, toasts and list rows appear
 * only after the request behind a click has been answered. The private helpers read batch and
 * voucher rows, issue a batch through `ApiClient` (bypassing the form), wait for the newest dialog
 * and find a batch's row in the list by its adapter position.
 */
package com.selnera.voucherapp

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VoucherTest : TestEnv() {

    /**
     * `first` throws if no batch has this id, so a missing row fails the test at once rather than
     * yielding null.
     */
    private fun batch(id: String) = server.db.table("voucher_batches").first { it.get("id").asString == id }
    /**
     * Gives the voucher numbers of one batch in table order; the tests compare its size and look
     * for each number in a fetched page.
     */
    private fun codes(id: String) = server.db.table("vouchers").filter { it.get("batch_id").asString == id }.map { it.get("voucher_no").asString }

    /** Issues a batch through the API (as IssueVoucherActivity does) and returns its id. */
    private fun issued(count: Int) =
        ApiClient.get().generateVoucher(GenerateVoucherRequest(20.0, count, "permanent", batchName = "端午券")).execute().body()!!.data!!.batchId!!

    /**
     * Polls because the dialog may open only after the click's request is answered; any showing
     * latest dialog satisfies it, so an earlier dialog must be dismissed before this is relied on.
     */
    private fun latestDialog(): AlertDialog {
        waitFor("dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    /** Opens the batch list and returns the row of [batchId] once shown. */
    private fun row(act: BatchListActivity, batchId: String): View {
        // The position is derived from the server table: non-recycled batches in reverse table
        // order, e.g. rows [A, B, C, new] give [new, C, B, A], so the new batch sits at position
        // 0.
        val rv = act.findViewById<RecyclerView>(R.id.rvBatches)
        var v: View? = null
        // An id not in the list gives index -1, for which no view holder exists, so the loop keeps
        // waiting; a non-empty name means the row has been bound, not just laid out.
        waitFor("row of $batchId") {
            val i = server.db.table("voucher_batches").filter { it.get("status").asString != "recycled" }.reversed().indexOfFirst { it.get("id").asString == batchId }
            v = rv.findViewHolderForAdapterPosition(i)?.itemView
            v?.findViewById<TextView>(R.id.tvBatchName)?.text?.isNotEmpty() == true
        }
        return v!!
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Fetches a page the way the browser the app hands it to would. */
    private fun fetch(i: Intent) = OkHttpClient().newCall(Request.Builder().url(i.data.toString()).build()).execute().body!!.string()

    /**
     * Fills the issue form with face value 20, count 5 and a name, then checks the result dialog
     * against the newest row of `voucher_batches`.
     */
    @Test
    fun issuesBatchAndShowsResult() {
        login("admin", "admin123")
        val act = Robolectric.buildActivity(IssueVoucherActivity::class.java).setup().get()
        act.findViewById<EditText>(R.id.etFaceValue).setText("20")
        act.findViewById<EditText>(R.id.etCount).setText("5")
        act.findViewById<EditText>(R.id.etBatchName).setText("端午券")
        act.findViewById<View>(R.id.btnGenerate).performClick()
        val d = latestDialog()
        // Assumes the new batch is appended at the end of the table.
        val b = server.db.table("voucher_batches").last()
        val id = b.get("id").asString
        assertEquals("生成成功", shadowOf(d).title.toString())
        // Only the prefix is checked: batch number on the first line, count 5 on the second.
        assertTrue(shadowOf(d).message.toString().startsWith("批次号：${b.get("batch_no").asString}\n生成数量：5\n"))
        assertEquals("端午券", b.get("batch_name").asString)
        assertEquals(20.0, b.get("face_value").asDouble, 0.0)
        assertEquals("permanent", b.get("expire_type").asString)
        assertEquals(5, codes(id).size)

        // The negative button leads on to the batch list; the start is polled since it may follow
        // later.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor("batch list") { shadowOf(act).nextStartedActivity?.component?.className == BatchListActivity::class.java.name }
    }

    @Test
    fun issueRefusesBadInput() {
        login("admin", "admin123")
        val act = Robolectric.buildActivity(IssueVoucherActivity::class.java).setup().get()
        val date = act.findViewById<EditText>(R.id.etExpireDate)
        // The expiry date field stays disabled until the fixed-expiry option is chosen.
        assertFalse(date.isEnabled)
        // Sets every field and the expiry radio button on each call; `ShadowToast.reset()` clears
        // old toasts so the returned text belongs only to this click, or is null if none was
        // shown.
        fun generate(face: String, count: String, fixed: Boolean = false, expire: String = ""): String? {
            act.findViewById<EditText>(R.id.etFaceValue).setText(face)
            act.findViewById<EditText>(R.id.etCount).setText(count)
            act.findViewById<View>(if (fixed) R.id.rbFixed else R.id.rbPermanent).performClick()
            date.setText(expire)
            ShadowToast.reset()
            act.findViewById<View>(R.id.btnGenerate).performClick()
            return lastToast()
        }
        // Empty and 0 both fail the face value > 0 rule; counts 0 and 10001 fall just outside
        // 1..10000.
        assertEquals("请输入正确的面值（大于 0）", generate("", "5"))
        assertEquals("请输入正确的面值（大于 0）", generate("0", "5"))
        assertEquals("数量需在 1 ~ 10000 之间", generate("20", "0"))
        assertEquals("数量需在 1 ~ 10000 之间", generate("20", "10001"))
        assertEquals("请填写固定到期日", generate("20", "5", fixed = true))
        // The `rbFixed` click in the previous call is what enabled the date field.
        assertTrue(date.isEnabled)
        assertEquals("到期日格式应为 YYYY-MM-DD", generate("20", "5", fixed = true, expire = "2030/1/1"))
        // Still 3 batches: none of the six refused attempts stored a row.
        assertEquals(3, server.db.table("voucher_batches").size)

        // A well-formed fixed date is accepted; waiting for the result dialog makes sure the row
        // exists before reading `expire_date`.
        generate("20", "5", fixed = true, expire = "2030-01-31")
        latestDialog()
        assertEquals("2030-01-31", server.db.table("voucher_batches").last().get("expire_date").asString)
    }

    @Test
    fun batchListRenamesAssignsAndDeletes() {
        login("admin", "admin123")
        // Issued before the list opens, so it is part of the list's first load.
        val id = issued(5)
        val act = Robolectric.buildActivity(BatchListActivity::class.java).setup().get()
        var r = row(act, id)
        assertEquals("批次：端午券", r.text(R.id.tvBatchName))
        assertEquals("总数：5　已核销：0", r.text(R.id.tvCount))
        assertEquals("面值：¥20.0", r.text(R.id.tvFaceValue))
        assertEquals("平台", r.text(R.id.tvPartner))

        r.findViewById<View>(R.id.btnEdit).performClick()
        var d = latestDialog()
        val input = shadowOf(d).view as EditText
        // A blank name is refused with a toast and the dialog stays open, so the positive button
        // here does not dismiss it.
        input.setText(" ")
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("名称不能为空", lastToast())
        assertTrue(d.isShowing)
        input.setText("夏季券")
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for both the dismissal and the rebound row, since the list refreshes after the
        // server answers.
        waitFor("renamed") { !d.isShowing && row(act, id).text(R.id.tvBatchName) == "批次：夏季券" }
        assertEquals("夏季券", batch(id).get("batch_name").asString)

        // the store list feeds the assign dialog; wait until it has arrived
        val rv = act.findViewById<RecyclerView>(R.id.rvBatches)
        // The resolver is probed with a batch assigned to `S1`; it returns the store label only
        // once the stores have loaded.
        waitFor("stores") { (rv.adapter as BatchAdapter).partnerNameResolver!!.invoke(VoucherBatch(assignStoreId = "S1")) == "门店：一号店" }
        row(act, id).findViewById<View>(R.id.btnAssign).performClick()
        d = latestDialog()
        // The first item is the platform option; the store is then picked by its label rather than
        // by a fixed position.
        val labels = (0 until d.listView.count).map { d.listView.adapter.getItem(it).toString() }
        assertEquals("平台（收回平台池）", labels[0])
        shadowOf(d).clickOnItem(labels.indexOf("一号店"))
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("assigned") { lastToast() == "已下放到一号店" }
        assertEquals("S1", batch(id).get("assign_store_id").asString)
        waitFor("store label") { row(act, id).text(R.id.tvPartner) == "门店：一号店" }

        r = row(act, id)
        r.findViewById<View>(R.id.btnDelete).performClick()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The toast counts the 5 unredeemed vouchers of the batch.
        waitFor("deleted") { lastToast() == "已移入回收站（5 张未核销券）" }
        // Deletion keeps the row and marks it recycled, which is why `row` filters recycled
        // batches out.
        assertEquals("recycled", batch(id).get("status").asString)
        // An adapter count of 3 shows the batch has left the adapter, not only the visible
        // children.
        waitFor("row gone") { (0 until rv.childCount).none { rv.getChildAt(it).text(R.id.tvBatchName) == "批次：夏季券" } && rv.adapter!!.itemCount == 3 }
    }

    @Test
    fun previewAndPrintOpenTheBatchPageWithItsCodes() {
        login("admin", "admin123")
        val id = issued(5)
        val act = Robolectric.buildActivity(BatchListActivity::class.java).setup().get()
        val r = row(act, id)

        // Preview starts an `ACTION_VIEW` intent on the batch's print page with `preview=1`; the
        // page is then fetched from the server to check its title, every code and the print text.
        r.findViewById<View>(R.id.btnPreview).performClick()
        val preview = shadowOf(act).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, preview.action)
        assertEquals("/voucher/print/voucher/$id", preview.data!!.path)
        assertEquals("1", preview.data!!.getQueryParameter("preview"))
        val page = fetch(preview)
        assertTrue(page.contains("端午券（预览）"))
        for (c in codes(id)) assertTrue(c, page.contains(c))
        assertTrue(page.contains("凭本券到店消费抵扣"))

        // Print opens the same page with `preview=0`; it must contain all 5 codes and call
        // `window.print()`.
        r.findViewById<View>(R.id.btnPrint).performClick()
        val print = shadowOf(act).nextStartedActivity
        assertEquals("0", print.data!!.getQueryParameter("preview"))
        val printPage = fetch(print)
        assertEquals(5, codes(id).count { printPage.contains(it) })
        assertTrue(printPage.contains("window.print()"))
    }

    @Test
    fun printTextConfigShowsTheTextOfEachScope() {
        login("admin", "admin123")
        val act = Robolectric.buildActivity(PrintTextConfigActivity::class.java).setup().get()
        val info = act.findViewById<TextView>(R.id.tvInfo)
        // The voucher scope's text is shown first; tapping the lottery chip loads that scope's
        // text, and the loading bar is hidden afterwards.
        waitFor("voucher text") { info.text.toString() == "凭本券到店消费抵扣，不找零，不兑现。" }
        act.findViewById<View>(R.id.chipLottery).performClick()
        waitFor("lottery text") { info.text.toString() == "扫码核销，奖品以门店实物为准。" }
        assertEquals(View.GONE, act.findViewById<View>(R.id.pbLoading).visibility)
    }
}
