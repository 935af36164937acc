/*
 * Runs the 「我的」 tab. It shows the signed-in user, their store and role, redeem counts from the
 * local log database, and the app version. It also holds a sound switch, logout, an update check
 * and links to business screens, shown by role and permissions. onViewCreated opens the database,
 * wires the controls, sets visibility once through setupBizActions, then calls onRefresh.
 * onRefresh is also the Refreshable hook, so it can run again later. Store name and promoter entry
 * arrive by network callbacks, which may land after the view is gone, so they check isAdded and
 * _binding first.
 */
package com.selnera.voucherapp

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.selnera.voucherapp.databinding.FragmentMineBinding
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 「我的」页：店员身份、核销统计、业务入口、版本与退出。
 */
class MineFragment : Fragment(), Refreshable {
    /**
     * Non-null only between onCreateView and onDestroyView; async callbacks test it for null
     * before touching views.
     */
    private var _binding: FragmentMineBinding? = null
    /**
     * Throws IllegalStateException when used outside the view lifetime, e.g. an onRefresh call
     * after onDestroyView.
     */
    private val binding get() = checkNotNull(_binding)

    private lateinit var db: RedeemLogDb
    /**
     * Lazy because requireContext only works once the fragment is attached.
     */
    private val prefs by lazy { requireContext().getSharedPreferences("employee_prefs", Context.MODE_PRIVATE) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentMineBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be assigned before onRefresh, which queries it, and is rebuilt on every view
        // creation.
        db = RedeemLogDb(requireContext())
        // A missing "sound_enabled" key reads as true, so sound starts on.
        binding.swSound.isChecked = prefs.getBoolean("sound_enabled", true)
        binding.swSound.setOnCheckedChangeListener { _, c -> prefs.edit().putBoolean("sound_enabled", c).apply() }
        binding.btnLogout.setOnClickListener { doLogout() }
        setupBizActions()
        onRefresh()
    }

    /**
     * Each call reads session and database afresh and starts a new store-list request; it needs
     * the view and db to exist.
     */
    override fun onRefresh() {
        val user = SessionManager.getUser()
        val role = SessionManager.getRole()
        // Prefers realName, then username, and shows a dash when there is no user.
        binding.tvClerk.text = user?.realName ?: user?.username ?: "—"
        // Sets an immediate placeholder; refreshStoreLabel may overwrite it when the store list
        // arrives.
        binding.tvStore.text = syncStoreFallback(user?.storeId, role)
        refreshStoreLabel(user?.storeId, role)
        binding.tvRole.text = roleLabel(role)
        val todayCount = db.getCountSince(RedeemLogFragment.startOfToday())
        val total = db.getTotalCount()
        val unsynced = db.getUnsyncedCount()
        binding.tvTodayCount.text = todayCount.toString()
        binding.tvTotalCount.text = total.toString()
        binding.tvUnsynced.text = unsynced.toString()
        // Amber when any log is unsynced, white otherwise; the ARGB literals are Longs, so they
        // are converted to Int.
        binding.tvUnsynced.setTextColor(if (unsynced > 0) 0xFFFFC107.toInt() else 0xFFFFFFFF.toInt())
        binding.tvVersion.text = getVersionText()
        binding.tvVersionRight.text = versionNameShort()
    }

    /**
     * Checks run in order. "HEADQUARTERS" gives 总店. Any other non-blank id, e.g. "S1", waits for
     * loading. A null id with role admin gives the all-stores text.
     */
    private fun syncStoreFallback(storeId: String?, role: String?): String {
        if (storeId == "HEADQUARTERS") return "总店"
        if (!storeId.isNullOrBlank()) return "门店加载中…"
        if (role == "admin") return "平台 · 全部门店"
        if (role == "partner") return "合伙人 · 门店加载中…"
        return "门店加载中…"
    }

    /**
     * Sends no request in the two cases where the placeholder is already final: headquarters, and
     * admin without a store.
     */
    private fun refreshStoreLabel(storeId: String?, role: String?) {
        if (storeId == "HEADQUARTERS") return
        if (role == "admin" && storeId.isNullOrBlank()) return
        // Only page 1 with up to 200 stores is fetched, so the counts below cover just what this
        // page returns.
        ApiClient.get().listStores(1, 200).enqueue(object : Callback<ApiResponse<StoreListData>> {
            override fun onResponse(call: Call<ApiResponse<StoreListData>>, response: Response<ApiResponse<StoreListData>>) {
                // The response may arrive after the view was destroyed; without this check binding
                // would throw.
                if (!isAdded || _binding == null) return
                // A missing body counts as an empty list. So an error with no storeId shows the
                // no-stores text, not the placeholder.
                val list = response.body()?.data?.list ?: emptyList()
                binding.tvStore.text = when {
                    // Uses the matching store's name, or the raw id when the list lacks it, e.g.
                    // list without "S1" shows "S1".
                    !storeId.isNullOrBlank() -> list.firstOrNull { it.id == storeId }?.name ?: storeId
                    role == "partner" -> {
                        if (list.isEmpty()) "合伙人 · 暂无名下门店"
                        else "合伙人 · 名下 ${list.size} 家门店"
                    }
                    else -> when {
                        // Non-partner without a store: none gives 未分配门店, one gives its name, 3
                        // gives 可见 3 家门店.
                        list.isEmpty() -> "未分配门店"
                        list.size == 1 -> list[0].name
                        else -> "可见 ${list.size} 家门店"
                    }
                }
            }

            // On network failure the placeholder text stays.
            override fun onFailure(call: Call<ApiResponse<StoreListData>>, t: Throwable) {}
        })
    }

    /**
     * Null or unknown roles give an empty label.
     */
    private fun roleLabel(role: String?): String = when (role) {
        "admin" -> "超级管理员"
        "partner" -> "合伙人"
        "finance" -> "财务"
        "staff" -> "店员"
        "submerchant" -> "子商户"
        else -> ""
    }

    /**
     * Any exception, such as the package not being found, yields an empty string.
     */
    private fun versionNameShort(): String = try {
        "v${requireContext().packageManager.getPackageInfo(requireContext().packageName, 0).versionName}"
    } catch (_: Exception) {
        ""
    }

    private fun getVersionText(): String {
        return try {
            val pi = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)
            @Suppress("DEPRECATION")
            val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pi.longVersionCode.toInt()
            } else {
                pi.versionCode
            }
            "版本 ${pi.versionName} ($versionCode)"
        } catch (_: Exception) {
            ""
        }
    }

    /**
     * Runs once per view creation, so role or permission changes show only when the view is
     * rebuilt, not on onRefresh.
     */
    private fun setupBizActions() {
        val role = SessionManager.getRole()
        val perm = SessionManager.getEffectivePerms()
        // Admin and partner unlock the store, stall-location, role-permission, print-text and
        // prize-pool entries whatever their permission flags.
        val isAdminOrPartner = role == "admin" || role == "partner"
        val issueGroup = perm.issue_voucher || perm.issue_lottery
        val manageUsers = perm.manage_users
        val scanProduct = perm.scan_product
        val storeVisible = isAdminOrPartner
        // The team group header shows for admin or partner even when cardUserManage inside it
        // stays hidden without manage_users.
        val teamVisible = manageUsers || isAdminOrPartner
        val advancedVisible = isAdminOrPartner
        val printTextVisible = advancedVisible

        // Either issue permission reveals the issue card.
        binding.cardBizActions.visibility = if (issueGroup) View.VISIBLE else View.GONE
        binding.cardDrawBoard.visibility = View.VISIBLE
        binding.cardUserManage.visibility = if (manageUsers) View.VISIBLE else View.GONE
        binding.divManage.visibility = if (manageUsers) View.VISIBLE else View.GONE
        binding.btnRolePerm.visibility = if (advancedVisible) View.VISIBLE else View.GONE
        binding.divRolePerm.visibility = if (advancedVisible) View.VISIBLE else View.GONE
        binding.cardStoreManage.visibility = if (storeVisible) View.VISIBLE else View.GONE
        binding.divStoreManage.visibility = if (storeVisible) View.VISIBLE else View.GONE
        binding.cardStoreManage.setOnClickListener {
            startActivity(Intent(requireContext(), StoreActivity::class.java))
        }
        binding.cardStallLocation.visibility = if (isAdminOrPartner) View.VISIBLE else View.GONE
        binding.cardStallLocation.setOnClickListener {
            startActivity(Intent(requireContext(), StallLocationActivity::class.java))
        }
        binding.btnScanProduct.visibility = if (scanProduct) View.VISIBLE else View.GONE
        binding.btnScanProduct.setOnClickListener {
            startActivity(Intent(requireContext(), ScanProductActivity::class.java))
        }

        binding.tvGroupStore.visibility = if (storeVisible) View.VISIBLE else View.GONE
        binding.cardStoreGroup.visibility = if (storeVisible) View.VISIBLE else View.GONE
        binding.tvGroupScan.visibility = if (scanProduct) View.VISIBLE else View.GONE
        binding.cardScanGroup.visibility = if (scanProduct) View.VISIBLE else View.GONE
        binding.tvGroupTeam.visibility = if (teamVisible) View.VISIBLE else View.GONE
        binding.cardTeamGroup.visibility = if (teamVisible) View.VISIBLE else View.GONE

        binding.btnIssueVoucher.setOnClickListener {
            startActivity(Intent(requireContext(), IssueVoucherActivity::class.java))
        }
        binding.btnIssueLottery.setOnClickListener {
            startActivity(Intent(requireContext(), LotteryListActivity::class.java))
        }
        binding.cardDrawBoard.setOnClickListener {
            startActivity(Intent(requireContext(), DrawBoardActivity::class.java))
        }
        // 默认隐藏「我的佣金」；探测推广员接口，返回 200 且有数据才显示
        binding.btnMyCommission.visibility = View.GONE
        // Visibility changes only when the probe's callback reports success.
        probePromoterEntry()
        binding.btnMyCommission.setOnClickListener {
            startActivity(Intent(requireContext(), MyCommissionActivity::class.java))
        }
        binding.btnMyPrepaid.setOnClickListener {
            startActivity(Intent(requireContext(), PrepaidCenterActivity::class.java))
        }
        binding.btnMyWx.setOnClickListener {
            startActivity(Intent(requireContext(), StoreWxActivity::class.java))
        }
        binding.cardUserManage.setOnClickListener {
            startActivity(Intent(requireContext(), UserManagementActivity::class.java))
        }
        binding.btnRolePerm.setOnClickListener {
            startActivity(Intent(requireContext(), RolePermissionActivity::class.java))
        }
        // Print text follows the same admin-or-partner rule as the role-permission button.
        binding.btnPrintText.visibility = if (printTextVisible) View.VISIBLE else View.GONE
        binding.divRolePerm.visibility = if (printTextVisible) View.VISIBLE else View.GONE
        binding.btnPrintText.setOnClickListener {
            startActivity(Intent(requireContext(), PrintTextConfigActivity::class.java))
        }
        binding.btnPrizePool.visibility = if (advancedVisible) View.VISIBLE else View.GONE
        binding.divPrizePool.visibility = if (advancedVisible) View.VISIBLE else View.GONE
        binding.btnPrizePool.setOnClickListener {
            startActivity(Intent(requireContext(), PrizePoolActivity::class.java))
        }
        binding.btnCheckUpdate.setOnClickListener { checkUpdate() }
    }

    /** 探测当前账号是否为推广员，是则显示「我的佣金」入口 */
    private fun probePromoterEntry() {
        ApiClient.get().promoterMe().enqueue(object : Callback<ApiResponse<PromoterMe>> {
            override fun onResponse(
                call: Call<ApiResponse<PromoterMe>>,
                response: Response<ApiResponse<PromoterMe>>,
            ) {
                if (!isAdded || _binding == null) return
                val body = response.body()
                // All three must hold: HTTP success, body code 200, and non-null data; anything
                // else keeps the entry hidden.
                if (response.isSuccessful && body?.code == 200 && body.data != null) {
                    binding.btnMyCommission.visibility = View.VISIBLE
                }
            }

            override fun onFailure(call: Call<ApiResponse<PromoterMe>>, t: Throwable) {
                // 失败时保持入口隐藏
            }
        })
    }

    /**
     * Logout only after confirmation; the negative button just dismisses.
     */
    private fun doLogout() {
        AlertDialog.Builder(requireContext())
            .setTitle("退出登录")
            .setMessage("确定要退出当前账号吗？")
            .setPositiveButton("退出") { _, _ ->
                SessionManager.logout()
                // NEW_TASK with CLEAR_TASK drops the existing back stack, so Back cannot return to
                // the signed-in screens.
                startActivity(Intent(requireContext(), LoginActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                })
                requireActivity().finish()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun checkUpdate() {
        val act = requireActivity()
        // A host that is not an AppCompatActivity makes this return silently, before the toast.
        if (act !is AppCompatActivity) return
        Toast.makeText(requireContext(), "正在检查更新…", Toast.LENGTH_SHORT).show()
        // The result dialog appears only if the view still exists when the message comes back.
        UpdateChecker.checkAndUpdate(act, { msg ->
            if (_binding != null && isAdded) {
                AlertDialog.Builder(requireContext())
                    .setTitle("检查更新")
                    .setMessage(msg)
                    .setPositiveButton("知道了", null)
                    .show()
            }
        }, false)
    }

    override fun onDestroyView() {
        // Cleared before super so late callbacks see null and skip their UI updates.
        _binding = null
        super.onDestroyView()
    }
}
