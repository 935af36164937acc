package com.selnera.voucherapp

import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Handles the cancel-withdrawal response. It shows the server message, read from the error body
 * when the HTTP status is an error, or a default text without one, then reloads the activity's data.
 */
internal class ConfirmCancelCallback(private val act: MyCommissionActivity) : Callback<ApiResponse<CommissionWithdrawItem>> {
    override fun onResponse(call: Call<ApiResponse<CommissionWithdrawItem>>, response: Response<ApiResponse<CommissionWithdrawItem>>) {
        // Skips UI work once the activity is finishing.
        if (act.isFinishing) return
        val body = response.body() ?: runCatching { Gson().fromJson(response.errorBody()?.charStream(), ApiResponse::class.java) }.getOrNull()
        act.toast(body?.message ?: if (response.isSuccessful) "已撤销" else "撤销失败（${response.code()}）")
        act.reloadAll()
    }

    override fun onFailure(call: Call<ApiResponse<CommissionWithdrawItem>>, t: Throwable) {
        if (!act.isFinishing) act.toast("网络异常：${t.message}")
    }
}
