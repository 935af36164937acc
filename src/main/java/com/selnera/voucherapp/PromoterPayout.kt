/*
 * Payout account details decoded by Gson; account_masked maps to accountMasked.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class PromoterPayout(
    val type: String? = null,
    @SerializedName("account_masked") val accountMasked: String? = null,
    val name: String? = null
)
