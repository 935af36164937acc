package com.selnera.voucherapp

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.camera.view.PreviewView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 扫码商品信息页（「我的」→ 商品信息）。
 *
 *   扫码或手输条码 → 按条码查商品 → 有则带出修改，无则询问是否新建 → 保存；
 *   填了入库数量时，保存后再从所选供应商直接入库到所选仓库。
 */
class ScanProductActivity : BarcodeScanActivity() {

    override lateinit var previewView: PreviewView
    override lateinit var tvScanState: TextView
    override lateinit var etBarcode: EditText
    private lateinit var etSku: EditText
    private lateinit var etName: EditText
    private lateinit var etUnit: EditText
    private lateinit var etSpec: EditText
    private lateinit var etBrand: EditText
    private lateinit var spinnerSupplier: Spinner
    private lateinit var spinnerWarehouse: Spinner
    private lateinit var etCount: EditText
    private lateinit var btnSaveProduct: Button
    private lateinit var tvStatus: TextView

    /** 正在修改的商品；null 表示保存时新建。 */
    private var current: ProductRow? = null
    /** 顺序与 spinnerSupplier 的位置一致。 */
    private var suppliers: List<SupplierRow> = emptyList()
    /** 保存（及随后的入库）未结束前不再提交。 */
    private var saving = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_product)
        findViewById<View>(R.id.topBar).applyStatusBarTopInset()
        findViewById<View>(R.id.scrollContent).applyNavigationBarBottomInset()

        previewView = findViewById(R.id.previewView)
        tvScanState = findViewById(R.id.tvScanState)
        etBarcode = findViewById(R.id.etBarcode)
        etSku = findViewById(R.id.etSku)
        etName = findViewById(R.id.etName)
        etUnit = findViewById(R.id.etUnit)
        etSpec = findViewById(R.id.etSpec)
        etBrand = findViewById(R.id.etBrand)
        spinnerSupplier = findViewById(R.id.spinnerSupplier)
        spinnerWarehouse = findViewById(R.id.spinnerWarehouse)
        etCount = findViewById(R.id.etCount)
        btnSaveProduct = findViewById(R.id.btnSaveProduct)
        tvStatus = findViewById(R.id.tvStatus)

        findViewById<TextView>(R.id.btnBack).setOnClickListener { finish() }
        btnSaveProduct.setOnClickListener { save() }

        loadSuppliers()
        loadWarehouses(spinnerWarehouse)

        startScanning(findViewById(R.id.btnRescan), findViewById(R.id.btnManual))
    }

    // ---- 查找 ----

    override fun onBarcode(code: String) {
        tvStatus.text = "查询中：$code"
        findByBarcode(code) { row ->
            if (row != null) {
                fill(row, code)
                tvStatus.text = "已找到「${row.name ?: code}」，可修改后保存"
            } else {
                offerCreate(code)
            }
        }
    }

    /** erp/products?q= 是模糊查询，这里只认条码完全相同的一行；查不到给 null；出错只提示，不回调。 */
    private fun findByBarcode(code: String, then: (ProductRow?) -> Unit) {
        ApiClient.get().listProducts(code).enqueue(object : Callback<ApiResponse<List<ProductRow>>> {
            override fun onResponse(call: Call<ApiResponse<List<ProductRow>>>, response: Response<ApiResponse<List<ProductRow>>>) {
                if (isFinishing || isDestroyed) return
                val body = response.body()
                if (!response.isSuccessful || body == null || body.code != 200) {
                    saving = false; btnSaveProduct.isEnabled = true
                    msg(body?.message ?: "查询失败（${response.code()}）")
                    return
                }
                then(body.data.orEmpty().firstOrNull { it.barcode == code })
            }

            override fun onFailure(call: Call<ApiResponse<List<ProductRow>>>, t: Throwable) {
                if (isFinishing || isDestroyed) return
                saving = false; btnSaveProduct.isEnabled = true
                msg("网络错误：${t.message}")
            }
        })
    }

    private fun offerCreate(code: String) {
        // 先清空表单，免得取消后把上一个商品改成这个条码
        fill(null, code)
        tvStatus.text = "未找到条码 $code 的商品"
        AlertDialog.Builder(this)
            .setTitle("未找到商品")
            .setMessage("条码 $code 还没有建档，是否新建商品？")
            .setPositiveButton("新建") { _, _ ->
                etName.requestFocus()
                tvStatus.text = "新建商品：填写名称后保存"
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /** 把商品填进表单；row 为 null 时清空表单，准备以该条码新建。 */
    private fun fill(row: ProductRow?, code: String) {
        current = row
        etBarcode.setText(row?.barcode ?: code)
        etSku.setText(row?.skuId ?: "")
        etName.setText(row?.name ?: "")
        etUnit.setText(row?.unit ?: "")
        etSpec.setText(row?.spec ?: "")
        etBrand.setText(row?.brand ?: "")
        btnSaveProduct.text = if (row == null) "新建商品" else "保存修改"
    }

    // ---- 供应商与仓库 ----

    private fun loadSuppliers() {
        ApiClient.get().listSuppliers().enqueue(object : Callback<ApiResponse<List<SupplierRow>>> {
            override fun onResponse(call: Call<ApiResponse<List<SupplierRow>>>, response: Response<ApiResponse<List<SupplierRow>>>) {
                if (isFinishing || isDestroyed) return
                val body = response.body()
                if (!response.isSuccessful || body == null || body.code != 200) return
                suppliers = body.data.orEmpty()
                spinnerSupplier.adapter = ArrayAdapter(
                    this@ScanProductActivity, android.R.layout.simple_spinner_item,
                    suppliers.map { it.name ?: it.supplierId ?: "—" },
                ).apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
            }

            override fun onFailure(call: Call<ApiResponse<List<SupplierRow>>>, t: Throwable) {}
        })
    }

    // ---- 保存与入库 ----

    private fun save() {
        if (saving) return
        val name = etName.text.toString().trim()
        if (name.isEmpty()) { msg("请填写商品名称"); return }
        val barcode = etBarcode.text.toString().trim()
        if (barcode.isEmpty()) { msg("请先扫码或输入条码"); return }
        val qty = etCount.text.toString().trim().toDoubleOrNull() ?: 0.0
        val supplierId = suppliers.getOrNull(spinnerSupplier.selectedItemPosition)?.supplierId
        val warehouseId = warehouses.getOrNull(spinnerWarehouse.selectedItemPosition)?.warehouseId
        if (qty > 0 && (supplierId == null || warehouseId == null)) { msg("入库需选择供应商和仓库"); return }

        val row = current
        val payload = ProductPayload(
            skuId = etSku.text.toString().trim().ifEmpty { null },
            spuId = row?.spuId,
            name = name,
            unit = etUnit.text.toString().trim().ifEmpty { null },
            barcode = barcode,
            spec = etSpec.text.toString().trim().ifEmpty { null },
            brand = etBrand.text.toString().trim().ifEmpty { null },
            safeStock = (row?.safeStock as? Number)?.toInt(),
        )
        saving = true
        btnSaveProduct.isEnabled = false
        tvStatus.text = "保存中…"
        val id = row?.id?.let { idText(it) }
        if (id == null) {
            ApiClient.get().createProduct(payload).enqueue(object : Callback<ApiResponse<IdResult>> {
                override fun onResponse(call: Call<ApiResponse<IdResult>>, response: Response<ApiResponse<IdResult>>) {
                    if (isFinishing || isDestroyed) return
                    val body = response.body()
                    onSaved(response.isSuccessful && body?.code == 200, body?.message ?: "新建失败（${response.code()}）",
                        barcode, qty, supplierId, warehouseId)
                }

                override fun onFailure(call: Call<ApiResponse<IdResult>>, t: Throwable) {
                    if (isFinishing || isDestroyed) return
                    onSaved(false, "网络错误：${t.message}", barcode, qty, supplierId, warehouseId)
                }
            })
        } else {
            ApiClient.get().updateProduct(id, payload).enqueue(object : Callback<ApiResponse<Any>> {
                override fun onResponse(call: Call<ApiResponse<Any>>, response: Response<ApiResponse<Any>>) {
                    if (isFinishing || isDestroyed) return
                    val body = response.body()
                    onSaved(response.isSuccessful && body?.code == 200, body?.message ?: "保存失败（${response.code()}）",
                        barcode, qty, supplierId, warehouseId)
                }

                override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                    if (isFinishing || isDestroyed) return
                    onSaved(false, "网络错误：${t.message}", barcode, qty, supplierId, warehouseId)
                }
            })
        }
    }

    /**
     * 保存成功后按条码重新读出商品（新建时才拿到 id 和服务端的 SKU），之后的保存即为修改；
     * 填了入库数量再入库。
     */
    private fun onSaved(ok: Boolean, failMsg: String, barcode: String, qty: Double, supplierId: String?, warehouseId: String?) {
        if (!ok) {
            saving = false; btnSaveProduct.isEnabled = true
            msg(failMsg)
            return
        }
        msg("商品已保存")
        findByBarcode(barcode) { row ->
            if (row != null) fill(row, barcode)
            if (qty > 0 && row != null && supplierId != null && warehouseId != null) {
                stockIn(row, qty, supplierId, warehouseId)
            } else {
                saving = false; btnSaveProduct.isEnabled = true
            }
        }
    }

    private fun stockIn(row: ProductRow, qty: Double, supplierId: String, warehouseId: String) {
        val sku = row.skuId
        if (sku == null) {
            saving = false; btnSaveProduct.isEnabled = true
            msg("商品缺少 SKU，未入库"); return
        }
        tvStatus.text = "入库中…"
        val req = DirectInboundRequest(supplierId, listOf(DirectInboundItem(sku, warehouseId, qty, row.weightCost ?: 0.0)))
        ApiClient.get().purchaseDirectInbound(req).enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(call: Call<ApiResponse<Any>>, response: Response<ApiResponse<Any>>) {
                if (isFinishing || isDestroyed) return
                saving = false; btnSaveProduct.isEnabled = true
                val body = response.body()
                if (response.isSuccessful && body?.code == 200) {
                    etCount.setText("")
                    msg("已保存并入库 ${qtyText(qty)}${row.unit ?: ""}")
                } else {
                    msg(body?.message ?: "入库失败（${response.code()}）")
                }
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                if (isFinishing || isDestroyed) return
                saving = false; btnSaveProduct.isEnabled = true
                msg("网络错误，入库未成功：${t.message}")
            }
        })
    }

    // ---- 工具 ----

    private fun msg(text: String) {
        toast(text)
        tvStatus.text = text
    }

    /** id 可能是数字（Gson 读成 Double，如 12.0）或字符串。 */
    private fun idText(v: Any): String =
        if (v is Number && v.toDouble() % 1.0 == 0.0) v.toLong().toString() else v.toString()

    private fun qtyText(q: Double): String = if (q % 1.0 == 0.0) q.toLong().toString() else q.toString()
}
