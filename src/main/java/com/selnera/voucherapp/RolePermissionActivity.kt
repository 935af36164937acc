/*
 * Lets a user view and edit which features each role may use. onCreate sets up the screen and its
 * buttons, then load fetches the role matrix on a worker thread and passes the rows to buildUi on
 * the UI thread. buildUi stores one feature map per role in state and hands that same map to
 * buildCard, whose switches write each toggle straight into it. save turns state back into
 * RolePermRow objects and posts them, and it closes the screen on success.
 */
package com.selnera.voucherapp

import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import com.selnera.voucherapp.databinding.ActivityRolePermissionBinding
import com.google.android.material.switchmaterial.SwitchMaterial

class RolePermissionActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRolePermissionBinding

    /** 角色 → 特性 → 是否允许 */
    private val state = mutableMapOf<String, MutableMap<String, Boolean>>()

    /** 锁定角色：开关不可修改 */
    private val lockRoles = setOf("admin", "partner")

    /**
     * Sets the order of switch rows on every card; these keys must match the ones buildUi and save
     * use.
     */
    private val FEATURES = listOf(
        "scan" to "扫码核销",
        "records" to "核销记录",
        "data" to "数据看板",
        "issue_voucher" to "发券",
        "issue_lottery" to "发抽奖",
        "manage_users" to "员工管理",
        "scan_product" to "扫码录入商品"
    )

    /**
     * Roles missing from this map show their raw key as the card title.
     */
    private val ROLE_LABELS = mapOf(
        "admin" to "超级管理员",
        "partner" to "合伙人",
        "finance" to "财务",
        "staff" to "员工",
        "submerchant" to "子商户"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRolePermissionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Content draws behind the system bars, so the listener below pads the root's top by the
        // status bar height and its bottom by the navigation bar height.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = ContextCompat.getColor(this, R.color.surface)
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val t = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            val b = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            v.setPadding(v.paddingLeft, t, v.paddingRight, b)
            insets
        }

        binding.btnBack.setOnClickListener { finish() }
        binding.btnSave.setOnClickListener { save() }

        load()
    }

    private fun load() {
        runOnUiThread { binding.pbLoading.visibility = View.VISIBLE }
        Thread {
            try {
                // Retrofit's execute() blocks, which is why this runs on a worker thread and every
                // view change goes through runOnUiThread.
                val resp = ApiClient.get().rbacMatrix().execute()
                runOnUiThread { binding.pbLoading.visibility = View.GONE }
                // Success needs both an HTTP 2xx and a body code of 200; a null body falls to the
                // error branch, which shows the server message or else the HTTP status code.
                if (resp.isSuccessful && resp.body()?.code == 200) {
                    // Null data becomes an empty list, which clears the container and leaves no
                    // cards.
                    val rows = resp.body()?.data ?: emptyList()
                    runOnUiThread { buildUi(rows) }
                } else {
                    toast("加载失败：${resp.body()?.message ?: resp.code()}")
                }
            } catch (e: Exception) {
                runOnUiThread { binding.pbLoading.visibility = View.GONE }
                toast("网络错误：${e.message}")
            }
        }.start()
    }

    private fun buildUi(rows: List<RolePermRow>) {
        binding.container.removeAllViews()
        for (row in rows) {
            // Locked roles get disabled switches, but their values still come from the server row
            // and are sent back unchanged on save.
            val locked = row.role in lockRoles
            val feats = mutableMapOf(
                "scan" to row.scan,
                "records" to row.records,
                "data" to row.data,
                "issue_voucher" to row.issue_voucher,
                "issue_lottery" to row.issue_lottery,
                "manage_users" to row.manage_users,
                "scan_product" to row.scan_product
            )
            // This same map instance goes to buildCard. A repeated role overwrites the earlier
            // entry, so two cards would show but save would send one row for that role.
            state[row.role] = feats

            val card = buildCard(row.role, locked, feats)
            binding.container.addView(card)
        }
    }

    /**
     * Builds a vertical card with a title and then one label-and-switch row per FEATURES entry.
     */
    private fun buildCard(role: String, locked: Boolean, feats: MutableMap<String, Boolean>): View {
        val ctx = this
        val card = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ContextCompat.getColor(ctx, R.color.surface))
            setPadding(dp(16), dp(16), dp(16), dp(16))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = dp(12) }
        }

        val title = TextView(ctx).apply {
            // For example, "staff" shows 员工, while an unlisted key such as "guest" shows guest.
            text = (ROLE_LABELS[role] ?: role) + if (locked) "（锁定 · 始终全开）" else ""
            textSize = 17f
            setTextColor(ContextCompat.getColor(ctx, R.color.text_primary))
            setTypeface(null, Typeface.BOLD)
        }
        card.addView(title)

        for ((key, label) in FEATURES) {
            val row = LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(0, dp(8), 0, dp(8))
            }

            val tv = TextView(ctx).apply {
                text = label
                textSize = 15f
                setTextColor(ContextCompat.getColor(ctx, R.color.text_primary))
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            }

            val switch = SwitchMaterial(ctx).apply {
                // A key absent from feats shows as off.
                isChecked = feats[key] == true
                isEnabled = !locked
                // Writes into the map held in state, so save picks up the change without reading
                // the views.
                setOnCheckedChangeListener { _, checked -> feats[key] = checked }
            }

            row.addView(tv)
            row.addView(switch)
            card.addView(row)
        }

        return card
    }

    private fun save() {
        // Builds one RolePermRow per role in state; any absent feature key is sent as false.
        val payload = state.map { (role, f) ->
            RolePermRow(
                role = role,
                scan = f["scan"] == true,
                records = f["records"] == true,
                data = f["data"] == true,
                issue_voucher = f["issue_voucher"] == true,
                issue_lottery = f["issue_lottery"] == true,
                manage_users = f["manage_users"] == true,
                scan_product = f["scan_product"] == true
            )
        }
        val body = RbacMatrixRequest(payload)
        // Blocks a second submit while the request runs; both the response path and the exception
        // path turn it back on.
        binding.btnSave.isEnabled = false
        Thread {
            try {
                val resp = ApiClient.get().updateRbacMatrix(body).execute()
                runOnUiThread {
                    binding.btnSave.isEnabled = true
                    if (resp.isSuccessful && resp.body()?.code == 200) {
                        Toast.makeText(this, "已保存", Toast.LENGTH_SHORT).show()
                        // Closes the screen only on success; on failure it stays open so the user
                        // can retry.
                        finish()
                    } else {
                        Toast.makeText(this, "保存失败：${resp.body()?.message ?: resp.code()}", Toast.LENGTH_LONG).show()
                    }
                }
            } catch (e: Exception) {
                runOnUiThread {
                    binding.btnSave.isEnabled = true
                    Toast.makeText(this, "网络错误：${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }.start()
    }

    /**
     * With density 2.75, dp(16) = 16 × 2.75 = 44. Fractions are truncated, so dp(1) at density 1.5
     * gives 1.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()
    /**
     * Posts to the UI thread, so load's worker thread can call it directly.
     */
    private fun toast(msg: String) = runOnUiThread { Toast.makeText(this, msg, Toast.LENGTH_SHORT).show() }
}
