/*
 * Lets staff view and change the store address. On open it fetches the current public address to
 * prefill the field and show who last updated it. Saving sends the trimmed text and reports the
 * result by toast. Save is disabled during each request and re-enabled on every outcome.
 */
package com.selnera.voucherapp

import android.os.Bundle
import android.widget.Toast

import com.selnera.voucherapp.databinding.ActivityStallLocationBinding

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StallLocationActivity : BaseActivity() {

    private lateinit var binding: ActivityStallLocationBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStallLocationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.applyStatusBarTopInset()

        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.btnSave.setOnClickListener { doSave() }

        loadCurrent()
    }

    private fun loadCurrent() {
        binding.btnSave.isEnabled = false
        ApiClient.get().getPublicStallLocation().enqueue(object : Callback<ApiResponse<StallLocationData>> {
            override fun onResponse(c: Call<ApiResponse<StallLocationData>>, r: Response<ApiResponse<StallLocationData>>) {
                binding.btnSave.isEnabled = true
                // A non-2xx response leaves the body null, which falls into the not-set branch
                // below.
                val d = r.body()?.data
                // A blank address counts as not set, even when a record exists. A set one is
                // prefilled for editing.
                binding.tvUpdated.text = if (d != null && !d.address.isNullOrEmpty()) {
                    binding.etAddress.setText(d.address)
                    "上次更新：${d.updatedAt ?: "—"}（${d.updatedBy ?: ""}）"
                } else {
                    "尚未设置门店地址，保存后客户即可看到"
                }
            }

            override fun onFailure(c: Call<ApiResponse<StallLocationData>>, t: Throwable) {
                binding.btnSave.isEnabled = true
                binding.tvUpdated.text = "（离线，无法预填上次地址）"
            }
        })
    }

    private fun doSave() {
        val address = binding.etAddress.text.toString().trim()
        // Input of only spaces trims to empty and is rejected here, before any request is sent.
        if (address.isEmpty()) {
            toast("请填写门店地址")
            return
        }
        binding.btnSave.isEnabled = false

        val request = StallLocationRequest(address = address)
        ApiClient.get().updateStallLocation(request).enqueue(object : Callback<ApiResponse<StallLocationData>> {
            override fun onResponse(c: Call<ApiResponse<StallLocationData>>, r: Response<ApiResponse<StallLocationData>>) {
                binding.btnSave.isEnabled = true
                val body = r.body()
                // Success is judged by the code field in the body, not by the HTTP status. For
                // example, HTTP 200 with code 500 goes to the last branch.
                if (body?.code == 200) {
                    binding.tvUpdated.text = "已保存 · 上次更新：${body.data?.updatedAt ?: "刚刚"}"
                    toast("门店地址已更新，客户端实时可见")
                } else if (r.code() == 403) {
                    toast("无权限：仅管理员/合伙人可修改门店地址")
                } else {
                    // Prefers the server's message; otherwise it shows the HTTP code, for example
                    // 保存失败（500）.
                    toast(body?.message ?: "保存失败（${r.code()}）")
                }
            }

            override fun onFailure(c: Call<ApiResponse<StallLocationData>>, t: Throwable) {
                binding.btnSave.isEnabled = true
                toast("网络错误：${t.message}")
            }
        })
    }

    private fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}
