package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

// 创建套餐订单
data class MembershipOrderRequest(
    val phone: String,
    val name: String? = null,
    @SerializedName("plan_id")
    val planId: String,
    val remark: String? = null
)
