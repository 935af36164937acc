/*
 * Robolectric tests of MyCommissionActivity signed in as promo1, whose available balance is 22.50.
 * The view-tree helpers collect every text and find a button by its label. open waits until the
 * profile, the commission list and the withdrawal history have all loaded. withdraw types an
 * amount into the dialog's only EditText and confirms. The tests follow the balance through a
 * withdrawal and its cancellation, and check that server refusals show as toasts.
 */
package com.selnera.voucherapp

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** My commission (MyCommissionActivity), as the seed's promoter (available ¥22.50). */
@RunWith(RobolectricTestRunner::class)
class CommissionTest : TestEnv() {

    /**
     * Depth-first walk that lists each ViewGroup before its children, so containers are included
     * too.
     */
    private fun views(v: View): List<View> =
        if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf(v)

    private fun texts(act: Activity) = views(act.window.decorView).filterIsInstance<TextView>().map { it.text.toString() }

    /**
     * first throws NoSuchElementException when no Button carries that exact label.
     */
    private fun button(act: Activity, label: String) =
        views(act.window.decorView).filterIsInstance<Button>().first { it.text.toString() == label }

    private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    private fun open(): Activity {
        login("promo1", "promo123")
        val act = Robolectric.buildActivity(MyCommissionActivity::class.java).setup().get()
        // All three conditions must hold together, because the profile, the commission list and
        // the history arrive separately.
        waitFor("profile and lists") { "22.50" in texts(act) && "佣金明细（共 4 条）" in texts(act) && "提现记录" in texts(act) }
        return act
    }

    private fun withdraw(act: Activity, amount: String) {
        button(act, "申请提现").performClick()
        val d = ShadowDialog.getLatestDialog()
        // single fails if the dialog holds zero EditTexts or more than one.
        views(d.window!!.decorView).filterIsInstance<EditText>().single().setText(amount)
        confirm()
    }

    @Test
    fun promoterSeesBalanceWithdrawsAndCancels() {
        val act = open()
        assertTrue(texts(act).containsAll(listOf("推广码：P3K7Q2", "所属门店：一号店", "+¥12.50 · 可提现", "¥10.00 · 已打款")))

        withdraw(act, "10")
        // Withdrawing 10 from 22.50 leaves 12.50 available.
        waitFor("pending withdrawal") { "¥10.00 · 待审核" in texts(act) && "12.50" in texts(act) }
        assertEquals("已提交提现申请，等待审核", lastToast())

        button(act, "撤销提现").performClick()
        confirm()
        // Cancelling returns the 10, so the balance is back to 22.50.
        waitFor("cancelled") { "¥10.00 · 已撤销" in texts(act) && "22.50" in texts(act) }
        assertEquals("已撤销，金额已退回可提现余额", lastToast())
    }

    @Test
    fun refusalsOfTheServerAreShown() {
        val act = open()
        withdraw(act, "100")
        waitFor("refusal") { lastToast() == "可提现余额不足，当前最多可提 ¥22.50" }
        // Requesting 100 against 22.50 is refused and adds no row, so only the existing withdrawal
        // remains.
        assertEquals(1, server.db.table("promoter_withdraws").size)

        withdraw(act, "5")
        waitFor("pending withdrawal") { "¥5.00 · 待审核" in texts(act) }
        // Reviewed on the server while the screen still offers the cancel.
        server.db.table("promoter_withdraws").first { it.get("status").asString == "pending" }.addProperty("status", "approved")
        button(act, "撤销提现").performClick()
        confirm()
        waitFor("refusal") { lastToast() == "只有待审核的提现可以撤销" && "¥5.00 · 已通过" in texts(act) }
        // The approved 5 stays deducted: 22.50 - 5 = 17.50.
        assertTrue("17.50" in texts(act))
    }
}
