package com.selnera.voucherapp

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.camera.lifecycle.ProcessCameraProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WeighSaleTest : TestEnv() {

    private fun open(intent: Intent? = null): WeighSaleActivity {
        // Granted before the activity is built, since `setup` runs its creation.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val act = Robolectric.buildActivity(WeighSaleActivity::class.java, intent).setup().get()
        waitFor("products and warehouses") {
            // Spinner counts equal their adapter items: 2 products and 1 warehouse once both lists
            // have arrived.
            act.findViewById<Spinner>(R.id.spinnerProduct).count == 2 && act.findViewById<Spinner>(R.id.spinnerWarehouse).count == 1
        }
        return act
    }

    private fun WeighSaleActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun WeighSaleActivity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    private fun WeighSaleActivity.click(id: Int) = findViewById<android.view.View>(id).performClick()

    /** Shows the camera stand-in a picture of a Code 128 label. */
    private fun scan(code: String) {
        // A 400×120 matrix of bars; set modules become black pixels and the rest white.
        val m = MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, 400, 120)
        val bmp = Bitmap.createBitmap(m.width, m.height, Bitmap.Config.ARGB_8888)
        for (x in 0 until m.width) for (y in 0 until m.height) bmp.setPixel(x, y, if (m[x, y]) Color.BLACK else Color.WHITE)
        // `deliverFrame` returns how many analyzers got the frame, so 1 means the screen has
        // exactly one analyzer bound.
        assertEquals(1, ProcessCameraProvider.deliverFrame(bmp))
    }

    @Test
    fun scannedProductIsWeighedAndSold() {
        login("staff1", "staff123")
        // The home screen's weigh button opens this screen.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<android.view.View>(R.id.btnHomeWeigh).performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(WeighSaleActivity::class.java.name, started.component?.className)
        val act = open(started)
        scan("2000001000028")
        waitFor("rice found") { act.text(R.id.tvStatus).startsWith("已识别：五常大米") }
        assertEquals("已扫到：2000001000028", act.text(R.id.tvScanState))
        // The recognised product's price per kg is shown once the scan is matched.
        assertEquals("单价：¥8.50/kg", act.text(R.id.tvWeightPrice))
        act.type(R.id.etGross, "1.250")
        act.type(R.id.etTare, "0.050")
        // Net = 1.250 − 0.050 = 1.200 kg; amount = 1.200 × 8.50 = 10.20, shown to two decimals.
        assertEquals("净重：1.200 kg", act.text(R.id.tvNet))
        assertEquals("金额：¥10.20", act.text(R.id.tvAmount))
        act.click(R.id.btnConfirm)
        waitFor("sale result") { act.text(R.id.tvStatus) == "出售成功" }
        // `single` also proves that one confirm stored exactly one sale.
        val sale = server.db.table("sales").single()
        assertEquals(10.2, sale.get("amount").asDouble, 1e-9)
        assertEquals("✓ 已售出 五常大米（散装）\n净重 1.200 kg × ¥8.50 = ¥10.20\n单号：${sale.get("id").asString}", act.text(R.id.tvResult))
        val stock = server.db.table("stock").first { it.get("sku_id").asString == "K2" && it.get("warehouse_id").asString == "WH1" }
        // 28.8 kg left after selling 1.2 kg, i.e. 30 kg before if this sale is the only change.
        assertEquals(28.8, stock.get("qty").asDouble, 1e-9)
    }

    @Test
    fun badBarcodesAndWeightsAreRefused() {
        login("staff1", "staff123")
        val act = open()
        // Manual entry goes through the same lookup as a scan: an unknown code and a product not
        // sold by weight are each refused with a toast.
        act.type(R.id.etBarcode, "1234567890")
        act.click(R.id.btnManual)
        waitFor("unknown barcode") { lastToast() == "未知条码：1234567890" }
        act.type(R.id.etBarcode, "6901234567892")
        act.click(R.id.btnManual)
        waitFor("not by weight") { lastToast() == "「矿泉水」不是称重商品，不能称重出售" }

        // Confirming with no gross weight is refused locally, before any request.
        act.click(R.id.btnConfirm)
        assertEquals("请输入毛重", lastToast())
        act.type(R.id.etGross, "1.000")
        act.type(R.id.etTare, "2.000")
        // A tare above the gross shows in the net label at once, and confirming is refused with a
        // toast.
        assertEquals("净重：皮重大于毛重", act.text(R.id.tvNet))
        act.click(R.id.btnConfirm)
        assertEquals("皮重不能大于毛重", lastToast())

        // More than the 50 kg of apples in stock: the server refuses and its message is shown.
        act.type(R.id.etGross, "60")
        // An empty tare counts as none here, so the 60 kg gross exceeds the 50 kg in stock.
        act.type(R.id.etTare, "")
        act.click(R.id.btnConfirm)
        // The server's refusal arrives asynchronously and is shown with a `✗` prefix.
        waitFor("refusal") { act.text(R.id.tvResult).startsWith("✗") }
        assertEquals("✗ 「红富士苹果（散装）」库存不足，仅剩 50kg", act.text(R.id.tvResult))
        // The refused sale left no row in `sales`.
        assertEquals(0, server.db.table("sales").size)
    }
}
