/*
 * Login screen logic: it resets ApiClient, skips straight to the main screen when a session
 * exists, and otherwise shows the form with the server address and an optional logout reason.
 * doLogin checks the input, disables the button and sends the login request. On success it stores
 * the token, user and permissions in SessionManager before resetting ApiClient again. goMain
 * finishes this activity, so Back does not return to login.
 */
package com.selnera.voucherapp

import android.content.Intent
import android.os.Bundle
import com.selnera.voucherapp.databinding.ActivityLoginBinding
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 登录页。
 *
 * 启动即 [ApiClient.reset]；已登录直接跳主界面；
 * 登录成功写入 Session（token、用户与权限）后跳主界面，失败用 toast 提示。
 */
class LoginActivity : BaseActivity() {

    /**
     * binding is only set when the user is not logged in; the early goMain path returns before it
     * is inflated.
     */
    private lateinit var binding: ActivityLoginBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 进入登录页先重置 ApiClient
        ApiClient.reset()
        if (SessionManager.isLoggedIn()) {
            goMain()
            return
        }
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // 根视图避开导航栏
        binding.root.applyNavigationBarBottomInset()

        binding.tvServerTip.text = "服务器：${SessionManager.getBaseUrl()}"

        // 带有 logout_reason 时，把原因显示在服务器提示上方
        intent.getStringExtra("logout_reason")?.takeIf { it.isNotEmpty() }?.let { reason ->
            binding.tvServerTip.text = "$reason\n${binding.tvServerTip.text}"
        }

        binding.btnLogin.setOnClickListener { doLogin() }
    }

    private fun doLogin() {
        // The username is trimmed but the password is kept exactly as typed.
        val username = binding.etUser.text.toString().trim()
        val password = binding.etPwd.text.toString()
        if (username.isEmpty() || password.isEmpty()) {
            toast("请输入账号和密码")
            return
        }
        // Disabling the button stops a second request from being sent while one is still pending.
        binding.btnLogin.isEnabled = false
        binding.btnLogin.text = "登录中..."

        ApiClient.get().login(LoginRequest(username, password)).enqueue(object : Callback<ApiResponse<LoginData>> {
            override fun onResponse(call: Call<ApiResponse<LoginData>>, response: Response<ApiResponse<LoginData>>) {
                // Retrofit's enqueue calls back on the Android main thread, so the views can be
                // touched here.
                binding.btnLogin.isEnabled = true
                binding.btnLogin.text = "登 录"
                val body = response.body()
                // A non-2xx HTTP reply leaves body() null, so it ends up in the generic failure
                // toast, as does a body whose code is not 200 or whose data is missing.
                if (body != null && body.code == 200 && body.data != null) {
                    val d = body.data
                    SessionManager.setToken(d.token)
                    SessionManager.setUser(d.user)
                    SessionManager.setPermissions(d.permissions)
                    // token 已写入：重置 ApiClient 让后续请求带新 token
                    ApiClient.reset()
                    toast("登录成功")
                    goMain()
                } else {
                    // The server's message is shown when it has one.
                    toast(body?.message ?: "登录失败")
                }
            }

            override fun onFailure(call: Call<ApiResponse<LoginData>>, t: Throwable) {
                binding.btnLogin.isEnabled = true
                binding.btnLogin.text = "登 录"
                toast("网络错误：${t.message}")
            }
        })
    }

    private fun goMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // finish removes the login screen from the back stack.
        finish()
    }
}
