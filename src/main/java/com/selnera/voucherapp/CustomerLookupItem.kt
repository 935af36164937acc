/*
 * Describes one customer lookup result; only name is nullable, and the wallet_balance key maps to
 * walletBalance.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class CustomerLookupItem(
    val id: String = "",
    val phone: String = "",
    val name: String? = null,
    @SerializedName("wallet_balance")
    val walletBalance: Double = 0.0
)
