package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

// ────────────────────────────────────────
// Membership
// 单个套餐订单
data class MembershipOrderItem(
    val id: String = "",
    @SerializedName("order_no")
    val orderNo: String = "",
    @SerializedName("plan_name")
    val planName: String = "",
    val price: Double = 0.0,
    @SerializedName("duration_days")
    val durationDays: Int = 0,
    @SerializedName("gift_coupon_qty")
    val giftCouponQty: Int = 0,
    val status: String = "",
    @SerializedName("started_at")
    val startedAt: String? = null,
    @SerializedName("expired_at")
    val expiredAt: String? = null,
    val phone: String = "",
    val name: String? = null,
    @SerializedName("created_at")
    val createdAt: String? = null
)
