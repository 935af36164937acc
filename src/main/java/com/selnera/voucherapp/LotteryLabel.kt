/*
 * Gson model for one lottery label. The snake_case JSON keys map to camelCase properties through
 * SerializedName. Every property except id is nullable, and id's Kotlin default is an empty
 * string.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class LotteryLabel(
    val id: String = "",
    val code: String? = null,
    val serial: String? = null,
    @SerializedName("prize_tier") val prizeTier: String? = null,
    @SerializedName("prize_name") val prizeName: String? = null,
    val status: String? = null,
    @SerializedName("redeemed_at") val redeemedAt: String? = null,
    @SerializedName("batch_id") val batchId: String? = null,
    @SerializedName("batch_no") val batchNo: String? = null,
    @SerializedName("batch_name") val batchName: String? = null,
)
