package com.selnera.voucherapp

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Handles the cancel-withdrawal response. It shows the server message, or a default text when the
 * body is null, then reloads the activity's data.
 */
internal class ConfirmCancelCallback(private val act: MyCommissionActivity) : Callback<ApiResponse<CommissionWithdrawItem>> {
    override fun onResponse(call: Call<ApiResponse<CommissionWithdrawItem>>, response: Response<ApiResponse<CommissionWithdrawItem>>) {
        // Skips UI work once the activity is finishing.
        if (act.isFinishing) return
        act.toast(response.body()?.message ?: "已撤销")
        act.reloadAll()
    }

    override fun onFailure(call: Call<ApiResponse<CommissionWithdrawItem>>, t: Throwable) {
        if (!act.isFinishing) act.toast("网络异常：${t.message}")
    }
}
