/*
 * Hosts the main screen after login: onCreate and onResume both send a signed-out user to
 * LoginActivity, and otherwise it builds a bottom tab bar filtered by the session's RolePerms. The
 * scan tab shows the home panel from the layout, while the data and mine tabs swap fragments into
 * contentContainer. Each onResume redraws the header and the today, total and unsynced counts from
 * RedeemLogDb. It then starts a background thread that uploads unsynced records and replaces the
 * offline code table, and runs an update check at most once per launch, with a ten-minute cooldown
 * after a failure. A companion lock keeps those sync threads from overlapping.
 */
package com.selnera.voucherapp

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.selnera.voucherapp.databinding.ActivityMainBinding
import java.util.concurrent.locks.ReentrantLock

/**
 * 员工 App 主页骨架：
 *   - 顶部品牌头（当前用户 · 角色/数据范围）
 *   - 底部 Tab 栏（扫一扫 / 数据 / 我的 —— 按角色权限过滤）
 *   - 中心内容区（扫一扫主页 + Tab 切换数据/我的）
 */
class MainActivity : BaseActivity() {

    private lateinit var binding: ActivityMainBinding
    private lateinit var db: RedeemLogDb
    private var tabs: List<TabItem> = emptyList()
    private lateinit var perms: RolePerms
    /**
     * Time of the last back press that only showed the exit hint; it starts at 0, so the first
     * press always just shows the hint.
     */
    private var lastBackPressTime = 0L
    // 自动检查更新失败后的冷却（毫秒时间戳）。失败时每次 onResume 都触发，
    // 无更新源/网络不通时会反复显示错误提示打扰用户；冷却期内静默跳过。
    // 已是最新/已取消更新不记冷却。
    private var lastUpdateFailMs = 0L
    private val EXIT_HINT_DELAY = 2000L
    // 2 秒内再按一次后退才真正退出，避免误触直接离开 App
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            val now = System.currentTimeMillis()
            // Example: presses at 1000 ms and then 2500 ms give 1500 < 2000, so the app exits; a
            // second press at 3200 ms instead gives 2200, so it only re-arms the hint.
            if (now - lastBackPressTime < EXIT_HINT_DELAY) {
                // Disabling this callback first makes the dispatcher fall through to the default
                // back handling, which finishes the activity; if it stayed enabled, the call would
                // re-enter this method.
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
            } else {
                lastBackPressTime = now
                Toast.makeText(this@MainActivity, "再按一次退出应用", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // 本次启动是否已完成自动检查更新
    // （避免每次 onResume 都弹出更新对话框打扰用户）
    private var updateCheckedThisLaunch = false

    /**
     * Resolved lazily because resources need a created Context; the brand colour marks the active
     * tab label and grey marks the others.
     */
    private val colorBrand by lazy { ContextCompat.getColor(this, R.color.brand_blue) }
    private val colorGrey by lazy { ContextCompat.getColor(this, R.color.text_secondary) }

    /**
     * One visible bottom tab: its clickable container, the label recoloured on selection, the name
     * that serves as its identity in selectTab and defaults, and the action run on click.
     */
    private data class TabItem(
        val container: View,
        val label: TextView,
        val name: String,
        val action: () -> Unit
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * Checked before inflating, so a logged-out start never touches binding or the other
         * lateinit fields; onResume uses the same guard before reading them.
         */
        if (!SessionManager.isLoggedIn()) {
            goLogin(); return
        }
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // 顶部（品牌头）下推避开刘海/状态栏；底部 Tab 栏垫起避开手势/三键导航栏
        binding.topHeader.applyStatusBarTopInset()
        binding.bottomTabBar.applyNavigationBarBottomInset()

        db = RedeemLogDb(this)

        // 扫一扫主页：扫码 / 手动转 ScanActivity，称重转 WeighSaleActivity
        binding.btnHomeScan.setOnClickListener { startActivity(Intent(this, ScanActivity::class.java)) }
        binding.btnHomeManual.setOnClickListener { startActivity(Intent(this, ScanActivity::class.java)) }
        binding.btnHomeWeigh.setOnClickListener { WeighSaleActivity.open(this) }

        /**
         * Must be read before setupTabs, which uses perms for visibility and listeners; switchTo
         * reads it again on every tab click.
         */
        perms = SessionManager.getEffectivePerms()
        setupTabs()

        onBackPressedDispatcher.addCallback(this, backCallback)
    }

    override fun onResume() {
        super.onResume()
        if (!SessionManager.isLoggedIn()) { goLogin(); return }
        // 角色/用户信息可能已变化，重新渲染头部
        showUserInfo()
        // Counts are recomputed on every resume, so records written while another screen was open
        // show up on return.
        binding.tvHomeTodayCount.text = db.getCountSince(RedeemLogFragment.startOfToday()).toString()
        binding.tvHomeTotalCount.text = db.getTotalCount().toString()
        binding.tvHomeUnsyncedCount.text = db.getUnsyncedCount().toString()
        // 同步 + 拉取离线库：本地记录上传、服务端离线数据（代金券/抽奖/礼券码）落库
        syncAndFetchOffline()
        // 自动静默检查更新（本次启动已检过或处于失败冷却期则跳过）
        autoCheckUpdate()
    }

    private fun autoCheckUpdate() {
        // lastUpdateFailMs starts at 0, so the cooldown test passes at once; after a failure at
        // time t, resumes before t + 600000 ms (ten minutes) return early.
        if (updateCheckedThisLaunch) return
        // 冷却期内跳过：无更新源/网络不通的反复失败不再每次 onResume 显示错误提示
        if (System.currentTimeMillis() - lastUpdateFailMs < 10L * 60 * 1000) return
        // “已是最新”和“已取消更新”标记为已检；其它结果记冷却，冷却后允许再触发。
        UpdateChecker.checkAndUpdate(this, { msg ->
            when {
                // Only these two message prefixes end checking for this launch; any other message
                // counts as a failure, starts the cooldown and is shown as a toast.
                msg.startsWith("已是最新") -> updateCheckedThisLaunch = true
                msg.startsWith("已取消更新") -> updateCheckedThisLaunch = true
                else -> {
                    // 失败（网络/无源等）：记下时间进入冷却，并提示
                    lastUpdateFailMs = System.currentTimeMillis()
                    toast(msg)
                }
            }
        }, true)
    }

    /**
     * Adds tabs in the fixed order scan, data, mine, each only if its permission holds; data
     * appears if either records or data is granted, and tabs the role lacks are set to GONE with
     * no listener.
     */
    private fun setupTabs() {
        val list = mutableListOf<TabItem>()
        if (perms.scan) {
            // The scan action looks itself up in list by name; selectTab runs again from the click
            // listener, which only resets colours and visibility.
            list.add(TabItem(
                container = binding.tabScan, label = binding.tvTabScan, name = "扫一扫",
                action = {
                    // 扫一扫的“action” = 切到首页内容区（不切 fragment）
                    val mainTab = list.first{ it.name == "扫一扫" }
                    selectTab(mainTab)
                }
            ))
        }
        if (perms.records || perms.data) {
            list.add(TabItem(
                container = binding.tabData, label = binding.tvTabData, name = "数据",
                action = { switchTo("data") }
            ))
        }
        if (perms.mine) {
            list.add(TabItem(
                container = binding.tabMine, label = binding.tvTabMine, name = "我的",
                action = { switchTo("mine") }
            ))
        }
        tabs = list
        // 设置每个 tab 的可见性 + 绑定事件
        binding.tabScan.visibility = if (perms.scan) View.VISIBLE else View.GONE
        binding.tabData.visibility = if (perms.records || perms.data) View.VISIBLE else View.GONE
        binding.tabMine.visibility = if (perms.mine) View.VISIBLE else View.GONE
        for (t in tabs) {
            t.container.setOnClickListener {
                // The action runs before selectTab so switchTo can show the no-permission dialog
                // first; the tab is highlighted either way.
                t.action(); selectTab(t)
            }
        }
        // 默认选中：员工首页 = 扫一扫；其它角色 = 数据
        val defaultName = defaultTabName()
        // Falls back to the first permitted tab when the role's default is absent; for example,
        // staff without scan permission lands on data if that is granted. With no tabs at all,
        // nothing is selected.
        val defaultTab = tabs.firstOrNull { it.name == defaultName } ?: tabs.firstOrNull()
        if (defaultTab != null) {
            selectTab(defaultTab)
            // Scan needs no action because selectTab already shows contentHome; data and mine must
            // run switchTo to create or show their fragment.
            if (defaultTab.name == "数据" || defaultTab.name == "我的") {
                defaultTab.action()
            }
        }
    }

    private fun defaultTabName(): String {
        // A null role defaults to data, as does every role except staff.
        val role = SessionManager.getRole() ?: return "数据"
        return when (role) {
            "staff" -> "扫一扫" // 员工默认进扫一扫
            else -> "数据"
        }
    }

    private fun selectTab(selected: TabItem) {
        for (t in tabs) {
            // Tabs are matched by name, so the names must stay unique.
            val active = (t.name == selected.name)
            t.label.setTextColor(if (active) colorBrand else colorGrey)
        }
        val isMain = selected.name == "扫一扫"
        binding.contentHome.visibility = if (isMain) View.VISIBLE else View.GONE
        binding.contentContainer.visibility = if (isMain) View.GONE else View.VISIBLE
    }

    private fun switchTo(tag: String) {
        // 权限守卫：无对应权限则提示
        if (!perms.canShowTag(tag)) { showNoPermission(); return }
        val fm = supportFragmentManager
        val tx = fm.beginTransaction()
        // 隐藏所有 Tab 对应的 Fragment
        fm.fragments.filter { it.tag in ALL_FRAGMENT_TAGS }.forEach { tx.hide(it) }
        val existing = fm.findFragmentByTag(tag)
        // The first visit creates the fragment under its tag, so later visits find and reuse it;
        // any tag other than data builds a MineFragment.
        if (existing == null) {
            tx.add(R.id.contentContainer, if (tag == "data") DataHubFragment() else MineFragment(), tag)
        } else {
            // Only a reused fragment gets onRefresh; a newly added one receives no such call.
            tx.show(existing)
            // 切换到 tab 时主动通知重新加载数据（实现 Refreshable 的 fragment）
            (existing as? Refreshable)?.onRefresh()
        }
        // Lets the switch go through even after state is saved, at the cost of the change being
        // lost if the activity is restored.
        tx.commitAllowingStateLoss()
    }

    private fun showNoPermission() {
        AlertDialog.Builder(this)
            .setTitle("无权限访问")
            .setMessage("当前角色无权访问该功能，如有需要请联系管理员。")
            .setPositiveButton("知道了", null).show()
    }

    private fun showUserInfo() {
        val user = SessionManager.getUser()
        val role = SessionManager.getRole()
        val roleCn = roleLabel(role)
        // Prefers realName, then username, then a fixed placeholder when there is no user.
        binding.tvUser.text = user?.realName ?: user?.username ?: "用户"
        binding.tvRole.text = "角色：$roleCn　数据范围：${dataScopeLabel(role)}"
    }

    /**
     * Only staff is translated; other roles show their raw value, and a null role shows a dash.
     */
    private fun roleLabel(role: String?) = when (role) {
        "staff" -> "员工"
        else -> role ?: "-"
    }

    /**
     * Any role not listed, null included, is labelled global scope.
     */
    private fun dataScopeLabel(role: String?) = when (role) {
        "partner" -> "我的租户(自身及下属)"
        "finance" -> "所属合伙人/门店"; "staff" -> "所属门店"
        else -> "全局(跨租户)"
    }

    private fun goLogin() {
        startActivity(Intent(this, LoginActivity::class.java))
        // Finishing removes this screen, so pressing back from login does not return to it.
        finish()
    }

    @Suppress("DEPRECATION")
    private fun getVersionName(): String {
        return try {
            // Any lookup failure or null versionName yields "?".
            packageManager.getPackageInfo(packageName, 0).versionName ?: "?"
        } catch (e: Exception) {
            "?"
        }
    }

    @Suppress("DEPRECATION")
    private fun getVersionCode(): Int {
        return try {
            val pi = packageManager.getPackageInfo(packageName, 0)
            // longVersionCode exists from API 28; toInt keeps its low 32 bits, which hold the
            // versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pi.longVersionCode.toInt()
            else pi.versionCode
        } catch (e: Exception) {
            0
        }
    }

    // ---- 离线同步：上传本地记录 + 拉取离线数据库（后台线程，不阻塞 UI） ----

    private fun syncAndFetchOffline() {
        // Runs on a plain thread because the execute calls block; nothing inside touches views.
        Thread {
            // One sync at a time: a later one waits, then finds the uploaded records marked synced.
            SYNC_LOCK.lock()
            try {
                // 1) 先把本地未同步的记录上传
                val unsynced = db.getUnsynced()
                if (unsynced.isNotEmpty()) {
                    val api = ApiClient.get()
                    // The first element of each pair is what markSynced later receives; the second
                    // goes into the SyncRecord together with deviceInfo.
                    val payload = unsynced.map { SyncRecord(it.first, it.second, deviceInfo()) }
                    val resp = api.sync(SyncRequest(payload)).execute()
                    // Records are marked synced only when the HTTP status succeeds and the body
                    // code is 200; otherwise they stay unsynced and are retried on the next
                    // resume.
                    if (resp.isSuccessful && resp.body()?.code == 200) {
                        db.markSynced(unsynced.map { it.first })
                    }
                }
            } catch (_: Exception) {
                // 网络不通静默，下次 onResume 再试
            }
            // 2) 拉取离线数据库快照（代金券/抽奖/礼券码）
            try {
                // The download runs even if the upload threw, because the first catch swallows the
                // error.
                val resp = ApiClient.get().offlineDb(30).execute()
                if (resp.isSuccessful && resp.body()?.code == 200) {
                    val codes = parseOfflineCodes(resp.body()?.data)
                    // An empty parse leaves the existing offline table untouched, so an empty or
                    // unrecognised response never clears it.
                    if (codes.isNotEmpty()) db.replaceOfflineCodes(codes)
                }
            } catch (_: Exception) {}
            // Released only after the download too, so a waiting thread uploads only after this
            // thread has replaced the offline table.
            SYNC_LOCK.unlock()
        }.start()
    }

    @Suppress("UNCHECKED_CAST")
    private fun parseOfflineCodes(data: Any?): List<OfflineCode> {
        // Accepts either a map of three lists, each read by its own key field and typed voucher,
        // lottery or gift, or a flat list of maps or strings; map entries with a null or empty
        // code are dropped. Example: {vouchers:[{voucher_no:A1}], lottery:[{code:""}]} yields one
        // OfflineCode(A1, voucher).
        val out = mutableListOf<OfflineCode>()
        // data 是 Map{vouchers, lottery, gift_coupons}
        val m = data as? Map<*, *>
        if (m != null) {
            (m["vouchers"] as? List<*>)?.forEach { v ->
                (v as? Map<*, *>)?.let { val c = it["voucher_no"]?.toString(); if (!c.isNullOrEmpty()) out.add(OfflineCode(c, "voucher")) }
            }
            (m["lottery"] as? List<*>)?.forEach { l ->
                (l as? Map<*, *>)?.let { val c = it["code"]?.toString(); if (!c.isNullOrEmpty()) out.add(OfflineCode(c, "lottery")) }
            }
            (m["gift_coupons"] as? List<*>)?.forEach { g ->
                (g as? Map<*, *>)?.let { val c = it["coupon_no"]?.toString(); if (!c.isNullOrEmpty()) out.add(OfflineCode(c, "gift")) }
            }
        } else if (data is List<*>) {
            // 也支持 [{code,type}] 或字符串数组的扁平格式
            data.forEach { item ->
                if (item is Map<*, *>) {
                    val code = item["code"]?.toString()
                    val type = item["type"]?.toString()
                    if (!code.isNullOrEmpty()) out.add(OfflineCode(code, type))
                } else if (item is String) {
                    // Bare strings carry no type, so the type is null.
                    out.add(OfflineCode(item, null))
                }
            }
        }
        return out
    }

    private companion object {
        /**
         * The tags switchTo hides; they must match the tags it adds fragments under.
         */
        val ALL_FRAGMENT_TAGS = setOf("data", "mine")
        /**
         * Held in the companion, so it serialises sync threads across all MainActivity instances,
         * not just one.
         */
        val SYNC_LOCK = ReentrantLock()
    }
}
