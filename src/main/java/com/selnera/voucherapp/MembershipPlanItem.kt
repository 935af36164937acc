/*
 * Holds a membership plan read from JSON, including an optional gift coupon; SerializedName maps
 * the snake_case keys.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so keys missing from the JSON keep them; discountRate stays null,
 * not zero.
 */
data class MembershipPlanItem(
    val id: String = "",
    val name: String = "",
    val price: Double = 0.0,
    @SerializedName("duration_days")
    val durationDays: Int = 0,
    @SerializedName("gift_coupon_name")
    val giftCouponName: String? = null,
    @SerializedName("gift_coupon_value")
    val giftCouponValue: Double = 0.0,
    @SerializedName("gift_coupon_qty")
    val giftCouponQty: Int = 0,
    @SerializedName("gift_coupon_expire_days")
    val giftCouponExpireDays: Int = 0,
    @SerializedName("discount_rate")
    val discountRate: Double? = null,
    val benefits: String? = null
)
