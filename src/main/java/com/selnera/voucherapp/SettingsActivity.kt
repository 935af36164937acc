/*
 * Shows the app version, edits the server and update addresses, runs a manual update check and
 * logs out. Both address fields are prefilled from SessionManager. Each address is saved only
 * after passing the same empty check and http/https check.
 */
package com.selnera.voucherapp

import android.content.Intent
import android.os.Build
import android.os.Bundle

import com.selnera.voucherapp.databinding.ActivitySettingsBinding

class SettingsActivity : BaseActivity() {

    private lateinit var binding: ActivitySettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.root.applySystemBarInsets()

        showVersion()

        // Show current server address
        binding.etBaseUrl.setText(SessionManager.getBaseUrl())
        binding.etUpdateUrl.setText(SessionManager.getUpdateUrl())

        // Save server address（含校验）
        binding.btnSaveUrl.setOnClickListener {
            val url = binding.etBaseUrl.text.toString().trim()
            if (url.isEmpty()) {
                toast("地址不能为空")
                return@setOnClickListener
            }
            if (!isValidHttpUrl(url)) {
                toast("请输入有效的 http/https 地址")
                return@setOnClickListener
            }
            SessionManager.setBaseUrl(url)
            // Only the server address resets ApiClient after saving; the update address is just
            // stored.
            ApiClient.reset()
            toast("服务器地址已保存")
        }

        // Save update address（同样校验）
        binding.btnSaveUpdateUrl.setOnClickListener {
            val url = binding.etUpdateUrl.text.toString().trim()
            if (url.isEmpty()) {
                toast("地址不能为空")
                return@setOnClickListener
            }
            if (!isValidHttpUrl(url)) {
                toast("请输入有效的 http/https 地址")
                return@setOnClickListener
            }
            SessionManager.setUpdateUrl(url)
            toast("更新地址已保存")
        }

        // Manual update check
        binding.btnCheckUpdate.setOnClickListener {
            it.isEnabled = false
            binding.tvStatus.text = "正在检查更新..."
            // The button stays disabled until the callback reports back. Its message is applied on
            // the UI thread, and "it" is the clicked button, captured so it can be re-enabled.
            UpdateChecker.checkAndUpdate(this, { msg ->
                runOnUiThread {
                    binding.tvStatus.text = msg
                    it.isEnabled = true
                }
            })
        }

        // Logout
        binding.btnLogout.setOnClickListener {
            // Clears the token, user and permissions, opens LoginActivity in a new task with the
            // old stack cleared, and finishes this screen.
            SessionManager.logout()
            startActivity(Intent(this, LoginActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
            finish()
        }

        binding.btnBack.setOnClickListener { finish() }
    }

    private fun showVersion() {
        try {
            val pkg = packageManager.getPackageInfo(packageName, 0)
            val ver = pkg.versionName ?: "未知"
            // From API 28 the long version code is read and narrowed to Int; older releases use
            // the deprecated int field.
            val code = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pkg.longVersionCode.toInt() else @Suppress("DEPRECATION") pkg.versionCode
            binding.tvVersion.text = "当前版本：v$ver (build $code)"
        } catch (e: Exception) {
            binding.tvVersion.text = "当前版本：未知"
        }
    }

    private fun isValidHttpUrl(url: String): Boolean {
        val u = url.lowercase()
        return (u.startsWith("http://") || u.startsWith("https://")) && url.contains(".")
    }
}
