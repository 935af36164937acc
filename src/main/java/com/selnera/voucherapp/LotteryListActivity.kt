/*
 * Lists lottery batches in a RecyclerView and sends each row action (open, preview, print, edit,
 * delete, assign) to its own handler. onCreate builds the adapter and starts three separate async
 * requests. The store and partner requests fill name maps that the adapter's owner-label resolver
 * reads. The batch request fills the adapter. Each map refresh calls notifyDataSetChanged, so
 * labels are corrected even when a map arrives after the list. The list is reloaded in onResume,
 * on refresh, and after a successful delete or assignment.
 */
package com.selnera.voucherapp

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.selnera.voucherapp.databinding.ActivityLotteryListBinding
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 抽奖批次列表：创建/刷新/返回 + 批次列表，点击跳详情。
 */
class LotteryListActivity : BaseActivity() {

    private lateinit var binding: ActivityLotteryListBinding
    private lateinit var adapter: LotteryAdapter
    /**
     * Only keys returned by loadStores are present; these entries also become the choices in the
     * assign dialog.
     */
    private val storeMap = mutableMapOf<String, String>()    // storeId → 门店名
    private val partnerMap = mutableMapOf<String, String>()   // partnerId → 合伙人名
    /**
     * Set before the delete request and cleared in both callbacks, so only one delete is in flight
     * at a time.
     */
    private var deleting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLotteryListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.root.applySystemBarInsets()

        // 平台 / 合伙人可下放项目到门店
        val canAssign = SessionManager.getRole() in setOf("admin", "partner")
        // canAssign is computed once per onCreate, so a role change takes effect only when the
        // activity is recreated.
        adapter = LotteryAdapter(
            onClick = { openDetail(it) },
            onPreview = { previewLottery(it) },
            onPrint = { printLottery(it) },
            onEdit = { editLottery(it) },
            onDelete = { confirmDelete(it) },
            onAssign = { showAssignDialog(it) },
            canAssign = canAssign
        ).also {
            // A store assignment takes precedence over a partner; if the id is not yet in its map,
            // a generic word is shown. For example, assignStoreId "s1" before loadStores returns
            // gives "门店：门店".
            it.partnerNameResolver = { b ->
                val sid = b.assignStoreId
                val pid = b.partnerId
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
        binding.btnCreate.setOnClickListener {
            startActivity(Intent(this, CreateLotteryActivity::class.java))
        }
        binding.btnRefresh.setOnClickListener { load() }

        // These three calls race; their callbacks can arrive in any order, and the map callbacks
        // redraw rows already shown.
        loadStores()
        loadPartners()
        load()
    }

    /** 加载门店列表，建立 storeId → 门店名 映射，用于批次下放显示 */
    private fun loadStores() {
        ApiClient.get().listStores().enqueue(object : Callback<ApiResponse<StoreListData>> {
            override fun onResponse(call: Call<ApiResponse<StoreListData>>, response: Response<ApiResponse<StoreListData>>) {
                val body = response.body()
                if (body?.code == 200 && body.data != null) {
                    storeMap.clear()
                    // A null list leaves the map empty because it was cleared just before; a store
                    // with no name is shown by its id.
                    body.data.list?.forEach { storeMap[it.id] = it.name ?: it.id }
                    adapter.notifyDataSetChanged()
                }
            }
            // On failure the previous map stays in place, and labels fall back to the generic
            // word.
            override fun onFailure(call: Call<ApiResponse<StoreListData>>, t: Throwable) {}
        })
    }

    /** 加载合伙人列表，建立 partnerId → 合伙人名映射，用于批次归属显示 */
    private fun loadPartners() {
        ApiClient.get().partners().enqueue(object : Callback<ApiResponse<List<PartnerItem>>> {
            override fun onResponse(call: Call<ApiResponse<List<PartnerItem>>>, response: Response<ApiResponse<List<PartnerItem>>>) {
                val body = response.body()
                if (body?.code == 200 && body.data != null) {
                    partnerMap.clear()
                    // The name falls back from realName to username to the id itself.
                    body.data.forEach { partnerMap[it.id] = it.realName ?: it.username ?: it.id }
                    adapter.notifyDataSetChanged()
                }
            }
            override fun onFailure(call: Call<ApiResponse<List<PartnerItem>>>, t: Throwable) {}
        })
    }

    private fun openDetail(batch: LotteryBatch) {
        val intent = Intent(this, LotteryDetailActivity::class.java)
        // id is preferred over batchId; if both are null, an empty string is passed.
        intent.putExtra("batch_id", batch.id ?: batch.batchId ?: "")
        startActivity(intent)
    }

    private fun previewLottery(batch: LotteryBatch) {
        // Passes false where printLottery leaves the same parameter at its default.
        PrintPages.open(this, "lottery", batch.id ?: batch.batchId, false)
    }

    private fun printLottery(batch: LotteryBatch) {
        PrintPages.open(this, "lottery", batch.id ?: batch.batchId)
    }

    private fun editLottery(batch: LotteryBatch) {
        val intent = Intent(this, CreateLotteryActivity::class.java)
        intent.putExtra("batch_id", batch.id ?: batch.batchId ?: "")
        startActivity(intent)
    }

    /** 删除抽奖批次（二次确认：整批标签删除不可恢复） */
    private fun confirmDelete(batch: LotteryBatch) {
        val id = batch.id ?: batch.batchId ?: ""
        // No dialog is shown for a batch without any id, or while another delete is pending.
        if (id.isEmpty() || deleting) return
        val name = batch.name ?: "未命名批次"
        // A null count shows as 0 in the warning text.
        val total = batch.totalCount ?: 0
        AlertDialog.Builder(this)
            .setTitle("删除抽奖批次")
            .setMessage("确定要删除「$name」吗？\n\n将删除该批次及其全部 $total 张标签，且【不可恢复】。")
            .setPositiveButton("删除") { _, _ -> doDelete(id) }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun doDelete(id: String) {
        // Checked again because two confirm dialogs can be open before either is confirmed.
        if (deleting) return
        deleting = true
        ApiClient.get().deleteLottery(id).enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(call: Call<ApiResponse<Any>>, response: Response<ApiResponse<Any>>) {
                // Cleared before the body is checked, so a non-200 reply still allows a retry.
                deleting = false
                val body = response.body()
                if (body?.code == 200) {
                    this@LotteryListActivity.toast(body.message ?: "删除成功")
                    load()
                } else {
                    this@LotteryListActivity.toast(body?.message ?: "删除失败")
                }
            }
            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                deleting = false
                this@LotteryListActivity.toast("网络错误: ${t.message}")
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Together with the load in onCreate, the first display issues two list requests.
        // Returning from create, edit or detail refreshes the list.
        load()
    }

    private fun load() {
        ApiClient.get().lotteryBatches().enqueue(object : Callback<ApiResponse<LotteryListData>> {
            override fun onResponse(
                call: Call<ApiResponse<LotteryListData>>,
                response: Response<ApiResponse<LotteryListData>>
            ) {
                val body = response.body()
                if (body?.code == 200 && body.data != null) {
                    // A null list is treated as empty, which shows the empty view.
                    val list = body.data.list ?: emptyList()
                    adapter.submit(list)
                    binding.tvEmpty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                } else {
                    // On a failed reply the previously shown list stays unchanged.
                    this@LotteryListActivity.toast(body?.message ?: "加载失败")
                }
            }
            override fun onFailure(call: Call<ApiResponse<LotteryListData>>, t: Throwable) {
                this@LotteryListActivity.toast("网络错误: ${t.message}")
            }
        })
    }

    /** 下放抽奖批次到门店 / 收回 / 切换 */
    private fun showAssignDialog(batch: LotteryBatch) {
        val batchId = batch.id ?: batch.batchId ?: ""
        if (batchId.isEmpty()) return
        val isAdmin = SessionManager.getRole() == "admin"
        val returnOptionLabel = if (isAdmin) "平台（收回平台池）" else "收回至本人名下（合伙人级）"

        val storeOptions = mutableListOf<Pair<String?, String>>()
        // Index 0 is always the null "no store" choice. Stores follow in map insertion order,
        // which is the server's order.
        storeOptions.add(null to returnOptionLabel)
        storeMap.forEach { (id, name) -> storeOptions.add(id to name) }

        val labels = storeOptions.map { it.second }.toTypedArray()
        var selectedStoreId = batch.assignStoreId
        // An unassigned batch (null) selects index 0. A store id missing from storeMap gives -1,
        // so nothing is checked, and confirming without a choice resends the current store id.
        val selectedIndex = storeOptions.indexOfFirst { it.first == selectedStoreId }

        val dialog = AlertDialog.Builder(this)
            .setTitle("下放门店 · ${batch.name ?: "未命名批次"}")
            .setSingleChoiceItems(labels, selectedIndex) { _, which ->
                selectedStoreId = storeOptions[which].first
            }
            .setNegativeButton("取消", null)
            .setPositiveButton("确定", null)
            .create()

        // The click listener replaces the positive button's default handling, so the dialog stays
        // open while the request runs and after a failure.
        dialog.setOnShowListener {
            val btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            btn.setOnClickListener {
                // Disabled to stop duplicate submissions; both failure paths enable it again.
                btn.isEnabled = false
                // The chosen store id, or null for the return option, goes in the storeId field.
                ApiClient.get().assignLotteryPartner(
                    AssignPartnerRequest(batchIds = listOf(batchId), storeId = selectedStoreId)
                ).enqueue(object : Callback<ApiResponse<Any>> {
                    override fun onResponse(call: Call<ApiResponse<Any>>, response: Response<ApiResponse<Any>>) {
                        val body = response.body()
                        if (body?.code == 200) {
                            this@LotteryListActivity.toast(body.message ?: "操作成功")
                            // The dialog is dismissed only on success; after a failure the user
                            // can choose again.
                            dialog.dismiss()
                            load()
                        } else {
                            btn.isEnabled = true
                            this@LotteryListActivity.toast(body?.message ?: "操作失败")
                        }
                    }
                    override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                        btn.isEnabled = true
                        this@LotteryListActivity.toast("网络错误: ${t.message}")
                    }
                })
            }
        }
        dialog.show()
    }
}
