package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

/**
 * Body of uploadWithdrawVoucher; Gson writes voucherUrl under voucher_url, the key
 * CommissionWithdrawItem reads back.
 */
data class WithdrawVoucherRequest(
    @SerializedName("voucher_url") val voucherUrl: String
)
