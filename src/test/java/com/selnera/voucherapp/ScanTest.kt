/*
 * Drives ScanActivity under Robolectric against the per-test API server, opening it from a
 * main-screen button after login, as a real session would. Codes arrive typed into the manual
 * field or as a QR bitmap handed to the camera provider. The tests check the confirm sheet, the
 * redemption status, the local RedeemLogDb rows and the server's voucher and customer tables.
 * Helpers find views by the start of their shown text, walking the whole window tree. The refusal
 * helper dismisses each failure dialog and waits for the ready status, so several refusals can run
 * in sequence.
 */
package com.selnera.voucherapp

import android.Manifest
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.camera.lifecycle.ProcessCameraProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import voucherstub.Db
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScanTest : TestEnv() {

    /** Logs in as staff1 (store 一号店) and opens ScanActivity from the main screen's [button]. */
    private fun openScan(button: Int = R.id.btnHomeManual): ScanActivity {
        login("staff1", "staff123")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(button).performClick()
        // The intent the chosen button fired is passed on, so each button's intent, whatever it
        // carries, reaches ScanActivity.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ScanActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(ScanActivity::class.java, intent).setup().get()
    }

    /**
     * Lazy pre-order walk: a view comes before its children, so firstOrNull picks the first
     * matching view in tree order.
     */
    private fun all(v: View): Sequence<View> = sequence {
        yield(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) yieldAll(all(v.getChildAt(i)))
    }

    /** The shown text (sheet, card, feedback or button) that starts with [prefix], or null. */
    private fun ScanActivity.text(prefix: String): TextView? =
        all(window.decorView).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.startsWith(prefix) }

    /**
     * The !! fails the test with a NullPointerException when no shown text starts with the label.
     */
    private fun ScanActivity.click(label: String) = text(label)!!.performClick()

    /** The input under a registration card label. */
    private fun ScanActivity.field(label: String): EditText {
        // Relies on the card placing each input right after its label in the same parent. A
        // different sibling order throws ClassCastException on the cast.
        val l = text(label)!!
        val p = l.parent as ViewGroup
        return p.getChildAt(p.indexOfChild(l) + 1) as EditText
    }

    private fun ScanActivity.status() = findViewById<TextView>(R.id.tvStatus).text.toString()

    private fun ScanActivity.enter(code: String) {
        findViewById<EditText>(R.id.etManual).setText(code)
        findViewById<View>(R.id.btnManual).performClick()
    }

    /** Waits for the confirm sheet and checks its store line. */
    private fun ScanActivity.sheet() {
        waitFor("confirm sheet") { text("门店：") != null }
        assertEquals("门店：一号店", text("门店：")!!.text.toString())
    }

    /** Enters [code], waits for the failure dialog, returns its message and continues scanning. */
    private fun ScanActivity.refusal(code: String): String {
        // The dialog shown before entering is remembered so that a leftover dialog from an earlier
        // refusal cannot satisfy the wait. Only a new instance passes the identity check.
        val before = ShadowAlertDialog.getLatestAlertDialog()
        enter(code)
        waitFor("refusal of $code") { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !== before } }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val message = shadowOf(dialog).message.toString()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("scanning again") { status() == "就绪" }
        return message
    }

    /**
     * idleFor moves the main looper's clock forward and runs posts that fall due. Tests advance
     * one second after a success before pressing the skip label.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** A finger's tap, down and up: unlike performClick, a disabled view takes it without a click. */
    private fun tap(v: View) {
        val t = SystemClock.uptimeMillis()
        // Down and up share one timestamp, at point (1, 1) with no meta keys. The idle afterwards
        // runs whatever the touch posted.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun redeemsTypedCodeOnce() {
        val act = openScan()
        act.enter("DEMO2001")
        act.sheet()
        assertTrue(act.text("¥20.00") != null)
        act.click("确认核销")
        waitFor("success") { act.status() == "核销成功" }
        assertTrue(act.text("✓ 核销成功") != null)
        // single() asserts the local log has exactly one row. It is marked synced because the
        // server accepted the redemption.
        val row = RedeemLogDb(app).getAllLogs().single()
        assertEquals("DEMO2001", row.code)
        assertTrue(row.synced)
        assertEquals("redeemed", Db.str(server.db.byId("vouchers", "V1"), "status"))

        idle(1)
        act.click("跳过（不登记）")
        // A second entry of the same code is refused by the server, and no second log row is
        // written.
        assertTrue(act.refusal("DEMO2001").startsWith("该券已核销"))
        assertEquals(1, RedeemLogDb(app).getAllLogs().size)
    }

    @Test
    fun confirmTappedTwiceRedeemsOnceAndAnswerAfterLeavingShowsNoDialog() {
        val act = openScan()
        act.enter("DEMO2001")
        act.sheet()
        val confirm = act.text("确认核销")!!
        // Uses touches, not performClick, so the second tap reaches the button even if it was
        // disabled after the first, as a real double tap would.
        tap(confirm); tap(confirm)
        waitFor("success") { act.status() == "核销成功" }
        // settle waits for every in-flight request, so a second redeem call, had one gone out,
        // would have answered before these checks.
        settle()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(1, RedeemLogDb(app).getAllLogs().size)

        // Left while an unknown code is looked up: its refusal comes to a finished screen.
        idle(1)
        act.click("跳过（不登记）")
        act.enter("NOPE0000")
        // Finishing right after entering leaves the lookup in flight. settle then delivers its
        // answer to the finished screen.
        act.finish()
        settle()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun redeemsQrCodeFromCameraFrame() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val act = openScan(R.id.btnHomeScan)
        // Encodes a URL-form text that carries DEMO2002 as a query value. The sheet later shows
        // just that code.
        val m = QRCodeWriter().encode("https://voucher.example/r?v=DEMO2002&s=1", BarcodeFormat.QR_CODE, 240, 240)
        // Row-major pixels: index it maps to x = it % width and y = it / width. For a 240-wide
        // matrix, index 241 is (1, 1).
        val px = IntArray(m.width * m.height) { if (m.get(it % m.width, it / m.width)) Color.BLACK else Color.WHITE }
        assertEquals(1, ProcessCameraProvider.deliverFrame(Bitmap.createBitmap(px, m.width, m.height, Bitmap.Config.ARGB_8888)))

        act.sheet()
        assertTrue(act.text("券码：DEMO2002") != null)
        act.click("确认核销")
        waitFor("success") { act.status() == "核销成功" }
        assertEquals("DEMO2002", RedeemLogDb(app).getAllLogs().single().code)
    }

    @Test
    fun redeemsOfflineWhenServerIsDown() {
        val act = openScan()
        val db = RedeemLogDb(app)
        // The server is stopped only once the offline list fetched from it holds DEMO2003.
        // Otherwise the code could not be recognised offline.
        waitFor("offline list") { db.isOfflineCode("DEMO2003").first }
        server.stop()

        act.enter("DEMO2003")
        waitFor("offline sheet") { act.status() == "离线模式 · 请确认" }
        act.click("确认核销")
        waitFor("offline success") { act.status() == "离线核销成功" }
        assertTrue(act.text("✓ 离线核销成功") != null)
        val row = db.getAllLogs().single()
        // The offline row has type voucher and stays unsynced, which getUnsyncedCount counts.
        assertEquals("DEMO2003" to "voucher", row.code to row.type)
        assertFalse(row.synced)
        assertEquals(1, db.getUnsyncedCount())
    }

    @Test
    fun playsSoundCues() {
        val played = mutableListOf<DataSource>()
        // Records every data source a MediaPlayer is given, in order, and reports each as a 50 ms
        // clip with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { played.add(it); ShadowMediaPlayer.MediaInfo(50, 0) }
        val act = openScan()
        act.enter("GIFT0001")
        waitFor("confirm sheet") { act.text("¥10.00") != null }
        act.click("确认核销")
        waitFor("success") { act.status() == "核销成功" }
        idle(1)
        act.click("跳过（不登记）")
        act.refusal("NOPE0000")

        // Success, then the amount read as 十元, then the failure cue; each a WAV clip of the app.
        val clips = listOf(R.raw.success, R.raw.u_shi, R.raw.yuan, R.raw.fail)
        // List equality checks both the order and the number of clips played.
        assertEquals(clips.map { DataSource.toDataSource("android.resource://${app.packageName}/$it") }, played)
        // Every WAV file begins with the four bytes RIFF.
        for (id in clips) app.resources.openRawResource(id).use { assertEquals("RIFF", String(it.readNBytes(4))) }
    }

    @Test
    fun registersCustomerAfterLotteryRedeem() {
        val act = openScan()
        act.enter("LOT0001")
        act.sheet()
        assertTrue(act.text("纸巾") != null)
        act.click("确认核销")
        waitFor("success") { act.status() == "核销成功" }
        idle(1)
        assertTrue(act.text("刚中：纸巾") != null)

        act.field("姓名 *").setText("张三")
        act.field("手机号 *").setText("13912345678")
        act.click("¥39.9")
        act.click("确认登记")
        // The chosen amount button and the two required fields go to the server. It stores a
        // customer found by phone and a registration linking the code to that customer with amount
        // 39.9.
        waitFor("registered") { lastToast() == "登记成功，奖票 +2 张" }
        val c = server.db.table("customers").single { Db.str(it, "phone") == "13912345678" }
        assertEquals("张三", Db.str(c, "name"))
        val reg = server.db.table("registrations").single()
        assertEquals("LOT0001" to c.get("id"), Db.str(reg, "code") to reg.get("customer_id"))
        assertEquals(39.9, Db.dbl(reg, "amount", 0.0), 0.001)
    }

    @Test
    fun refusesEmptyUnknownRedeemedAndCrossStoreCodes() {
        val act = openScan()
        // Empty input is refused by a toast before any request, and the status stays ready.
        act.enter("")
        assertEquals("请输入券号或码", lastToast())
        assertEquals("就绪", act.status())

        assertEquals("未找到该券（无效券码）", act.refusal("NOPE0000"))
        assertEquals("该券不属于当前门店\n\n（错误码 423：跨门店券码，无法在当前门店核销）", act.refusal("DEMO3001"))
        // Redeemed here offline but not yet synced: the server still has it, the local log refuses it.
        RedeemLogDb(app).insertRedeem("DEMO2003", "voucher", false)
        act.enter("DEMO2003")
        act.sheet()
        act.click("确认核销")
        // The local refusal is recognised by its dialog title, so no earlier dialog can match.
        waitFor("local refusal") { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title.toString() == "重复核销" } == true }
        assertEquals("unused", Db.str(server.db.byId("vouchers", "V3"), "status"))
    }
}
