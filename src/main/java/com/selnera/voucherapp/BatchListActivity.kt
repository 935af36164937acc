/*
 * Shows the server's voucher batches in a list and lets the user preview, print, rename, recycle
 * or assign each batch to a store through dialogs. onCreate builds the adapter and then starts
 * three independent async requests. Stores and partners fill two id-to-name maps, and the batch
 * request fills the adapter. The adapter's name resolver reads those maps when rows are bound, so
 * each map load calls notifyDataSetChanged to redraw rows with real names. Every successful
 * rename, recycle or assign reloads the list through loadBatches.
 */
package com.selnera.voucherapp

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import com.selnera.voucherapp.databinding.ActivityBatchesBinding
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BatchListActivity : BaseActivity() {

    private lateinit var binding: ActivityBatchesBinding
    private lateinit var adapter: BatchAdapter
    /**
     * Partner id to display name, filled by loadPartners and read by the row resolver. It stays
     * empty until that request succeeds.
     */
    private val partnerMap = mutableMapOf<String, String>()
    /**
     * Store id to name, filled by loadStores. It also supplies the choices in showAssignDialog, so
     * before stores load that dialog offers only the recall entry.
     */
    private val storeMap = mutableMapOf<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBatchesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.root.applySystemBarInsets()

        // Only the admin and partner roles get the assign action. Any other role value gives
        // false.
        val canAssign = SessionManager.getRole() in setOf("admin", "partner")
        // The adapter starts with no rows; loadBatches later fills it through submitList.
        adapter = BatchAdapter(
            emptyList(),
            onPreview = { batch -> PrintPages.open(this, "voucher", batch.id, false) },
            onPrint = { batch -> PrintPages.open(this, "voucher", batch.id, true) },
            onEdit = { batch -> showEditDialog(batch) },
            onDelete = { batch -> showDeleteDialog(batch) },
            onAssign = { batch -> showAssignDialog(batch) },
            canAssign = canAssign,
        ).apply {
            // A store assignment takes precedence over a partner. For example, a batch with both
            // assignStoreId "s1" and partnerId "p1" shows the store label. If storeMap has no "s1"
            // yet, the label falls back to the generic store word instead of an id.
            partnerNameResolver = {
                val sid = it.assignStoreId
                val pid = it.partnerId
                when {
                    !sid.isNullOrEmpty() -> "门店：${storeMap[sid] ?: "门店"}"
                    !pid.isNullOrEmpty() -> "合伙人：${partnerMap[pid] ?: "合伙人"}"
                    else -> "平台"
                }
            }
        }
        binding.rvBatches.layoutManager = LinearLayoutManager(this)
        binding.rvBatches.adapter = adapter

        binding.btnBack.setOnClickListener { finish() }
        // The system back action ends the screen exactly as btnBack does.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() { finish() }
        })
        binding.btnRefresh.setOnClickListener { loadBatches() }

        // These three calls run concurrently, and their callbacks may arrive in any order. Each
        // map load redraws rows when it lands, so the names fill in regardless of order.
        loadStores()
        loadPartners()
        loadBatches()
    }

    /**
     * On code 200 with data, the whole map is replaced. A null body, a non-200 code or a network
     * failure leaves the previous map untouched.
     */
    private fun loadStores() {
        ApiClient.get().listStores().enqueue(object : Callback<ApiResponse<StoreListData>> {
            override fun onResponse(
                call: Call<ApiResponse<StoreListData>>,
                response: Response<ApiResponse<StoreListData>>,
            ) {
                val body = response.body()
                if (body?.code == 200 && body.data != null) {
                    storeMap.clear()
                    // A null list leaves the map empty after the clear. A store with no name shows
                    // its id.
                    body.data.list?.forEach { s -> storeMap[s.id] = s.name ?: s.id }
                    adapter.notifyDataSetChanged()
                }
            }

            override fun onFailure(call: Call<ApiResponse<StoreListData>>, t: Throwable) {
                // names stay as "门店"; batch list still shows
            }
        })
    }

    private fun loadPartners() {
        // A partner's name falls back from realName to username to the id.
        ApiClient.get().partners().enqueue(object : Callback<ApiResponse<List<PartnerItem>>> {
            override fun onResponse(
                call: Call<ApiResponse<List<PartnerItem>>>,
                response: Response<ApiResponse<List<PartnerItem>>>,
            ) {
                val body = response.body()
                if (body?.code == 200 && body.data != null) {
                    partnerMap.clear()
                    body.data.forEach { p ->
                        partnerMap[p.id] = p.realName ?: p.username ?: p.id
                    }
                    adapter.notifyDataSetChanged()
                }
            }

            override fun onFailure(call: Call<ApiResponse<List<PartnerItem>>>, t: Throwable) {
                // names stay as "合伙人"; batch list still shows
            }
        })
    }

    private fun loadBatches() {
        // Refresh stays disabled until the response or failure arrives, which prevents overlapping
        // reloads from repeated taps.
        binding.btnRefresh.isEnabled = false
        // The loading text appears only when no rows are shown yet, so a refresh keeps the current
        // rows visible while it waits.
        if (adapter.itemCount == 0) {
            binding.tvEmpty.visibility = View.VISIBLE
            binding.tvEmpty.text = "加载中..."
        }
        // Requests page 1 with 50 entries, so only those batches are ever listed.
        ApiClient.get().voucherBatches(1, 50).enqueue(object : Callback<ApiResponse<BatchListData>> {
            override fun onResponse(
                call: Call<ApiResponse<BatchListData>>,
                response: Response<ApiResponse<BatchListData>>,
            ) {
                binding.btnRefresh.isEnabled = true
                val body = response.body()
                if (body?.code == 200 && body.data != null) {
                    // A null list is treated as empty and shows the no-data message.
                    val list = body.data.list ?: emptyList()
                    adapter.submitList(list)
                    if (list.isEmpty()) {
                        binding.tvEmpty.visibility = View.VISIBLE
                        binding.tvEmpty.text = "暂无批次数据"
                    } else {
                        binding.tvEmpty.visibility = View.GONE
                    }
                } else {
                    // The adapter is not cleared on failure, so rows from an earlier successful
                    // load remain under the failure text.
                    this@BatchListActivity.toast(body?.message ?: "操作失败")
                    binding.tvEmpty.visibility = View.VISIBLE
                    binding.tvEmpty.text = "加载失败"
                }
            }

            override fun onFailure(call: Call<ApiResponse<BatchListData>>, t: Throwable) {
                binding.btnRefresh.isEnabled = true
                this@BatchListActivity.toast("网络错误: ${t.message}")
                binding.tvEmpty.visibility = View.VISIBLE
                binding.tvEmpty.text = "网络错误"
            }
        })
    }

    private fun showEditDialog(batch: VoucherBatch) {
        val input = EditText(this).apply {
            // Prefills the current name, falling back to batchNo, and puts the cursor at the end
            // for editing.
            setText(batch.name ?: batch.batchNo ?: "")
            hint = "批次名称"
            setSelection(text.length)
        }
        // The positive button gets a null listener here and is replaced once the dialog is shown.
        // The replaced listener does not close the dialog automatically, so an empty name keeps
        // the dialog open. getButton returns a button only after show, hence the
        // setOnShowListener.
        val dialog = AlertDialog.Builder(this)
            .setTitle("编辑批次名称")
            .setView(input)
            .setNegativeButton("取消", null)
            .setPositiveButton("确定", null)
            .create()

        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // The name is trimmed, so whitespace-only input counts as empty.
                val name = input.text.toString().trim()
                if (name.isEmpty()) {
                    toast("名称不能为空")
                    return@setOnClickListener
                }
                val positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                // Disabled while the request is in flight to prevent duplicate updates.
                positive.isEnabled = false
                ApiClient.get().updateVoucherBatch(batch.id, UpdateVoucherBatchRequest(name))
                    .enqueue(object : Callback<ApiResponse<Any>> {
                        override fun onResponse(
                            call: Call<ApiResponse<Any>>,
                            response: Response<ApiResponse<Any>>,
                        ) {
                            positive.isEnabled = true
                            val body = response.body()
                            if (body?.code == 200) {
                                this@BatchListActivity.toast(body.message ?: "修改成功")
                                // Closes the dialog, then reloads so the row shows the new name.
                                dialog.dismiss()
                                loadBatches()
                            } else {
                                this@BatchListActivity.toast(body?.message ?: "操作失败")
                            }
                        }

                        override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                            positive.isEnabled = true
                            this@BatchListActivity.toast("网络错误: ${t.message}")
                        }
                    })
            }
        }
        dialog.show()
    }

    private fun showDeleteDialog(batch: VoucherBatch) {
        // This dialog keeps the standard confirm listener, so it closes as soon as confirm is
        // tapped. The outcome is reported only by toast and a reload.
        AlertDialog.Builder(this)
            .setTitle("回收该批次")
            .setMessage("仅把该批次中未发放的券移入回收站，已核销/核销中的券不受影响，且可在回收站恢复。确定继续？")
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ ->
                ApiClient.get().deleteVoucherBatch(batch.id)
                    .enqueue(object : Callback<ApiResponse<Any>> {
                        override fun onResponse(
                            call: Call<ApiResponse<Any>>,
                            response: Response<ApiResponse<Any>>,
                        ) {
                            val body = response.body()
                            if (body?.code == 200) {
                                this@BatchListActivity.toast(body.message ?: "已移入回收站")
                                loadBatches()
                            } else {
                                this@BatchListActivity.toast(body?.message ?: "操作失败")
                            }
                        }

                        override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                            this@BatchListActivity.toast("网络错误: ${t.message}")
                        }
                    })
            }
            .show()
    }

    private fun showAssignDialog(batch: VoucherBatch) {
        // The recall label depends on the role; the request for it always sends a null store id.
        val recall = if (SessionManager.getRole() == "admin") {
            "平台（收回平台池）"
        } else {
            "收回至本人名下（合伙人级）"
        }
        // Option 0 is the recall entry with a null id. Stores follow in storeMap's insertion
        // order, which is the order loadStores received them.
        val options = buildList<Pair<String?, String>> {
            add(null to recall)
            storeMap.forEach { (id, name) -> add(id to name) }
        }
        val labels = options.map { it.second }.toTypedArray()
        // Preselects the current assignment. A null assignStoreId matches the recall entry at
        // index 0. A store id missing from storeMap yields -1, so no item is checked.
        val checked = options.indexOfFirst { it.first == batch.assignStoreId }
        // Starts as the current store, so confirming without touching the list resubmits the
        // existing assignment.
        var selected: String? = batch.assignStoreId

        val batchName = batch.name ?: batch.batchNo ?: "未命名"
        val dialog = AlertDialog.Builder(this)
            .setTitle("下放门店 · $batchName")
            .setSingleChoiceItems(labels, checked) { _, which ->
                selected = options[which].first
            }
            .setNegativeButton("取消", null)
            .setPositiveButton("确定", null)
            .create()

        dialog.setOnShowListener {
            // As in the edit dialog, the listener is replaced after show so a failed request keeps
            // the dialog open for a retry.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                positive.isEnabled = false
                // Sends a one-element id list with the chosen store id, or null for recall.
                ApiClient.get().assignVoucherPartner(
                    AssignPartnerRequest(listOf(batch.id), selected)
                ).enqueue(object : Callback<ApiResponse<Any>> {
                    override fun onResponse(
                        call: Call<ApiResponse<Any>>,
                        response: Response<ApiResponse<Any>>,
                    ) {
                        val body = response.body()
                        if (body?.code == 200) {
                            this@BatchListActivity.toast(body.message ?: "操作成功")
                            dialog.dismiss()
                            loadBatches()
                        } else {
                            // The button is re-enabled only on failure. On success the dialog is
                            // dismissed, so re-enabling is not needed.
                            positive.isEnabled = true
                            this@BatchListActivity.toast(body?.message ?: "操作失败")
                        }
                    }

                    override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                        positive.isEnabled = true
                        this@BatchListActivity.toast("网络错误: ${t.message}")
                    }
                })
            }
        }
        dialog.show()
    }
}
