/*
 * Describes one recharge order: its plan, paid amount, gifted balance, coupons and physical items,
 * buyer contact, status and creation time. SerializedName maps the snake_case JSON keys onto these
 * camelCase properties.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class RechargeOrderItem(
    val id: String = "",
    @SerializedName("order_no") val orderNo: String = "",
    @SerializedName("plan_name") val planName: String = "",
    @SerializedName("pay_amount") val payAmount: Double = 0.0,
    @SerializedName("gift_balance") val giftBalance: Double = 0.0,
    @SerializedName("gift_coupon_qty") val giftCouponQty: Int = 0,
    @SerializedName("gift_physical_name") val giftPhysicalName: String? = null,
    @SerializedName("gift_physical_qty") val giftPhysicalQty: Int = 0,
    @SerializedName("physical_claimed") val physicalClaimed: Int = 0,
    val status: String = "",
    val phone: String = "",
    val name: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    val remark: String? = null
)
