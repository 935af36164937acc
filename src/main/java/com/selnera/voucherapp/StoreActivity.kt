/*
 * Manages stores on one screen. It loads the store list and the partner directory when the screen
 * opens and shows each store as a card. From here the user can create, edit, pause or resume, and
 * delete stores through remote calls. The adapter reports card taps back through three callbacks
 * wired in onCreate. Every successful write refetches the whole list with loadStores instead of
 * changing it locally. partnerMap fills in asynchronously and is read during binding, so cards may
 * first show the generic partner label and are redrawn once partner names arrive.
 */
package com.selnera.voucherapp

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selnera.voucherapp.databinding.ActivityStoreBinding
import com.selnera.voucherapp.databinding.DialogStoreFormBinding
import com.selnera.voucherapp.databinding.ItemStoreBinding
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** 门店管理 */
class StoreActivity : BaseActivity() {

    /**
     * Set in onCreate before any request is enqueued, so every network callback can safely touch
     * these views.
     */
    private lateinit var b: ActivityStoreBinding
    private val adapter = StoreAdapter()
    /**
     * catCodes and catLabels come from the same pairs in the same order. Spinner position i
     * therefore saves catCodes[i], and a store's code index picks its label when editing.
     */
    private val catCodes = CATEGORY_FALLBACK.map { it.first }
    private val catLabels = CATEGORY_FALLBACK.map { it.second }

    /** 合伙人 id → 显示名 */
    private val partnerMap = mutableMapOf<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityStoreBinding.inflate(layoutInflater)
        setContentView(b.root)
        b.toolbar.applyStatusBarTopInset()
        b.recycler.applyNavigationBarBottomInset()
        b.fabAdd.applyNavigationBarBottomMargin()

        b.toolbar.setNavigationOnClickListener { finish() }
        b.recycler.layoutManager = LinearLayoutManager(this)
        b.recycler.adapter = adapter
        // The adapter callbacks are set before any data arrives, so the first bound cards already
        // route taps to the form, the delete check and the status toggle.
        adapter.onEdit = { showForm(it) }
        adapter.onDelete = { confirmDelete(it) }
        adapter.onToggle = { toggle(it) }
        b.fabAdd.setOnClickListener { showForm(null) }
        // The two loads finish in any order. If partners arrive later, loadPartners redraws the
        // cards that were already bound.
        loadStores()
        loadPartners()
    }

    /** 取合伙人显示名；平台全局店显示"平台全局店" */
    private fun partnerName(pid: String?): String {
        // Null or empty id means the store belongs to no partner, for example a store with
        // partnerId null.
        if (pid.isNullOrEmpty()) return "平台全局店"
        // An id not yet in the map shows the generic label until loadPartners fills it, or for
        // good if that call fails.
        return partnerMap[pid] ?: "合伙人"
    }

    /** 加载合伙人 id → 显示名 mapping */
    private fun loadPartners() {
        ApiClient.get().partners().enqueue(object : Callback<ApiResponse<List<PartnerItem>>> {
            override fun onResponse(
                c: Call<ApiResponse<List<PartnerItem>>>,
                r: Response<ApiResponse<List<PartnerItem>>>
            ) {
                // A missing body or missing data counts as an empty list, so nothing is added.
                val list = r.body()?.data ?: emptyList()
                list.forEach { p ->
                    if (p.id.isNotEmpty()) {
                        // Name falls back realName, then username, then the raw id. An entry with
                        // empty id is never stored.
                        partnerMap[p.id] = p.realName ?: p.username ?: p.id
                    }
                }
                // Rebinds every card so partnerName is read again with the new entries.
                adapter.notifyDataSetChanged()
            }

            override fun onFailure(c: Call<ApiResponse<List<PartnerItem>>>, t: Throwable) {
                // 静默：用户还是能看到"合伙人"通用占位
            }
        })
    }

    fun loadStores() {
        // The empty label is hidden while loading so it cannot flash next to the spinner.
        b.pbLoading.visibility = View.VISIBLE
        b.tvEmpty.visibility = View.GONE
        ApiClient.get().listStores().enqueue(object : Callback<ApiResponse<StoreListData>> {
            override fun onResponse(
                c: Call<ApiResponse<StoreListData>>,
                r: Response<ApiResponse<StoreListData>>
            ) {
                b.pbLoading.visibility = View.GONE
                val list = r.body()?.data?.list
                // Only a present list replaces the adapter contents, and the empty label shows
                // just when that list has zero items.
                if (list != null) {
                    adapter.submit(list)
                    b.tvEmpty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                } else {
                    // With no list the previous cards stay on screen, and the server message or a
                    // generic failure text is shown instead.
                    b.tvEmpty.visibility = View.GONE
                    toast(r.body()?.message ?: "加载失败")
                }
            }

            override fun onFailure(c: Call<ApiResponse<StoreListData>>, t: Throwable) {
                b.pbLoading.visibility = View.GONE
                b.tvEmpty.visibility = View.GONE
                toast("网络错误：${t.message}")
            }
        })
    }

    /** 新增 / 编辑门店弹窗 */
    private fun showForm(store: Store?) {
        // A fresh form binding is inflated per dialog, so no field state carries over between
        // openings.
        val db = DialogStoreFormBinding.inflate(LayoutInflater.from(this))
        db.spCategory.adapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_item, catLabels
        ).apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }

        if (store != null) {
            db.etName.setText(store.name)
            db.etCode.setText(store.code)
            // A category not among catCodes gives -1 and leaves the spinner at its default
            // position.
            val idx = catCodes.indexOf(store.category)
            if (idx >= 0) db.spCategory.setSelection(idx)
            db.etContact.setText(store.contact)
            db.etPhone.setText(store.phone)
            db.etAddress.setText(store.address)
            db.etManager.setText(store.managerName)
            db.swStatus.isChecked = store.isActive
            db.swStatus.text = if (store.isActive) "营业中" else "已停业"
        } else {
            db.spCategory.setSelection(0)
            db.swStatus.isChecked = true
            db.swStatus.text = "营业中"
        }
        // Keeps the switch label in step with later taps; the initial label was set just above.
        db.swStatus.setOnCheckedChangeListener { _, on ->
            db.swStatus.text = if (on) "营业中" else "已停业"
        }

        // The positive button gets a null listener here and is rewired after show(). Clicks then
        // do not auto-dismiss the dialog, so it stays open when validation or the request fails.
        val dialog = AlertDialog.Builder(this)
            .setTitle(if (store == null) "新建门店" else "编辑门店")
            .setView(db.root)
            .setPositiveButton("保存", null)
            .setNegativeButton("取消", null)
            .show()

        // getButton is only valid after show(), which is why this listener is attached afterwards.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val name = db.etName.text.toString().trim()
            if (name.isEmpty()) { toast("门店名称不能为空"); return@setOnClickListener }
            // Phone is optional: blank becomes null and skips the check. A given number must be 11
            // digits, starting with 1 and then a digit 3 to 9; for example 13912345678 passes and
            // 12912345678 fails.
            val phone = db.etPhone.text.toString().trim().ifEmpty { null }
            if (phone != null && !Regex("^1[3-9]\\d{9}$").matches(phone)) {
                toast("手机号格式不正确"); return@setOnClickListener
            }

            // Optional text fields are sent as null when blank, and the switch maps to status 1
            // when on and 0 when off.
            val req = StoreRequest(
                name = name,
                code = db.etCode.text.toString().trim().ifEmpty { null },
                category = catCodes[db.spCategory.selectedItemPosition],
                contact = db.etContact.text.toString().trim().ifEmpty { null },
                phone = phone,
                address = db.etAddress.text.toString().trim().ifEmpty { null },
                managerName = db.etManager.text.toString().trim().ifEmpty { null },
                status = if (db.swStatus.isChecked) 1 else 0
            )
            // Disabled until the request returns, so repeated taps cannot send duplicate creates
            // or updates. Both callbacks turn it back on.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false

            if (store == null) {
                ApiClient.get().createStore(req).enqueue(object : Callback<ApiResponse<Store>> {
                    override fun onResponse(c: Call<ApiResponse<Store>>, r: Response<ApiResponse<Store>>) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = true
                        val body = r.body()
                        // Success is judged by the code field in the body being 200, not by the
                        // HTTP status. A null body falls through to the fallback message.
                        if (body?.code == 200) { dialog.dismiss(); toast("门店已创建"); loadStores() }
                        else toast(body?.message ?: "创建失败")
                    }

                    override fun onFailure(c: Call<ApiResponse<Store>>, t: Throwable) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = true
                        toast("网络错误：${t.message}")
                    }
                })
            } else {
                // Editing sends the same request shape as creating, addressed by the existing
                // store's id.
                ApiClient.get().updateStore(store.id, req).enqueue(object : Callback<ApiResponse<Store>> {
                    override fun onResponse(c: Call<ApiResponse<Store>>, r: Response<ApiResponse<Store>>) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = true
                        val body = r.body()
                        if (body?.code == 200) { dialog.dismiss(); toast("已保存"); loadStores() }
                        else toast(body?.message ?: "保存失败")
                    }

                    override fun onFailure(c: Call<ApiResponse<Store>>, t: Throwable) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = true
                        toast("网络错误：${t.message}")
                    }
                })
            }
        }
    }

    private fun toggle(store: Store) {
        // The request asks for the opposite of the current state: an active store sends 0 and a
        // closed one sends 1.
        val next = if (store.isActive) 0 else 1
        ApiClient.get().toggleStoreStatus(store.id, ToggleStoreStatusRequest(next))
            .enqueue(object : Callback<ApiResponse<Any>> {
                override fun onResponse(c: Call<ApiResponse<Any>>, r: Response<ApiResponse<Any>>) {
                    val body = r.body()
                    if (body?.code == 200) {
                        toast(if (next == 1) "已恢复营业" else "已设为停业")
                        // The card is not changed locally; the refetched list carries the new
                        // status.
                        loadStores()
                    } else toast(body?.message ?: "操作失败")
                }

                override fun onFailure(c: Call<ApiResponse<Any>>, t: Throwable) {
                    toast("网络错误：${t.message}")
                }
            })
    }

    private fun confirmDelete(store: Store) {
        // A null staff count is treated as no staff and lets deletion go ahead. Only a count above
        // zero blocks it before any dialog opens.
        val sc = store.staffCount
        if (sc != null && sc > 0) {
            toast("该门店下还有 $sc 名员工，请先在「角色和员工」里改派后再删除")
            return
        }
        AlertDialog.Builder(this)
            .setTitle("删除门店")
            .setMessage("确定删除门店「${store.name}」？此操作不可恢复。")
            .setPositiveButton("删除") { _, _ ->
                ApiClient.get().deleteStore(store.id).enqueue(object : Callback<ApiResponse<Any>> {
                    override fun onResponse(c: Call<ApiResponse<Any>>, r: Response<ApiResponse<Any>>) {
                        val body = r.body()
                        if (body?.code == 200) { toast("已删除"); loadStores() }
                        else toast(body?.message ?: "删除失败")
                    }

                    override fun onFailure(c: Call<ApiResponse<Any>>, t: Throwable) {
                        toast("网络错误：${t.message}")
                    }
                })
            }
            .setNegativeButton("取消", null)
            .show()
    }

    fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    inner class StoreAdapter : RecyclerView.Adapter<StoreAdapter.VH>() {
        // Replaced as a whole by submit, never mutated in place, and each submit redraws every
        // row.
        private var items = listOf<Store>()
        var onEdit: ((Store) -> Unit)? = null
        var onDelete: ((Store) -> Unit)? = null
        var onToggle: ((Store) -> Unit)? = null

        fun submit(list: List<Store>) { items = list; notifyDataSetChanged() }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val bind = ItemStoreBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return VH(bind)
        }

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: VH, position: Int) {
            val s = items[position]
            holder.b.tvName.text = s.name
            // The category text is always first, then phone, address and manager only when
            // non-empty, joined by " · ". For example, a store with a phone but no address or
            // manager shows two parts.
            val sub = buildList {
                add(s.categoryText())
                if (!s.phone.isNullOrEmpty()) add(s.phone)
                if (!s.address.isNullOrEmpty()) add(s.address)
                if (!s.managerName.isNullOrEmpty()) add("店长：${s.managerName}")
            }.joinToString(" · ")
            holder.b.tvSub.text = sub
            holder.b.tvStatus.text = if (s.isActive) "● 营业中" else "○ 已停业"
            holder.b.tvStatus.setTextColor(
                ContextCompat.getColor(
                    this@StoreActivity,
                    if (s.isActive) R.color.brand_blue else R.color.text_secondary
                )
            )
            // 停业切换按钮
            holder.b.btnToggle.text = if (s.isActive) "停业" else "恢复"
            holder.b.btnToggle.setTextColor(
                ContextCompat.getColor(
                    this@StoreActivity,
                    if (s.isActive) R.color.warning_orange else R.color.success_green
                )
            )
            holder.b.btnToggle.setStrokeColorResource(
                if (s.isActive) R.color.warning_orange else R.color.success_green
            )
            // Listeners are reassigned on every bind, so a recycled holder always acts on the
            // store now at this position.
            holder.b.btnEdit.setOnClickListener { onEdit?.invoke(s) }
            holder.b.btnDelete.setOnClickListener { onDelete?.invoke(s) }
            holder.b.btnToggle.setOnClickListener { onToggle?.invoke(s) }
            // Read from partnerMap at bind time, which is why loadPartners triggers a full rebind.
            holder.b.tvPartner.text = partnerName(s.partnerId)
        }

        // This b is the row binding. Inside onBindViewHolder, holder.b refers to it and not to the
        // activity's screen binding.
        inner class VH(val b: ItemStoreBinding) : RecyclerView.ViewHolder(b.root)
    }
}
