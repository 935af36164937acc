/*
 * Body of a redeem request; Gson serializes deviceInfo under the JSON key device_info.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class RedeemRequest(
    val code: String,
    @SerializedName("device_info") val deviceInfo: String? = null,
    val location: String? = null
)
