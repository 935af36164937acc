/*
 * Holds one item's details; Gson's @SerializedName maps snake_case JSON keys such as voucher_no
 * onto these properties, code and serial keep their own names, and every field defaults to null.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class RedeemItem(
    @SerializedName("voucher_no")  val voucherNo: String? = null,
    @SerializedName("face_value")  val faceValue: Double? = null,
    @SerializedName("verified_at") val verifiedAt: String? = null,
    val code      : String? = null,
    val serial    : String? = null,
    @SerializedName("prize_tier")  val prizeTier : String? = null,
    @SerializedName("prize_name")  val prizeName : String? = null,
    @SerializedName("redeemed_at") val redeemedAt: String? = null,
    @SerializedName("store_name")  val storeName : String? = null
)
