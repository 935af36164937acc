/*
 * Gson-decoded promoter record with a nested user and commission balance.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

/**
 * An absent id reads as an empty string; other absent fields read null.
 */
data class PromoterRow(
    val id: String = "",
    @SerializedName("promo_code") val promoCode: String? = null,
    @SerializedName("payout_name") val payoutName: String? = null,
    val enabled: Boolean? = null,
    val status: String? = null,
    val user: PromoterRowUser? = null,
    val balance: CommissionBalance? = null
)
