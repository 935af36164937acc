package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

// 实物礼品待领列表项
data class PhysicalPendingItem(
    val id: String = "",
    @SerializedName("order_no") val orderNo: String = "",
    @SerializedName("gift_physical_name") val giftPhysicalName: String? = null,
    val remain: Int = 0,
    val note: String? = null,
    @SerializedName("paid_at") val paidAt: String? = null
)
