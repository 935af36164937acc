package com.selnera.voucherapp

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import com.selnera.voucherapp.databinding.ActivityWeighSaleBinding
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 称重销售页。
 *
 *   扫码或手输条码 → 在称重商品里找到商品（单价 weight_price）→ 填毛重、皮重
 *   → 显示净重、单价、金额 → 选仓库 → 确认出售（erp/sales/cash-out，无信封）→ 显示结果。
 */
class WeighSaleActivity : BarcodeScanActivity() {

    private lateinit var binding: ActivityWeighSaleBinding
    /** 按重量出售的商品，顺序与 spinnerProduct 的位置一致。 */
    private var products: List<MetaProduct> = emptyList()
    /** 出售请求未返回前不再提交。 */
    private var submitting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWeighSaleBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.topBar.applyStatusBarTopInset()
        binding.scrollContent.applyNavigationBarBottomInset()

        binding.btnBack.setOnClickListener { finish() }
        binding.btnConfirm.setOnClickListener { confirmSale() }
        // 毛重、皮重一改就重算净重和金额
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { recalc() }
        }
        binding.etGross.addTextChangedListener(watcher)
        binding.etTare.addTextChangedListener(watcher)
        binding.spinnerProduct.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p: AdapterView<*>?, v: View?, position: Int, id: Long) { showProduct() }
            override fun onNothingSelected(p: AdapterView<*>?) {}
        }

        showProduct()
        loadProducts()
        loadWarehouses(binding.spinnerWarehouse)

        startScanning(binding.btnRescan, binding.btnManual)
    }

    override val previewView get() = binding.previewView
    override val tvScanState get() = binding.tvScanState
    override val etBarcode get() = binding.etBarcode

    override fun onBarcode(code: String) = lookupBarcode(code)

    // ---- 商品 ----

    private fun loadProducts() {
        binding.tvStatus.text = "加载商品…"
        ApiClient.get().productsMeta().enqueue(object : Callback<ApiResponse<ProductsMeta>> {
            override fun onResponse(call: Call<ApiResponse<ProductsMeta>>, response: Response<ApiResponse<ProductsMeta>>) {
                if (isFinishing || isDestroyed) return
                val body = response.body()
                if (!response.isSuccessful || body == null || body.code != 200) {
                    binding.tvStatus.text = body?.message ?: "商品加载失败（${response.code()}）"
                    return
                }
                products = body.data?.products.orEmpty().filter { isByWeight(it.sellByWeight) }
                binding.spinnerProduct.adapter = ArrayAdapter(
                    this@WeighSaleActivity, android.R.layout.simple_spinner_item,
                    products.map { it.name ?: it.skuId ?: "—" },
                ).apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
                showProduct()
                binding.tvStatus.text = if (products.isEmpty()) "暂无称重商品" else "就绪：扫码或输入条码"
            }

            override fun onFailure(call: Call<ApiResponse<ProductsMeta>>, t: Throwable) {
                if (isFinishing || isDestroyed) return
                binding.tvStatus.text = "网络错误：${t.message}"
            }
        })
    }

    /**
     * 先在称重商品里按条码找；找不到再查商品库，只为在提示里说出条码对应的品名。
     */
    private fun lookupBarcode(code: String) {
        val i = products.indexOfFirst { it.barcode == code }
        if (i >= 0) {
            binding.spinnerProduct.setSelection(i)
            showProduct()
            binding.tvStatus.text = "已识别：${products[i].name ?: code}，请输入毛重和皮重"
            return
        }
        binding.tvStatus.text = "查询中：$code"
        // 路径参数不做编码（encoded = true），由这里转义
        ApiClient.get().catalogBarcode(Uri.encode(code)).enqueue(object : Callback<ApiResponse<CatalogItem>> {
            override fun onResponse(call: Call<ApiResponse<CatalogItem>>, response: Response<ApiResponse<CatalogItem>>) {
                if (isFinishing || isDestroyed) return
                val body = response.body()
                val name = if (response.isSuccessful && body?.code == 200) body.data?.name else null
                if (name.isNullOrBlank()) fail("未知条码：$code")
                else fail("「$name」不是称重商品，不能称重出售")
            }

            override fun onFailure(call: Call<ApiResponse<CatalogItem>>, t: Throwable) {
                if (isFinishing || isDestroyed) return
                fail("未知条码：$code")
            }
        })
    }

    private fun selected(): MetaProduct? = products.getOrNull(binding.spinnerProduct.selectedItemPosition)

    private fun showProduct() {
        val p = selected()
        binding.tvUnit.text = "单位：${p?.unit ?: "—"}"
        binding.tvWeightPrice.text = p?.weightPrice?.let { "单价：¥%.2f/${p?.unit ?: "kg"}".format(Locale.US, it) } ?: "单价：—"
        recalc()
    }

    /** 净重 = 毛重 − 皮重（皮重不填按 0）；金额 = 净重 × 单价，保留两位。 */
    private fun recalc() {
        val p = selected()
        val gross = binding.etGross.text.toString().trim().toDoubleOrNull()
        val tare = binding.etTare.text.toString().trim().toDoubleOrNull() ?: 0.0
        if (gross == null) {
            binding.tvNet.text = "净重：—"; binding.tvAmount.text = "金额：—"; return
        }
        if (tare > gross) {
            binding.tvNet.text = "净重：皮重大于毛重"; binding.tvAmount.text = "金额：—"; return
        }
        val net = round3(gross - tare)
        binding.tvNet.text = "净重：%.3f ${p?.unit ?: "kg"}".format(Locale.US, net)
        binding.tvAmount.text = p?.weightPrice?.let { "金额：¥%.2f".format(Locale.US, round2(net * it)) } ?: "金额：—"
    }

    // ---- 确认出售 ----

    private fun confirmSale() {
        if (submitting) return
        val p = selected() ?: return fail("请先扫码或选择商品")
        val gross = binding.etGross.text.toString().trim().toDoubleOrNull() ?: return fail("请输入毛重")
        val tare = binding.etTare.text.toString().trim().toDoubleOrNull() ?: 0.0
        if (tare > gross) return fail("皮重不能大于毛重")
        val net = round3(gross - tare)
        if (net <= 0.0) return fail("净重必须大于 0")
        val price = p.weightPrice ?: return fail("该商品未设置称重单价")
        val sku = p.skuId ?: return fail("该商品缺少 SKU")
        val warehouseId = warehouses.getOrNull(binding.spinnerWarehouse.selectedItemPosition)?.warehouseId
            ?: return fail("请选择仓库")

        submitting = true
        binding.btnConfirm.isEnabled = false
        binding.tvStatus.text = "提交中…"
        ApiClient.get().cashOut(CashOutRequest(listOf(CashOutItem(sku, warehouseId, net, price))))
            .enqueue(object : Callback<CashOutResult> {
                override fun onResponse(call: Call<CashOutResult>, response: Response<CashOutResult>) {
                    if (isFinishing || isDestroyed) return
                    submitting = false
                    binding.btnConfirm.isEnabled = true
                    // 无信封：看结果自身的 code，被拒时说明在 msg 里
                    val r = response.body()
                    if (response.isSuccessful && r != null && r.code == 200) {
                        val amount = r.amount ?: round2(net * price)
                        binding.tvResult.text = "✓ 已售出 ${p.name ?: sku}\n" +
                            "净重 %.3f ${p.unit ?: "kg"} × ¥%.2f = ¥%.2f\n".format(Locale.US, net, price, amount) +
                            "单号：${r.orderId ?: "—"}"
                        binding.tvStatus.text = "出售成功"
                        binding.etGross.setText("")
                        binding.etTare.setText("")
                    } else {
                        val msg = r?.msg ?: "出售失败（${response.code()}）"
                        binding.tvResult.text = "✗ $msg"
                        fail(msg)
                    }
                }

                override fun onFailure(call: Call<CashOutResult>, t: Throwable) {
                    if (isFinishing || isDestroyed) return
                    submitting = false
                    binding.btnConfirm.isEnabled = true
                    fail("网络错误，出售未成功：${t.message}")
                }
            })
    }

    // ---- 工具 ----

    /** 提示错误：toast 和状态行。 */
    private fun fail(msg: String) {
        toast(msg)
        binding.tvStatus.text = msg
    }

    /** sell_by_weight 可能是布尔或数字。 */
    private fun isByWeight(v: Any?): Boolean = when (v) {
        is Boolean -> v
        is Number -> v.toInt() != 0
        else -> false
    }

    private fun round2(v: Double) = Math.round(v * 100) / 100.0
    private fun round3(v: Double) = Math.round(v * 1000) / 1000.0

    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, WeighSaleActivity::class.java))
        }
    }
}
