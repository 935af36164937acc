/*
 * Drives ScanProductActivity under Robolectric against the per-test API server from TestEnv, and
 * checks the results in that server's database tables. A barcode reaches the screen either typed
 * and submitted with the manual button, or painted into a bitmap and handed to the camera provider
 * as a frame. An unknown code raises a dialog offering to create a product. Accepting it puts the
 * form in create mode, and a save then adds a product row. A later lookup of a known code loads
 * the product for editing, and a save with a count also records stock. The open helper must finish
 * loading the supplier and warehouse lists before any test saves.
 */
package com.selnera.voucherapp

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.camera.lifecycle.ProcessCameraProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ScanProductTest : TestEnv() {

    /**
     * Grants the camera permission before setup, then runs the looper until the supplier spinner
     * holds two entries and the warehouse spinner one, the counts the seed data yields. With a
     * null intent the activity is built with a default one.
     */
    private fun open(intent: Intent? = null): ScanProductActivity {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val act = Robolectric.buildActivity(ScanProductActivity::class.java, intent).setup().get()
        waitFor("suppliers and warehouses") {
            act.findViewById<android.widget.Spinner>(R.id.spinnerSupplier).count == 2 &&
                act.findViewById<android.widget.Spinner>(R.id.spinnerWarehouse).count == 1
        }
        return act
    }

    private fun ScanProductActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun ScanProductActivity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    private fun ScanProductActivity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Types the code into the barcode field and presses the manual button, the typed route to the
     * same lookup a scan triggers.
     */
    private fun ScanProductActivity.lookUp(code: String) { type(R.id.etBarcode, code); click(R.id.btnManual) }

    /**
     * Reads the server's products table directly, matching on barcode. An empty result means no
     * product carries it, and single() in the tests fails on zero or several rows.
     */
    private fun product(barcode: String) = server.db.table("products").filter { it.get("barcode")?.asString == barcode }

    @Test
    fun unknownBarcodeIsCreatedThenScannedEditedAndStockedIn() {
        login("staff1", "staff123")
        // The mine tab's product entry opens this screen.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tabMine).performClick()
        waitFor("mine tab") { main.findViewById<View>(R.id.btnScanProduct)?.isShown == true }
        main.findViewById<View>(R.id.btnScanProduct).performClick()
        // Pops the intent the mine tab's button fired and hands it to open, so the screen starts
        // with whatever that intent carries.
        val started = shadowOf(main).nextStartedActivity
        assertEquals(ScanProductActivity::class.java.name, started.component?.className)

        val act = open(started)
        act.lookUp("6909990001112")
        waitFor("offer to create") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val offer = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("条码 6909990001112 还没有建档，是否新建商品？", offer.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Accepting the offer switches the form to create mode, which the save button's label
        // shows.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("新建商品", act.text(R.id.btnSaveProduct))
        // A save with the name empty is refused by a toast before anything reaches the server, so
        // the products table still has no row for this code.
        act.click(R.id.btnSaveProduct)
        assertEquals("请填写商品名称", lastToast())
        assertTrue(product("6909990001112").isEmpty())

        act.type(R.id.etName, "燕麦片")
        act.type(R.id.etUnit, "袋")
        act.click(R.id.btnSaveProduct)
        // The button's label switching to the edit label marks that the server created the product
        // and the screen now holds it.
        waitFor("created") { act.text(R.id.btnSaveProduct) == "保存修改" }
        // The sku the server assigned must also appear in the form's sku field.
        val sku = product("6909990001112").single().get("sku_id").asString
        assertEquals(sku, act.text(R.id.etSku))

        // Scanned again on a fresh screen, the product comes back for editing; the edit and a stock-in stick.
        val again = open()
        // Encodes the same barcode as a 400×120 CODE_128 bit matrix and paints each cell black or
        // white into an ARGB bitmap, so it can be delivered as a camera frame.
        val m = MultiFormatWriter().encode("6909990001112", BarcodeFormat.CODE_128, 400, 120)
        val bmp = Bitmap.createBitmap(m.width, m.height, Bitmap.Config.ARGB_8888)
        for (x in 0 until m.width) for (y in 0 until m.height) bmp.setPixel(x, y, if (m[x, y]) Color.BLACK else Color.WHITE)
        // deliverFrame is expected to return 1 here; any other value fails the test before the
        // status wait.
        assertEquals(1, ProcessCameraProvider.deliverFrame(bmp))
        waitFor("loaded") { again.text(R.id.tvStatus) == "已找到「燕麦片」，可修改后保存" }
        // The unit stored at creation comes back in the form, so the lookup loaded the whole
        // product, not just its name.
        assertEquals("袋", again.text(R.id.etUnit))
        again.type(R.id.etName, "燕麦片（大袋）")
        // A count of 10 makes the same save both update the product and record a stock-in, as the
        // status text awaited next reports.
        again.type(R.id.etCount, "10")
        again.click(R.id.btnSaveProduct)
        waitFor("stocked in") { again.text(R.id.tvStatus) == "已保存并入库 10袋" }
        assertEquals("燕麦片（大袋）", product("6909990001112").single().get("name").asString)
        // single() asserts one stock row for the sku. It lands in WH1, the one warehouse the
        // spinner offered, with quantity 10.
        val stock = server.db.table("stock").single { it.get("sku_id").asString == sku }
        assertEquals("WH1", stock.get("warehouse_id").asString)
        assertEquals(10.0, stock.get("qty").asDouble, 1e-9)
    }

    @Test
    fun cancelledOfferAndTakenBarcodeChangeNothing() {
        login("staff1", "staff123")
        val act = open()
        act.lookUp("6901234567892")
        // Waits until the seeded product with this barcode fills the name field.
        waitFor("found") { act.text(R.id.etName) == "矿泉水" }
        // Cancelling the offer for an unknown code clears the form, so the water is not renamed.
        act.lookUp("6900000000000")
        waitFor("offer") { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // After the cancel, the name is empty and the button is back in create mode, so a
        // following save could not rename the product found before.
        assertEquals("", act.text(R.id.etName))
        assertEquals("新建商品", act.text(R.id.btnSaveProduct))

        // A barcode that another product carries is refused with the server's message.
        act.lookUp("6901234567892")
        waitFor("found again") { act.text(R.id.btnSaveProduct) == "保存修改" }
        // Gives the loaded product a barcode that another seeded product already carries, then
        // saves.
        act.type(R.id.etBarcode, "2000001000011")
        act.click(R.id.btnSaveProduct)
        waitFor("refused") { lastToast() == "条码 2000001000011 已被「红富士苹果（散装）」使用" }
        // Row K3, which held the looked-up barcode, still has it, so the refused update wrote
        // nothing.
        assertEquals("6901234567892", server.db.byId("products", "K3").get("barcode").asString)
    }
}
