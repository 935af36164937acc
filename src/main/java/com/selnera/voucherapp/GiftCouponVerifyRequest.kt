/*
 * Holds a request body with only a coupon number, sent under the JSON key coupon_no.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class GiftCouponVerifyRequest(
    @SerializedName("coupon_no") val couponNo: String
)
