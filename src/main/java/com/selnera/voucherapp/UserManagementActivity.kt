/*
 * Shows the user accounts fetched from the server and lets the viewer create, edit or delete them
 * through dialogs. onCreate wires the adapter's edit and delete callbacks to showForm and
 * confirmDelete, then calls loadUsers. Every successful create, update or delete calls loadUsers
 * again, so the list is refetched rather than patched locally. myRole is read once from
 * SessionManager at creation and decides which roles the form offers and whether a new account
 * carries a partner id. Retrofit callbacks update the views and toast the server message or the
 * network error.
 */
package com.selnera.voucherapp

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selnera.voucherapp.databinding.ActivityUserManagementBinding
import com.selnera.voucherapp.databinding.DialogUserFormBinding
import com.selnera.voucherapp.databinding.ItemUserBinding
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserManagementActivity : BaseActivity() {

    /**
     * Assigned in onCreate, so loadUsers and every callback that touches the views can only run
     * after onCreate.
     */
    private lateinit var binding: ActivityUserManagementBinding
    private val adapter = UserAdapter()
    /**
     * Only the exact value "admin" unlocks the full role list, so a null role from the session
     * gets the restricted list.
     */
    private var myRole: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUserManagementBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.applyStatusBarTopInset()
        binding.recycler.applyNavigationBarBottomInset()
        binding.fabAdd.applyNavigationBarBottomMargin()

        myRole = SessionManager.getRole()
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.recycler.layoutManager = LinearLayoutManager(this)
        binding.recycler.adapter = adapter
        // The adapter's callbacks are nullable, so row buttons do nothing until these two are set.
        adapter.onEdit   = { showForm(it) }
        adapter.onDelete = { confirmDelete(it) }
        binding.fabAdd.setOnClickListener { showForm(null) }
        loadUsers()
    }

    /**
     * A null list covers a missing body, a missing data field or a non-2xx response, where
     * Retrofit leaves body() null. In that case the old items stay on screen and the server
     * message, or a fallback, is toasted.
     */
    fun loadUsers() {
        binding.pbLoading.visibility = View.VISIBLE
        binding.tvEmpty.visibility   = View.GONE
        ApiClient.get().listUsers().enqueue(object : Callback<ApiResponse<UserListData>> {
            override fun onResponse(c: Call<ApiResponse<UserListData>>,
                                    r: Response<ApiResponse<UserListData>>) {
                binding.pbLoading.visibility = View.GONE
                val list = r.body()?.data?.list
                if (list != null) {
                    adapter.submit(list)
                    // The empty view appears only for a real empty list, not for a failed load.
                    binding.tvEmpty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                } else {
                    binding.tvEmpty.visibility = View.GONE
                    this@UserManagementActivity.toast(r.body()?.message ?: "加载失败")
                }
            }
            override fun onFailure(c: Call<ApiResponse<UserListData>>, t: Throwable) {
                binding.pbLoading.visibility = View.GONE
                binding.tvEmpty.visibility   = View.GONE
                this@UserManagementActivity.toast("网络错误：${t.message}")
            }
        })
    }

    /**
     * Returns parallel lists of labels and role values, so position i in one must match position i
     * in the other. The spinner shows labels, and the save handler reads values by the selected
     * position.
     */
    private fun roleOptions(): Pair<List<String>, List<String>> =
        if (myRole == "admin")
            listOf("超级管理员", "合伙人", "财务", "员工") to listOf("admin","partner","finance","staff")
        else
            listOf("财务", "员工") to listOf("finance","staff")

    private fun showForm(user: UserInfo?) {
        val b = DialogUserFormBinding.inflate(LayoutInflater.from(this))
        // A role outside the choices (a sub-merchant, or one this user may not assign) is offered
        // too, so an edit that leaves the role alone keeps it.
        val (labels, values) = roleOptions().let { (l, v) ->
            val r = user?.role
            // For example, a partner editing an admin gets values finance, staff. Since "admin" is
            // not there, it is appended, giving three entries, and index 2 preselects it.
            if (r != null && r !in v) (l + roleLabel(r)) to (v + r) else l to v
        }

        b.spRole.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, labels)
            .apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }

        // 状态下拉（仅编辑时显示）
        b.spActive.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item,
            listOf("启用", "禁用"))
            .apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }

        if (user != null) {
            b.etUsername.setText(user.username)
            b.etRealName.setText(user.realName)
            b.etPhone.setText(user.phone)
            b.etPassword.hint = "留空则不修改密码"
            // A null role is missing from values and leaves the spinner on its first entry.
            val idx = values.indexOf(user.role)
            if (idx >= 0) b.spRole.setSelection(idx)
            // A null isActive counts as disabled and selects position 1.
            b.spActive.setSelection(if (user.isActive == true) 0 else 1)
        } else {
            b.tvActiveLabel.visibility = View.GONE
            b.spActive.visibility      = View.GONE
        }

        // The positive button gets a null listener here and is overridden below after show(). A
        // click then runs validation without auto-dismissing, and the dialog stays open until a
        // code 200 reply.
        val dialog = AlertDialog.Builder(this)
            .setTitle(if (user == null) "新建账号" else "编辑账号")
            .setView(b.root)
            .setPositiveButton("保存", null)
            .setNegativeButton("取消", null)
            .show()

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val username = b.etUsername.text.toString().trim()
            val password = b.etPassword.text.toString()
            val realName = b.etRealName.text.toString().trim().ifEmpty { null }
            val phone    = b.etPhone.text.toString().trim().ifEmpty { null }
            // Valid because the spinner was built from labels, which has the same length and order
            // as values.
            val role     = values[b.spRole.selectedItemPosition]

            if (username.isEmpty()) { toast("账号不能为空"); return@setOnClickListener }
            if (user == null && password.isEmpty()) { toast("请输入初始密码"); return@setOnClickListener }
            // The length rule applies only on create. On edit, any non-empty password is sent as
            // typed, and an empty one becomes null.
            if (user == null && password.length < 6) { toast("初始密码至少 6 位"); return@setOnClickListener }
            // Accepts 11 digits starting with 1 and then 3 to 9. For example, 13812345678 passes
            // and 12812345678 fails. A blank phone was turned into null above and skips this
            // check.
            if (phone != null && !phone.matches(Regex("^1[3-9]\\d{9}$"))) {
                toast("手机号格式不正确"); return@setOnClickListener
            }

            val positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            // Disabled while the request is in flight so repeated taps do not send duplicates.
            // Both callbacks of each request re-enable it.
            positive.isEnabled = false

            if (user == null) {
                // 新建
                val partnerId = if (myRole == "partner") SessionManager.getUser()?.id else null
                ApiClient.get().createUser(CreateUserRequest(username, password, realName, phone, role, partnerId = partnerId))
                    .enqueue(object : Callback<ApiResponse<UserInfo>> {
                        override fun onResponse(c: Call<ApiResponse<UserInfo>>, r: Response<ApiResponse<UserInfo>>) {
                            positive.isEnabled = true
                            // Success is judged by the body's code field, not the HTTP status, so
                            // a 2xx reply with another code still shows the server message and
                            // keeps the dialog open.
                            if (r.body()?.code == 200) {
                                dialog.dismiss(); this@UserManagementActivity.toast("创建成功"); loadUsers()
                            } else this@UserManagementActivity.toast(r.body()?.message ?: "创建失败")
                        }
                        override fun onFailure(c: Call<ApiResponse<UserInfo>>, t: Throwable) {
                            positive.isEnabled = true; this@UserManagementActivity.toast("网络错误：${t.message}")
                        }
                    })
            } else {
                // 编辑
                val req = UpdateUserRequest(
                    username = username,
                    password = password.ifEmpty { null },
                    realName = realName,
                    phone    = phone,
                    role     = role,
                    isActive = b.spActive.selectedItemPosition == 0
                )
                // isActive is true only when the status spinner is on position 0. On edit that
                // spinner is visible and was preselected from the user.
                ApiClient.get().updateUser(user.id, req)
                    .enqueue(object : Callback<ApiResponse<UserInfo>> {
                        override fun onResponse(c: Call<ApiResponse<UserInfo>>, r: Response<ApiResponse<UserInfo>>) {
                            positive.isEnabled = true
                            if (r.body()?.code == 200) {
                                dialog.dismiss(); this@UserManagementActivity.toast("已保存"); loadUsers()
                            } else this@UserManagementActivity.toast(r.body()?.message ?: "保存失败")
                        }
                        override fun onFailure(c: Call<ApiResponse<UserInfo>>, t: Throwable) {
                            positive.isEnabled = true; this@UserManagementActivity.toast("网络错误：${t.message}")
                        }
                    })
            }
        }
    }

    /**
     * The confirm step has no in-flight state, so tapping delete and then confirming again can
     * send another request. The list is reloaded only on code 200.
     */
    private fun confirmDelete(user: UserInfo) {
        AlertDialog.Builder(this)
            .setTitle("删除账号")
            .setMessage("确定删除账号「${user.username}」？此操作不可恢复。")
            .setPositiveButton("删除") { _, _ ->
                ApiClient.get().deleteUser(user.id).enqueue(object : Callback<ApiResponse<Any>> {
                    override fun onResponse(c: Call<ApiResponse<Any>>, r: Response<ApiResponse<Any>>) {
                        if (r.body()?.code == 200) { this@UserManagementActivity.toast("已删除"); loadUsers() }
                        else this@UserManagementActivity.toast(r.body()?.message ?: "删除失败")
                    }
                    override fun onFailure(c: Call<ApiResponse<Any>>, t: Throwable) {
                        this@UserManagementActivity.toast("网络错误：${t.message}")
                    }
                })
            }
            .setNegativeButton("取消", null).show()
    }

    /**
     * An unrecognised role is shown as its raw value, and a null role is shown as a dash.
     */
    private fun roleLabel(role: String?) = when (role) {
        "admin"      -> "超级管理员"
        "partner"    -> "合伙人"
        "finance"    -> "财务"
        "staff"      -> "员工"
        "submerchant"-> "子商户"
        else         -> role ?: "-"
    }

    /**
     * A null or blank id shows the unassigned label, and the literal HEADQUARTERS gets its own
     * label. Any other id is shown as-is.
     */
    private fun storeLabel(storeId: String?): String =
        when {
            storeId.isNullOrBlank() -> "未分配门店"
            storeId == "HEADQUARTERS" -> "总店"
            else -> storeId
        }

    /**
     * Declared inner so row binding can call the activity's roleLabel and storeLabel and use it as
     * the colour context.
     */
    inner class UserAdapter : RecyclerView.Adapter<UserAdapter.VH>() {
        private var items = listOf<UserInfo>()
        var onEdit:   ((UserInfo) -> Unit)? = null
        var onDelete: ((UserInfo) -> Unit)? = null

        /**
         * Replaces the whole list and redraws every row, with no item diffing.
         */
        fun submit(list: List<UserInfo>) { items = list; notifyDataSetChanged() }

        inner class VH(val b: ItemUserBinding) : RecyclerView.ViewHolder(b.root)

        override fun onCreateViewHolder(p: ViewGroup, v: Int) =
            VH(ItemUserBinding.inflate(LayoutInflater.from(p.context), p, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(h: VH, i: Int) {
            val u = items[i]
            h.b.tvName.text   = u.username
            // For example, role "staff" with a real name gives the staff label, a dot separator,
            // then the name. A null or empty real name leaves only the label.
            val roleText = buildString {
                append(roleLabel(u.role))
                if (!u.realName.isNullOrEmpty()) append(" · ").append(u.realName)
            }
            h.b.tvRole.text   = roleText
            val active = u.isActive == true
            h.b.tvStatus.text = if (active) "● 启用" else "○ 禁用"
            h.b.tvStatus.setTextColor(
                ContextCompat.getColor(this@UserManagementActivity,
                    if (active) R.color.brand_blue else R.color.text_secondary)
            )
            // Rebound on every bind with the current u, so a recycled holder reports the user it
            // now shows, not an earlier one.
            h.b.btnEdit.setOnClickListener   { onEdit?.invoke(u) }
            h.b.btnDelete.setOnClickListener { onDelete?.invoke(u) }
            h.b.tvStore.text = storeLabel(u.storeId)
        }
    }
}
