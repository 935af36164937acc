/*
 * Holds dashboard KPI totals that Gson reads from snake_case JSON keys. Every field has a default,
 * so keys absent from the JSON leave zero, 0.0 or null. redeemRate is kept as the string that was
 * sent, not as a number.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class DashboardKpi(
    @SerializedName("issued_total") val issuedTotal: Int = 0,
    @SerializedName("redeemed_total") val redeemedTotal: Int = 0,
    @SerializedName("redeem_rate") val redeemRate: String? = null,
    @SerializedName("face_value_issued") val faceValueIssued: Double = 0.0,
    @SerializedName("face_value_redeemed") val faceValueRedeemed: Double = 0.0,
    @SerializedName("lottery_issued") val lotteryIssued: Int = 0,
    @SerializedName("lottery_redeemed") val lotteryRedeemed: Int = 0,
    @SerializedName("active_stores") val activeStores: Int = 0,
    @SerializedName("active_partners") val activePartners: Int = 0
)
