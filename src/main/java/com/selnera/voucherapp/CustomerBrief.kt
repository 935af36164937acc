/*
 * Holds a customer summary parsed with Gson; the annotated snake_case keys map onto camelCase
 * properties, and every field defaults to null when not supplied.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class CustomerBrief(
    val id: String? = null,
    val name: String? = null,
    val phone: String? = null,
    @SerializedName("wallet_balance") val walletBalance: Double? = null,
    @SerializedName("redeem_count") val redeemCount: Int? = null,
    @SerializedName("monthly_spend") val monthlySpend: Double? = null,
    @SerializedName("total_spend") val totalSpend: Double? = null,
    @SerializedName("is_new") val isNew: Boolean? = null
)
