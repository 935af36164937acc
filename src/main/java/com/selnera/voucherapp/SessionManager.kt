/*
 * Keeps the signed-in session (token, user and permissions) and the server and update addresses in
 * one private SharedPreferences file, with objects stored as Gson JSON. init must run before any
 * getter or setter, because prefs is lateinit and throws until it is set. logout clears the three
 * session keys. forceLogoutToLogin adds a five-second throttle on top of logout and then restarts
 * LoginActivity in a fresh task.
 */
package com.selnera.voucherapp

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

import com.google.gson.Gson

object SessionManager {

    private const val KEY_TOKEN    = "token"
    private const val KEY_USER     = "user_json"
    private const val KEY_BASE_URL = "base_url"
    private const val KEY_PERMS    = "permissions_json"

    private val gson = Gson()
    private lateinit var prefs: SharedPreferences

    // 用于在会话失效时回到登录页：先清理会话，再用 CLEAR_TASK 清空历史重开登录页
    private lateinit var appContext: Context

    // 登出节流：短时间内多次触发只执行一次跳转
    @Volatile private var lastForceLogoutAt = 0L

    fun init(context: Context) {
        // Only the first call stores the application context and opens prefs; later calls with
        // other contexts change nothing.
        if (!this::prefs.isInitialized) {
            appContext = context.applicationContext
            prefs = appContext.getSharedPreferences("bxzh_prefs", Context.MODE_PRIVATE)
        }
    }

    fun forceLogoutToLogin(reason: String) {
        val now = System.currentTimeMillis()
        // The check and the stamp happen under one lock, so two racing callers cannot both pass.
        // For example, a call at 1000 ms stamps 1000, a call at 5999 ms returns early, and a call
        // at 6000 ms proceeds.
        synchronized(this) {
            // 5 秒内只处理一次
            if (now - lastForceLogoutAt < 5000) return
            lastForceLogoutAt = now
        }
        logout()
        if (this::appContext.isInitialized) {
            try {
                val intent = Intent(appContext, LoginActivity::class.java).apply {
                    // NEW_TASK is needed because the start comes from the application context, not
                    // an Activity; CLEAR_TASK drops the existing back stack.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    putExtra("logout_reason", reason)
                }
                appContext.startActivity(intent)
            } catch (_: Exception) {
                // 跳转失败时忽略
            }
        }
    }

    fun getToken(): String? = prefs.getString(KEY_TOKEN, null)
    /**
     * A null token goes through putString, which SharedPreferences treats as removing the key, so
     * getToken then returns null.
     */
    fun setToken(token: String?) = prefs.edit().putString(KEY_TOKEN, token).apply()

    fun getUser(): User? {
        val json = prefs.getString(KEY_USER, null) ?: return null
        // Unreadable or mismatched JSON yields null instead of throwing, so callers treat it as no
        // user.
        return try { gson.fromJson(json, User::class.java) } catch (_: Exception) { null }
    }
    fun setUser(user: User?) = prefs.edit().putString(KEY_USER, if (user != null) gson.toJson(user) else null).apply()

    // 是否处于"已登录"状态：以 token 为准（logout 会同时清空 token 与 user）
    fun isLoggedIn(): Boolean = !getToken().isNullOrEmpty()

    fun getRole(): String? = getUser()?.role

    // ---- Base URL ---- (支持在设置页自定义服务器地址)
    fun getBaseUrl(): String {
        return prefs.getString(KEY_BASE_URL, null) ?: "https://api-host.example/voucher/api/v1"
    }
    fun setBaseUrl(url: String) = prefs.edit().putString(KEY_BASE_URL, url).apply()

    // ---- Update URL ----
    private const val KEY_UPDATE_URL = "update_url"
    fun getUpdateUrl(): String {
        return prefs.getString(KEY_UPDATE_URL, null) ?: "https://api-host.example/voucher/app/version.json"
    }
    fun setUpdateUrl(url: String) = prefs.edit().putString(KEY_UPDATE_URL, url).apply()

    fun logout() {
        setToken(null)
        setUser(null)
        setPermissions(null)
    }

    // ---- 角色权限 ----
    fun getPermissions(): Permissions? {
        val json = prefs.getString(KEY_PERMS, null) ?: return null
        return try { gson.fromJson(json, Permissions::class.java) } catch (_: Exception) { null }
    }
    fun setPermissions(p: Permissions?) = prefs.edit().putString(KEY_PERMS, if (p != null) gson.toJson(p) else null).apply()

    fun getEffectivePerms(): RolePerms {
        // Stored permissions win; otherwise defaults come from the user's role, which is null when
        // no user is stored.
        val p = getPermissions() ?: defaultPermissionsForRole(getRole())
        return RolePerms(
            scan         = p.scan,
            records      = p.records,
            data         = p.data,
            issue_voucher = p.issue_voucher,
            issue_lottery = p.issue_lottery,
            manage_users  = p.manage_users,
            scan_product  = p.scan_product
        )
    }
}
