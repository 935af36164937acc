/*
 * One wallet log entry read through Gson, with createdAt taken from the created_at key.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class WalletLogItem(
    val id: String = "",
    val type: String = "",
    val amount: Double = 0.0,
    val balance: Double = 0.0,
    val remark: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
