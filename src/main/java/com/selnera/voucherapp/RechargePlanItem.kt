package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

// 充值方案
data class RechargePlanItem(
  val id: String = "",
  val name: String = "",
  val amount: Double = 0.0,

  @SerializedName("gift_balance")
  val giftBalance: Double = 0.0,

  @SerializedName("gift_coupon_name")
  val giftCouponName: String? = null,

  @SerializedName("gift_coupon_value")
  val giftCouponValue: Double = 0.0,

  @SerializedName("gift_coupon_qty")
  val giftCouponQty: Int = 0,

  @SerializedName("gift_coupon_expire_days")
  val giftCouponExpireDays: Int = 0,

  @SerializedName("gift_physical_name")
  val giftPhysicalName: String? = null,

  @SerializedName("gift_physical_qty")
  val giftPhysicalQty: Int = 0,

  @SerializedName("gift_physical_note")
  val giftPhysicalNote: String? = null
)
