package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

/** 单条佣金累加记录。 */
data class CommissionAccrualItem(
    val id: String = "",
    val amount: Double? = null,
    val status: String? = null,
    @SerializedName("redemption_id") val redemptionId: String? = null,
    @SerializedName("void_reason") val voidReason: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
)
