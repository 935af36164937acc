/*
 * Creates a new lottery batch or edits an existing one, using one screen of dynamically added
 * prize rows. The prize-pool request fills `prizeNames`, and every prize spinner shares its single
 * adapter; all quantity spinners likewise share `qtyList`, so a value appended for one row shows
 * up in all of them. Each row's views are tracked in `prizeRows`, and `submit` walks that list to
 * build the request and check that the quantities add up to the total. In edit mode, `loadDetail`
 * rebuilds the rows from the batch's labels. The adapters must exist before any row is added,
 * which is why `onCreate` builds them first.
 */
package com.selnera.voucherapp

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner

import com.selnera.voucherapp.databinding.ActivityCreateLotteryBinding

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 抽奖批次创建/编辑页。
 * 1) 顶部：批次名称(可选) + 总数 + 模式(仅新建时提交)
 * 2) 中部：多奖项列表 — 每行：等级 / 奖品 / 数量
 *    - 创建模式：各奖项数量之和必须 == 总数
 *    - 编辑模式：总数锁定，可调奖品条目以满足等式
 * 3) 奖品从「我的 → 管理与配置 → 奖品池」拉取；数量选择框带「自定义…」项用于特殊数量
 * 4) 创建成功后可完成、打印或查看已建批次
 */
class CreateLotteryActivity : BaseActivity() {

    private lateinit var binding: ActivityCreateLotteryBinding
    /**
     * Kept in step with the children of `prizeContainer`: each row is added to and removed from
     * both together, and `submit` reads the rows in this order.
     */
    private val prizeRows: MutableList<PrizeRow> = mutableListOf()

    /**
     * Index 0 is the fallback tier, used both for a label without a tier and for a tier name that
     * is not in this list.
     */
    private val TIERS = listOf("特等奖", "一等奖", "二等奖", "三等奖", "优秀奖", "保底奖", "纪念奖", "其他")

    /**
     * There are 23 presets, so the custom entry sits at index 23 and any appended quantity starts
     * at index 24.
     */
    private val QTY_OPTIONS = listOf("1", "2", "3", "4", "5", "6", "8", "10", "12", "15", "20", "25", "30", "40", "50", "60", "80", "100", "150", "200", "300", "500", "1000")
    /**
     * Acts as a sentinel, matched by plain string equality in the selection listener and in
     * `submit`.
     */
    private val QTY_CUSTOM = "自定义…"

    private lateinit var prizeAdapter: ArrayAdapter<String>
    private lateinit var qtyAdapter: ArrayAdapter<String>
    /**
     * Starts as the presets plus the sentinel and grows when an edited batch holds a quantity that
     * is not a preset.
     */
    private lateinit var qtyList: MutableList<String>
    /**
     * Backs `prizeAdapter`, so each change must be followed by `notifyDataSetChanged`; names are
     * only ever appended, which keeps existing spinner positions valid.
     */
    private val prizeNames: MutableList<String> = mutableListOf()

    private var isEdit = false
    private var editBatchId: String? = null
    /**
     * In edit mode this holds the loaded total; in create mode `submit` sets it from the total
     * field.
     */
    private var originalTotal: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCreateLotteryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.root.applySystemBarInsets()

        // `submit` maps position 0 to "unique" and any other position to "cycle"; the mode is sent
        // only when creating.
        binding.spinnerMode.adapter = ArrayAdapter(
            this, R.layout.spinner_item,
            listOf("唯一 unique", "循环 cycle"),
        ).apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }

        prizeAdapter = ArrayAdapter(this, R.layout.spinner_item, prizeNames).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }

        qtyList = (QTY_OPTIONS + QTY_CUSTOM).toMutableList()
        qtyAdapter = ArrayAdapter(this, R.layout.spinner_item, qtyList).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }

        binding.btnBack.setOnClickListener { finish() }
        binding.btnAddPrize.setOnClickListener { addPrizeRow() }
        binding.btnSubmit.setOnClickListener { submit() }
        binding.btnMyBatches.setOnClickListener {
            startActivity(Intent(this, LotteryListActivity::class.java))
        }

        // The pool request and the detail request are both asynchronous and may finish in either
        // order, so `ensurePrizeOption` de-duplicates names that arrive from both.
        loadPrizePool()

        // A non-empty `batch_id` extra switches to edit mode and locks the total field.
        val editId = intent.getStringExtra("batch_id")
        if (!editId.isNullOrEmpty()) {
            isEdit = true
            editBatchId = editId
            binding.tvTitle.text = "编辑抽奖批次"
            binding.btnSubmit.text = "保存修改"
            binding.etTotal.isEnabled = false
            loadDetail(editId)
        } else {
            // Create mode starts with one default row.
            addPrizeRow()
        }
    }

    private fun loadPrizePool() {
        ApiClient.get().prizePool().enqueue(object : Callback<ApiResponse<PrizePoolListData>> {
            override fun onResponse(call: Call<ApiResponse<PrizePoolListData>>, response: Response<ApiResponse<PrizePoolListData>>) {
                // Skips UI work when the response arrives after the activity is finishing or
                // destroyed.
                if (isFinishing || isDestroyed) return
                // Drops null or blank names; a missing body also gives an empty list and shows the
                // empty-pool toast.
                val list = response.body()?.data?.list?.mapNotNull { it.name?.takeIf(String::isNotBlank) }.orEmpty()
                if (list.isNotEmpty()) list.forEach { ensurePrizeOption(it) }
                else this@CreateLotteryActivity.toast("奖品池为空，请先到「我的 → 管理与配置 → 奖品池」添加")
            }
            override fun onFailure(call: Call<ApiResponse<PrizePoolListData>>, t: Throwable) {
                if (isFinishing || isDestroyed) return
                this@CreateLotteryActivity.toast("奖品池加载失败：${t.message}")
            }
        })
    }

    /**
     * Ignores blank names and duplicates, so calling it repeatedly is harmless.
     */
    private fun ensurePrizeOption(name: String) {
        if (name.isNotBlank() && name !in prizeNames) {
            prizeNames.add(name)
            prizeAdapter.notifyDataSetChanged()
        }
    }

    private fun loadDetail(batchId: String) {
        ApiClient.get().lotteryDetail(batchId).enqueue(object : Callback<ApiResponse<LotteryBatchDetail>> {
            override fun onResponse(call: Call<ApiResponse<LotteryBatchDetail>>, response: Response<ApiResponse<LotteryBatchDetail>>) {
                if (isFinishing || isDestroyed) return
                val body = response.body()
                val detail = body?.data
                // Treats the request as failed unless there is a body with code 200 and data.
                if (body == null || body.code != 200 || detail == null) {
                    this@CreateLotteryActivity.toast(body?.message ?: "加载批次详情失败")
                    return
                }
                val batch = detail.batch
                // A missing batch or total becomes 0, which then fixes the sum that `submit`
                // requires.
                originalTotal = batch?.totalCount ?: 0
                binding.etName.setText(batch?.name ?: "")
                binding.etTotal.setText("$originalTotal")
                this@CreateLotteryActivity.toast("编辑模式：总数不可修改，仅可调整奖项与批次名")

                // Rebuilds rows by counting labels per (tier, prize) pair: three labels for (一等奖,
                // A) and two for (二等奖, B) give two rows with quantities 3 and 2, in order of first
                // appearance. A missing prize name becomes an empty string, which
                // `ensurePrizeOption` skips.
                val groups = (detail.labels ?: emptyList())
                    .groupBy { (it.prizeTier ?: TIERS[0]) to (it.prizeName ?: "") }
                    .mapValues { it.value.size }
                // A batch without labels still gets one editable row.
                if (groups.isEmpty()) {
                    addPrizeRow()
                } else {
                    groups.forEach { (key, count) ->
                        val (tier, prize) = key
                        addPrizeRow(tier = tier, prize = prize, qty = count)
                    }
                }
            }
            override fun onFailure(call: Call<ApiResponse<LotteryBatchDetail>>, t: Throwable) {
                if (isFinishing || isDestroyed) return
                this@CreateLotteryActivity.toast("网络错误: ${t.message}")
            }
        })
    }

    /**
     * `customQty` counts only while the quantity spinner is on the custom entry; otherwise
     * `submit` reads the selected text.
     */
    private data class PrizeRow(
        val row: LinearLayout,
        val tierSpinner: Spinner,
        val prizeSpinner: Spinner,
        val qtySpinner: Spinner,
        var customQty: Int? = null,
    )

    private fun addPrizeRow(tier: String? = null, prize: String? = null, qty: Int? = null) {
        val tierS = Spinner(this).apply {
            layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            adapter = ArrayAdapter(this@CreateLotteryActivity, R.layout.spinner_item, TIERS).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
            // An unknown or missing tier selects index 0.
            val idx = if (tier != null) TIERS.indexOf(tier) else 0
            setSelection(if (idx >= 0) idx else 0)
        }
        val prizeS = Spinner(this).apply {
            layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.2f)
            minimumWidth = 0
            adapter = prizeAdapter
            // Adds the prize to the shared list before looking it up, so a prize from the batch
            // can be selected even if the pool lacks it; a blank prize is not added, and the
            // spinner keeps its default.
            if (prize != null) {
                ensurePrizeOption(prize)
                val idx = prizeNames.indexOf(prize)
                if (idx >= 0) setSelection(idx)
            }
        }
        val qtyS = Spinner(this).apply {
            layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            minimumWidth = 0
            adapter = qtyAdapter
            // A preset quantity is found directly. Any other quantity is appended once and then
            // selected: for example, 7 is added at index 24. No quantity selects index 0, which is
            // "1".
            val idx = if (qty != null) {
                val q = qty.toString()
                var i = QTY_OPTIONS.indexOf(q)
                if (i < 0) {
                    if (q !in qtyList) { qtyList.add(q); qtyAdapter.notifyDataSetChanged() }
                    i = qtyList.indexOf(q)
                }
                i
            } else 0
            setSelection(idx)
        }
        val deleteBtn = Button(this).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                setMargins(12, 0, 0, 0)
            }
            text = "✕"
            textSize = 16f
            // Converts 48 dp to pixels for the button's minimum touch size.
            val sz = (48 * resources.displayMetrics.density).toInt()
            minWidth = sz; minHeight = sz
        }

        val layout = LinearLayout(this).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            orientation = LinearLayout.HORIZONTAL
            gravity = android.view.Gravity.CENTER_VERTICAL
            setPadding(0, 8, 0, 8)
            addView(tierS)
            addView(prizeS)
            addView(qtyS)
            addView(deleteBtn)
        }
        /**
         * The listener and delete handler below capture this row object, so each acts only on its
         * own row.
         */
        val row = PrizeRow(layout, tierS, prizeS, qtyS)

        /**
         * Picking the custom entry opens the number dialog for this row.
         */
        qtyS.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val v = parent.getItemAtPosition(position).toString()
                if (v == QTY_CUSTOM) promptCustomQty(row)
            }
            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        /**
         * Deleting every row is allowed; `submit` then refuses to proceed.
         */
        deleteBtn.setOnClickListener {
            binding.prizeContainer.removeView(layout)
            prizeRows.remove(row)
        }

        binding.prizeContainer.addView(layout)
        prizeRows.add(row)
    }

    /**
     * Prefills any earlier custom value. An invalid entry or Cancel resets the spinner to index 0
     * and clears the value. Closing the dialog without a button leaves the custom entry selected,
     * and `submit` then asks for the number.
     */
    private fun promptCustomQty(row: PrizeRow) {
        val input = EditText(this).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            if (row.customQty != null) setText(row.customQty.toString())
        }
        AlertDialog.Builder(this)
            .setTitle("自定义数量")
            .setView(input)
            .setPositiveButton("确定") { _, _ ->
                val v = input.text.toString().trim().toIntOrNull()
                // Accepts only whole numbers from 1 to 10000, the same upper limit as the total.
                if (v == null || v <= 0 || v > 10000) {
                    toast("请输入 1 ~ 10000 的整数")
                    row.qtySpinner.setSelection(0)
                    row.customQty = null
                } else {
                    row.customQty = v
                }
            }
            .setNegativeButton("取消") { _, _ ->
                row.qtySpinner.setSelection(0)
                row.customQty = null
            }
            .show()
    }

    /**
     * Checks run in order, and the first failure shows a toast and returns without sending
     * anything.
     */
    private fun submit() {
        // A blank name is sent as null.
        val name = binding.etName.text.toString().trim().takeIf { it.isNotEmpty() }
        val modeIdx = binding.spinnerMode.selectedItemPosition
        val mode = if (modeIdx == 0) "unique" else "cycle"

        if (!isEdit) {
            // Non-numeric input becomes 0 and is rejected by the range check.
            val total = binding.etTotal.text.toString().trim().toIntOrNull() ?: 0
            if (total <= 0 || total > 10000) {
                toast("总数需在 1 ~ 10000 之间")
                return
            }
            originalTotal = total
        }

        if (prizeRows.isEmpty()) {
            toast("请至少添加一个奖项")
            return
        }

        val prizes = mutableListOf<LotteryPrize>()
        var sum = 0
        for (r in prizeRows) {
            val tier = r.tierSpinner.selectedItem as? String ?: TIERS[0]
            val prize = r.prizeSpinner.selectedItem?.toString()?.trim()
            if (prize.isNullOrEmpty()) {
                toast("请先选择奖品（可在「我的 → 管理与配置 → 奖品池」添加）")
                return
            }
            val sel = r.qtySpinner.selectedItem?.toString() ?: ""
            // Custom rows use the stored value. Preset and appended entries are numeric text, so
            // `toIntOrNull` parses them.
            val qty = if (sel == QTY_CUSTOM) {
                // `run` is inline, so this `return` exits `submit` itself.
                r.customQty ?: run { toast("请填写自定义数量"); return }
            } else sel.toIntOrNull() ?: run { toast("请选择有效的数量"); return }
            if (qty <= 0) { toast("数量需大于 0"); return }
            sum += qty
            prizes.add(LotteryPrize(tier, prize, qty))
        }

        // In edit mode originalTotal is the total loaded from the batch, since the locked total
        // field is never re-read; in create mode it was just set from the field above.
        if (sum != originalTotal) {
            val diff = originalTotal - sum
            // Shows the gap as a positive number: with a total of 100, a sum of 95 or of 105 both
            // report 5.
            toast("所有奖项数量之和(${sum})必须等于总数(${originalTotal})，还差 ${if (diff < 0) -diff else diff} 张")
            return
        }

        // The update sends only the name and prizes; the total and mode are not sent again.
        if (isEdit && editBatchId != null) {
            val req = UpdateLotteryRequest(name, prizes)
            ApiClient.get().updateLottery(editBatchId!!, req).enqueue(object : Callback<ApiResponse<Any>> {
                override fun onResponse(call: Call<ApiResponse<Any>>, response: Response<ApiResponse<Any>>) {
                    val body = response.body()
                    // Only a body with code 200 counts as saved, and only then does the screen
                    // close.
                    if (body == null || body.code != 200) { this@CreateLotteryActivity.toast(body?.message ?: "保存失败"); return }
                    this@CreateLotteryActivity.toast("已保存")
                    finish()
                }
                override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                    this@CreateLotteryActivity.toast("网络错误: ${t.message}")
                }
            })
        } else {
            // The create request carries the name, mode, validated total and prize list.
            val req = CreateLotteryRequest(name, mode, null, originalTotal, prizes)
            ApiClient.get().createLottery(req).enqueue(object : Callback<ApiResponse<LotteryBatch>> {
                override fun onResponse(call: Call<ApiResponse<LotteryBatch>>, response: Response<ApiResponse<LotteryBatch>>) {
                    if (isFinishing || isDestroyed) return
                    val body = response.body()
                    val data = body?.data
                    if (body == null || body.code != 200 || data == null) {
                        this@CreateLotteryActivity.toast(body?.message ?: "操作失败"); return
                    }
                    // Only a successful create with data reaches the result dialog.
                    showCreated(data)
                }
                override fun onFailure(call: Call<ApiResponse<LotteryBatch>>, t: Throwable) {
                    this@CreateLotteryActivity.toast("网络错误: ${t.message}")
                }
            })
        }
    }

    private fun showCreated(batch: LotteryBatch) {
        // Prefers `batchId` and falls back to `id` as the identifier passed for printing.
        val printId = batch.batchId ?: batch.id
        AlertDialog.Builder(this)
            .setTitle("创建成功")
            .setMessage("批次号：${batch.batchNo ?: "-"}\n总数：${batch.totalCount ?: "-"}")
            .setPositiveButton("完成") { _, _ -> finish() }
            .setNeutralButton("打印") { _, _ ->
                PrintPages.open(this, "lottery", printId)
                finish()
            }
            .setNegativeButton("查看已建批次") { _, _ ->
                startActivity(Intent(this, LotteryListActivity::class.java))
                finish()
            }
            .show()
    }
}
