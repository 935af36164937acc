package com.selnera.voucherapp

/**
 * Every field has a default, so a no-arg constructor exists and missing keys keep these values.
 * Snake_case keys map through SerializedName, and absent amounts and counts read as zero.
 */
data class RechargeOrderItem(
    val id: String = "",
    @com.google.gson.annotations.SerializedName("order_no") val orderNo: String = "",
    @com.google.gson.annotations.SerializedName("plan_name") val planName: String = "",
    @com.google.gson.annotations.SerializedName("pay_amount") val payAmount: Double = 0.0,
    @com.google.gson.annotations.SerializedName("gift_balance") val giftBalance: Double = 0.0,
    @com.google.gson.annotations.SerializedName("gift_coupon_qty") val giftCouponQty: Int = 0,
    @com.google.gson.annotations.SerializedName("gift_physical_name") val giftPhysicalName: String? = null,
    @com.google.gson.annotations.SerializedName("gift_physical_qty") val giftPhysicalQty: Int = 0,
    @com.google.gson.annotations.SerializedName("physical_claimed") val physicalClaimed: Int = 0,
    val status: String = "",
    val phone: String = "",
    val name: String? = null,
    @com.google.gson.annotations.SerializedName("created_at") val createdAt: String? = null,
    val remark: String? = null
)
