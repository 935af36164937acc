/*
 * Holds one gift coupon record mapped by Gson from snake_case JSON keys; strings default to empty,
 * face value to 0.0, and expiry and used-at times to null.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class GiftCouponItem(
    val id: String = "",
    @SerializedName("coupon_no") val couponNo: String = "",
    val title: String = "",
    @SerializedName("face_value") val faceValue: Double = 0.0,
    val status: String = "",
    @SerializedName("expire_date") val expireDate: String? = null,
    val source: String = "",
    @SerializedName("used_at") val usedAt: String? = null
)
